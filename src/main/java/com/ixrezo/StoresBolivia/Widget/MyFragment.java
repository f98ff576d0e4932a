/*
 * Builds one page of an ad carousel from the shared ad list held by AddsCollection's singleton,
 * using the page index stored in the arguments bundle. The page shows the ad's thumbnail and a
 * small overlay button whose icon marks video ads. Tapping either one opens a full-screen Dialog
 * chosen by the ad's runtime type: a video preview, an image preview, or an image-and-video combo
 * whose play button stacks a video dialog on top. Video dialogs get their URL through the static
 * Utils.setPath_video before their layout is inflated. When they close, they remove any fragment
 * at R.id.video_customize from the activity's platform FragmentManager.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrezo.StoresBolivia.Collections.AddsCollection;
import com.ixrezo.StoresBolivia.Fragments.DefaultCategoriesActivity;
import com.ixrezo.StoresBolivia.Models.Add;
import com.ixrezo.StoresBolivia.Models.AddCombo;
import com.ixrezo.StoresBolivia.Models.AddImage;
import com.ixrezo.StoresBolivia.Models.AddVideo;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyFragment extends Fragment {

    public Activity contex;

    /**
     * Puts the ad index under "pos" and builds the fragment with Fragment.instantiate against the
     * host activity of the given DefaultCategoriesActivity, so the index travels as arguments and
     * is read back in onCreateView, also after recreation.
     */
    public static Fragment newInstance(DefaultCategoriesActivity context, int pos) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        return Fragment.instantiate(context.getActivity(), MyFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final RelativeLayout l;
        // With no parent container the fragment supplies no view, so nothing is inflated and no
        // image is requested.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the pager adds the returned view to the container itself.
        l = (RelativeLayout)inflater.inflate(R.layout.custom_pager, container, false);
        // MyPagerAdapter.getItem has already reduced the pager position modulo PAGES, so this is a
        // direct list index: with PAGES 5, pager position 12 arrives here as 2. The shared list
        // must hold more entries than this index, since ArrayList.get throws for an index at or
        // past its size.
        final int position = getArguments().getInt("pos");
        // The handlers below keep this list reference and the index, and look the ad up again on
        // every tap instead of holding the Add itself.
        final ArrayList<Add> addToShow = AddsCollection.getInstance().getList();

        Log.w("el tamanio del array es:",""+addToShow.size());

        final ImageView imageView = (ImageView)l.findViewById(R.id.gallery_imageView);
        final ImageButton imageButton = (ImageButton)l.findViewById(R.id.gallery_imageView_dsc);

        // Only AddVideo gets the play icon; AddImage, AddCombo and any other subtype get the lens
        // icon.
        if(addToShow.get(position) instanceof AddVideo){
            imageButton.setBackgroundResource(R.drawable.play_small);
        }else{
            imageButton.setBackgroundResource(R.drawable.lens);
        }

        // Thumbnail taps branch on the ad's runtime type; an ad that is none of AddVideo, AddImage
        // or AddCombo opens nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(addToShow.get(position) instanceof AddVideo){
                    // A new Dialog in CustomDialogTheme is built on every tap, and nothing is kept
                    // between taps.
                    final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);

                    AddVideo addVideo = (AddVideo) addToShow.get(position);
                    // The video URL plus "?" and Utils.generateNumber() is stored in static Utils
                    // state before setContentView inflates preview_video_add, so the path is in
                    // place when the video layout is built.
                    Utils.setPath_video(addVideo.getUrl_video() + "?" + Utils.generateNumber());
                    d.setContentView(R.layout.preview_video_add);
                    d.show();

                    // Runs however the dialog is dismissed and removes the fragment found at
                    // R.id.video_customize; the null check skips the transaction when no fragment
                    // sits at that id.
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // This is the activity's platform FragmentManager, not the support
                            // manager that hosts the pager pages.
                            if(getActivity().getFragmentManager().findFragmentById(R.id.video_customize) != null) {
                                getActivity().getFragmentManager().beginTransaction().remove(((getActivity().getFragmentManager()).findFragmentById(R.id.video_customize))).commit();
                            }
                        }
                    });

                    // findViewById works here only because setContentView has already inflated the
                    // layout.
                    final Button close_btn = (Button) d.findViewById(R.id.close_button);


                    close_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dismiss() already fires the dismiss listener above; the guarded
                            // removal that follows repeats the same lookup.
                            d.dismiss();

                            if(getActivity().getFragmentManager().findFragmentById(R.id.video_customize) != null) {
                                getActivity().getFragmentManager().beginTransaction().remove(((getActivity().getFragmentManager()).findFragmentById(R.id.video_customize))).commit();
                            }
                        }
                    });

                }else if(addToShow.get(position) instanceof AddImage){
                    // The image preview needs no cleanup on close, since no video fragment is
                    // involved.
                    final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);
                    AddImage addImage = (AddImage) addToShow.get(position);

                    d.setContentView(R.layout.preview_image_add);
                    final ImageView imageView = (ImageView)d.findViewById(R.id.image_add);
                    // The full image URL is the fixed server prefix, the ad's relative image path,
                    // "?" and Utils.generateNumber(), so a path /img/a.jpg becomes prefix +
                    // "/img/a.jpg?" + number. Picasso loads asynchronously, so the dialog may show
                    // before the image arrives.
                    Picasso.with(getActivity()).load("http://www.shopguide.example/admin" + addImage.getUrl_image() + "?" + Utils.generateNumber()).into(imageView);

                    d.show();
                    // Either the close button or a tap on the image itself closes the preview.
                    final Button methodButton = (Button) d.findViewById(R.id.close_button);
                    methodButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();

                        }
                    });

                }else if(addToShow.get(position) instanceof AddCombo){
                    final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);
                    // Declared final so that the play-button listener below can still read its
                    // video URL after this handler returns.
                    final AddCombo addCombo = (AddCombo) addToShow.get(position);

                    d.setContentView(R.layout.preview_image_add_combo);
                    final ImageView imageView = (ImageView)d.findViewById(R.id.image_add);
                    final ImageButton play_button = (ImageButton)d.findViewById(R.id.button_play_video);

                    // Both callback bodies are empty, so a finished or failed load changes nothing
                    // beyond what Picasso puts into the ImageView.
                    Picasso.with(getActivity()).load("http://www.shopguide.example/admin" + addCombo.getUrl_image() + "?" + Utils.generateNumber()).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });


                    d.show();

                    // Tapping the combo image closes the combo preview; this branch has no
                    // close-button listener.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();

                        }
                    });

                    play_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This inner d shadows the combo dialog, so the listeners below act
                            // only on the new video dialog, and the combo preview stays open
                            // beneath it.
                            final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);

                            // Unlike the AddVideo branch, the combo's video URL is stored without
                            // the "?" suffix.
                            Utils.setPath_video(addCombo.getUrl_video());
                            d.setContentView(R.layout.preview_video_add);
                            d.show();

                            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    if(getActivity().getFragmentManager().findFragmentById(R.id.video_customize) != null) {
                                        getActivity().getFragmentManager().beginTransaction().remove(((getActivity().getFragmentManager()).findFragmentById(R.id.video_customize))).commit();
                                    }
                                }
                            });

                            final Button close_btn = (Button) d.findViewById(R.id.close_button);


                            close_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();

                                    if(getActivity().getFragmentManager().findFragmentById(R.id.video_customize) != null) {
                                        getActivity().getFragmentManager().beginTransaction().remove(((getActivity().getFragmentManager()).findFragmentById(R.id.video_customize))).commit();
                                    }
                                }
                            });

                        }
                    });

                }

            }
        });

        // Overlay-button taps repeat the thumbnail handler branch for branch, so a change to any
        // preview flow has to be made in both listeners to keep the two tap targets behaving the
        // same.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(addToShow.get(position) instanceof AddVideo){
                    final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);

                    AddVideo addVideo = (AddVideo) addToShow.get(position);
                    // Same URL-with-suffix rule as the thumbnail's video branch, again set before
                    // the layout is inflated.
                    Utils.setPath_video(addVideo.getUrl_video() + "?" + Utils.generateNumber());
                    d.setContentView(R.layout.preview_video_add);
                    d.show();

                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            if(getActivity().getFragmentManager().findFragmentById(R.id.video_customize) != null) {
                                getActivity().getFragmentManager().beginTransaction().remove(((getActivity().getFragmentManager()).findFragmentById(R.id.video_customize))).commit();
                            }
                        }
                    });

                    final Button close_btn = (Button) d.findViewById(R.id.close_button);


                    close_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();

                            if(getActivity().getFragmentManager().findFragmentById(R.id.video_customize) != null) {
                                getActivity().getFragmentManager().beginTransaction().remove(((getActivity().getFragmentManager()).findFragmentById(R.id.video_customize))).commit();
                            }
                        }
                    });

                }else if(addToShow.get(position) instanceof AddImage){
                    final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);
                    AddImage addImage = (AddImage) addToShow.get(position);

                    d.setContentView(R.layout.preview_image_add);
                    final ImageView imageView = (ImageView)d.findViewById(R.id.image_add);
                    // Same prefix, path and suffix URL as in the thumbnail's image branch.
                    Picasso.with(getActivity()).load("http://www.shopguide.example/admin" + addImage.getUrl_image() + "?" + Utils.generateNumber()).into(imageView);

                    d.show();
                    final Button methodButton = (Button) d.findViewById(R.id.close_button);
                    methodButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();

                        }
                    });

                }else if(addToShow.get(position) instanceof AddCombo){
                    final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);
                    final AddCombo addCombo = (AddCombo) addToShow.get(position);

                    d.setContentView(R.layout.preview_image_add_combo);
                    final ImageView imageView = (ImageView)d.findViewById(R.id.image_add);
                    final ImageButton play_button = (ImageButton)d.findViewById(R.id.button_play_video);


                    // As in the thumbnail handler, the load result is not acted on.
                    Picasso.with(getActivity()).load("http://www.shopguide.example/admin" + addCombo.getUrl_image() + "?" + Utils.generateNumber()).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });


                    d.show();

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();

                        }
                    });

                    play_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shadows the combo dialog exactly as in the thumbnail handler, so
                            // closing this video dialog leaves the combo preview showing.
                            final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);

                            // No "?" suffix here either, matching the thumbnail handler's combo
                            // branch.
                            Utils.setPath_video(addCombo.getUrl_video());
                            d.setContentView(R.layout.preview_video_add);
                            d.show();

                            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    if(getActivity().getFragmentManager().findFragmentById(R.id.video_customize) != null) {
                                        getActivity().getFragmentManager().beginTransaction().remove(((getActivity().getFragmentManager()).findFragmentById(R.id.video_customize))).commit();
                                    }
                                }
                            });

                            final Button close_btn = (Button) d.findViewById(R.id.close_button);


                            close_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();

                                    if(getActivity().getFragmentManager().findFragmentById(R.id.video_customize) != null) {
                                        getActivity().getFragmentManager().beginTransaction().remove(((getActivity().getFragmentManager()).findFragmentById(R.id.video_customize))).commit();
                                    }
                                }
                            });

                        }
                    });

                }


            }
        });

        // The thumbnail uses getUrl() from the base Add, not the image or video URL, and gets no
        // "?" suffix. fit() waits until the ImageView has been measured, then centerCrop() fills
        // it.
        Picasso.with(getActivity()).load("http://www.shopguide.example/admin" + addToShow.get(position).getUrl()).fit().centerCrop().into(imageView);
        Log.w("esta imagen no le muestra a nora    ", "http://www.shopguide.example/admin" + addToShow.get(position).getUrl());
        return l;

    }


}
