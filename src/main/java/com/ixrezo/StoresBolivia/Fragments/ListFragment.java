package com.ixrezo.StoresBolivia.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Collections.ModelCollection;
import com.ixrezo.StoresBolivia.R;

import java.util.ArrayList;

/**
 * The fragment that has the list to be displayed and the functions necessary to show the list.
 */
public class ListFragment<Model> extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /** The thread that retrieves the info that will fill the list. */
    private Thread infoFetcher;
    /** The adapter for the list to be displayed. */
    private ArrayAdapter<Model> listAdapter;
    /** The interface to deal with events worked on the list elements click by the user. */
    private ItemClickListener clickListener;
    /** The interface to deal with the users scroll while inside the list. */
    private ScrollNearEndOfList endScrollListener;
    /** The collection that provides the data of the list. */
    private ModelCollection<Model> modelCollection;
    /** The activity that holds the fragment. */
    private Activity context = null;
    /** The graphic view where the fragments is to be displayed. */
    private View listFragmentView;
    /** The listView that will hold the list to be displayed. */
    private ListView listView;
    /** The listener that will watch if we have finished loading or not the list. */
    private OnFinishedLoadingListener finishedLoadingListener = null;
    /** An integer that allows us to determine what was the last position in the list we've displayed. */
    private int lastPositionThatTriggeredReload = 0;

    /**
     * Method that will initialize the list fragment.
     *
     * @param adapter the adapter needed to display the info of the list.
     * @param modelCollection the collection that provides the data of the list.
     * @param clickListener the listener to deal with the user interaction with the list.
     */
    public void initialize(ArrayAdapter<Model> adapter, ModelCollection<Model> modelCollection,
                           ItemClickListener clickListener) {

        //Set up the class variables.
        listAdapter = adapter;
        lastPositionThatTriggeredReload = 0;
        // initialize may run before onCreateView, so the collaborators are stored first. That way
        // the waiter path can use them once the view exists.
        this.clickListener = clickListener;
        this.modelCollection = modelCollection;
        // getActivity() returns null while the fragment is detached. ListInflationWaiter reads it
        // again later, and InformationFetcher does nothing while it stays null.
        context = getActivity();

        //If the view has already been created, assign the list adapter to the list view.
        if( listFragmentView != null && isAdded() ) {
            // This runs only when the view exists and the fragment is added, because before
            // onCreateView listView is still null.
            listView.setAdapter(adapter);

            //Retrieve info and display progress circle.
            infoFetcher = new Thread(new InformationFetcher());
            // Loading runs off the UI thread. InformationFetcher posts every view change back
            // through the activity.
            infoFetcher.start();
        }
        //If we've been called before even being created.
        else {
            //Start the thread that will wast time and try to start again later.
            Thread waitStart = new Thread(new ListInflationWaiter());
            // The waiter polls up to 10 times at 300 ms, about 3 seconds. If the list view is not
            // there by then, nothing is loaded and no message is shown.
            waitStart.start();
        }

    }

    /**
     * A dummy getter to get the listView we've associated with this fragment.
     *
     * @return the List view.
     */
    public ListView getListView() { return listView; }

    /**
     * The method called when something that updates the list has changed.
     */
    public void refresh() {
        // Each call starts a new fetcher. infoFetcher keeps only the latest, so onStop can
        // interrupt only that one.
        if( listFragmentView != null && isAdded() ) {
            //Retrieve info and display progress circle.
            infoFetcher = new Thread(new InformationFetcher());
            infoFetcher.start();
        }
        //If we've been called before even being created.
        else {
            //Start the thread that will wast time and try to start again later.
            Thread waitStart = new Thread(new ListInflationWaiter());
            waitStart.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Set up the list fragment.
        listFragmentView = inflater.inflate(R.layout.fragment_list, container, false);

        //Capture the list view we'll use to display the list.
        listView = ((ListView)listFragmentView.findViewById(R.id.fragment_list_view));
        // The fragment itself receives clicks and scrolls. onScroll is what drives paging, so both
        // listeners must be set here.
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // After this returns listView is non-null, which is the condition ListInflationWaiter
        // polls for.
        return listFragmentView;
    }

    @Override
    public void onStop() {
        // Only the most recent fetcher is interrupted. The isAdded check in InformationFetcher
        // still guards the UI step after the fetch returns.
        super.onStop();
        //If the fetcher has been created, interrupt it.
        if( infoFetcher != null )
            infoFetcher.interrupt();
    }

    //The method that deals with the user clicking on an element on the list.
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter position is passed on unchanged.
        if( clickListener != null )
            clickListener.onClick(i);
    }

    //The method that deals with the scroll state changing on the list. (Unused)
    public void onScrollStateChanged(AbsListView absListView, int i) {}

    //The method that will verify that the list has reached the moment in which we should bring
    //more elements.
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        //Our current position.
        int currentPosition = firstVisibleItem+visibleItemCount;

        //If we're on a list with enough items to scroll and we've scrolled for at least once
        //step that will trigger a reload.
        if( visibleItemCount < totalItemCount &&
                currentPosition > lastPositionThatTriggeredReload &&
                ((totalItemCount-currentPosition) < 1) ) {

            //Save the current item as the last time we've asked for more data.
            lastPositionThatTriggeredReload = currentPosition+2;

            //If we have one.
            if( endScrollListener != null ) {
                // The threshold is moved before the null check, so it advances even with no
                // listener. Example: first 5, visible 10, total 15 gives position 15 and
                // 15-15=0<1, so it fires and the threshold becomes 17. It fires again only once
                // the position exceeds 17, which needs more items.
                endScrollListener.doOnScrollNearEndOfList();
            }

        }

    }

    /* The interface that relates to the event that we're going to be almost at the end of our
     * list and should call for more elements.*/
    public interface ScrollNearEndOfList {
        /**
         * The function that will be called when we need to reload more data into the list.
         */
        void doOnScrollNearEndOfList();
    }

    /**
     * Method that will copy the listener of the main class that will deal with the fact that
     * our class has finished loading.
     *
     * @param finishedLoadingListener the listener given from the main class.
     */
    public void setFinishedLoadingListener(OnFinishedLoadingListener finishedLoadingListener) {
        this.finishedLoadingListener = finishedLoadingListener;
    }

    /**
     * Method that will copy the listener of the main class that will deal with the fact that
     * we're near the end of our scroll and need to load more elements.
     *
     * @param listener the listener given from the main class.
     */
    public void setEndScrollListener(ScrollNearEndOfList listener) {
        // This can be set at any time, because onScroll reads it only when the threshold is
        // crossed.
        endScrollListener = listener;
    }

    /** The interface to tell the main app we have finished loading. */
    public interface OnFinishedLoadingListener {
        /** The function to be called by our list fragment when it has finished loading. */
        public void onFinishedLoading();
    }

    /** This is the interface we have to implement to get the click events from our list. */
    public interface ItemClickListener {
        /**
         * The callback on the implementing activity when an item is clicked.
         *
         * @param position the position clicked.
         */
        public void onClick(int position);
    }

    /**
     * The class that will create the list when is called.
     */
    public class ListInitializer implements Runnable {
        /**
         * ListInflationWaiter posts this to the UI thread, since setAdapter must run there.
         */
        public void run() {
            listView.setAdapter(listAdapter);

            //Now we'll try to fetch the info and refresh the list.
            infoFetcher = new Thread(new InformationFetcher());
            infoFetcher.start();
        }
    }

    /**
     * The class that will try to initialize our list when the layout has been inflated.
     */
    public class ListInflationWaiter implements Runnable {
        public void run() {
            int numTries = 10;
            // Waits end after 10 tries or on the first success, whichever comes first.
            for(int i = 0; i < numTries; i++ ) {
                //Let's give some time to the process to start.
                try {
                    // An interrupt ends the wait without initializing anything.
                    Thread.sleep(300);
                } catch (InterruptedException e) { break; }

                context = getActivity();
                //If the process has already started the listview should not be null.
                if( context != null && listView != null ) {
                    //Let's try to initialize everything again.
                    context.runOnUiThread(new ListInitializer());
                    // Stop after the first success so ListInitializer is posted only once per
                    // waiter.
                    break;
                }
            }
        }
    }

    public class InformationFetcher implements Runnable {
        /**
         * If context or the view is null, the fetch is skipped entirely and no loading or error
         * state is shown.
         */
        public void run() {
            //Ensure the activity and list are not null here or we don't know what could happen.
            if( context != null && listFragmentView != null ) {

                //First or lest let's show the progress bar.
                context.runOnUiThread(new Runnable() {
                    // Both posts come from this thread in order, so this runs before ListRefresher
                    // hides the progress bar.
                    public void run() {
                        // Each view is null-checked, so a layout lacking one still works.
                        ProgressBar pb = ((ProgressBar)listFragmentView.
                                findViewById(R.id.loadingAnimation));
                        TextView txt = ((TextView)listFragmentView.
                                findViewById(R.id.txtListError));
                        ImageButton Btn = ((ImageButton)listFragmentView.
                                findViewById(R.id.btnRetry));

                        //Show the loading animation on.
                        if( pb != null )
                            pb.setVisibility(View.VISIBLE);
                        //Hide the error message.
                        if( txt != null )
                            txt.setVisibility(View.GONE);
                        //And hide that retry button it left shown.
                        if( Btn != null )
                            Btn.setVisibility(View.GONE);
                    }
                });

                //Retrieve the list on this background thread to not block the UI.
                modelCollection.refreshInfo();

                //Need to verify if we haven't been popped already and will throw a nasty exception
                if( isAdded() )
                    context.runOnUiThread(new ListRefresher());
            }
        }
    }

    /**
     * The runnable that refreshes the list on the UI thread.
     */
    public class ListRefresher implements Runnable {
        /**
         * Clearing first means each refresh replaces the contents rather than appending, whatever
         * the outcome.
         */
        public void run() {
            // The fragment may have been detached since the fetcher checked isAdded().
            if( !isAdded() )
                return;
            //Let's clear the list.
            listAdapter.clear();

            TextView txtListError = (TextView)listFragmentView.
                    findViewById(R.id.txtListError);
            //Get a reference to the retry button to see if we should display it or not.
            ImageButton btnRetry = (ImageButton)listFragmentView.findViewById(R.id.btnRetry);
            // If the error text or progress bar is missing, the adapter stays cleared and the
            // listener is not notified.
            ProgressBar pb = (ProgressBar)listFragmentView.findViewById(R.id.loadingAnimation);

            //Ensure errors do not happen.
            if( txtListError != null && pb != null ) {
                //Hide the loading icon.
                pb.setVisibility(View.GONE);

                //Retrieve the list.
                ArrayList<Model> aList = modelCollection.getList();

                //If the list is null there was an error in the retrieval process.
                if( aList == null ) {
                    //Display error message and make it visible.
                    txtListError.setText(getString(R.string.connection_error));
                    // A null list marks a failed retrieval. Only this branch skips
                    // finishedLoadingListener.
                    txtListError.setVisibility(View.VISIBLE);
                    //Ensure we see the button to retry in the screen.
                    btnRetry.setVisibility(View.VISIBLE);
                    // The rows are gone, so the retried list pages again from its own end.
                    lastPositionThatTriggeredReload = 0;
                    //Prepare the button so we can retry the retrieval process.
                    btnRetry.setOnClickListener(
                            new View.OnClickListener() {
                                // This runs on the UI thread, starts a new background fetch and
                                // replaces infoFetcher.
                                public void onClick(View view) {
                                    //We need to start the refreshing process again.
                                    infoFetcher = new Thread(new InformationFetcher());
                                    infoFetcher.start();
                                }
                            }
                    );
                    //Refresh the adapter to both show changes and deal with the full list.
                    listAdapter.notifyDataSetChanged();
                }
                //If it's not null but it's empty this is a different situation.
                else if( aList.isEmpty() ){
                    //Display error message and make it visible.
                    txtListError.setText(getString(modelCollection.getEmptyListMessageID()));
                    // The empty message comes from the collection. The retry button stays hidden,
                    // because the fetcher hid it.
                    txtListError.setVisibility(View.VISIBLE);
                    //Refresh the adapter so we can deal with the lack of elements in the list.
                    listAdapter.notifyDataSetChanged();

                    //If there is a listener of the end of loading tell him we have finished.
                    if(finishedLoadingListener != null)
                        finishedLoadingListener.onFinishedLoading();
                }
                //The regular situation where the list is valid and has elements.
                else {
                    //Ensure no error messages are around.
                    txtListError.setVisibility(View.GONE);
                    //Add all the elements to the list.
                    listAdapter.addAll(aList);
                    //Refresh the. adapter so the list is displayed now.
                    listAdapter.notifyDataSetChanged();

                    //If there is a listener of the end of loading tell him we have finished.
                    if(finishedLoadingListener != null)
                        finishedLoadingListener.onFinishedLoading();
                }
            }

        }
    }

}
