/*
 * Sets up one shared top bar to suit whichever activity hosts the fragment. The bar has a title, a
 * back button, and a right-hand action that is either a text button or an image button.
 * onCreateView inflates the bar and looks up its views, then walks an instanceof chain over the
 * host activity. The first branch that matches sets the title, styles the bar, shows or hides the
 * action controls and wires their clicks to methods on that activity. Each branch also stores the
 * slide animation pair that BackButtonListener applies when the back button finishes the host.
 */
package com.ixrezo.StoresBolivia.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Catalog;
import com.ixrezo.StoresBolivia.ConfigActivity;
import com.ixrezo.StoresBolivia.CreateAccount;
import com.ixrezo.StoresBolivia.DetailProduct;
import com.ixrezo.StoresBolivia.DetailPurchaseOrder;
import com.ixrezo.StoresBolivia.DetailStore;
import com.ixrezo.StoresBolivia.DetailStoreFromMap;
import com.ixrezo.StoresBolivia.Detail_shipping_address;
import com.ixrezo.StoresBolivia.IForgotMyPassword;
import com.ixrezo.StoresBolivia.ListFavoritesActivity;
import com.ixrezo.StoresBolivia.ListFinderByCategory;
import com.ixrezo.StoresBolivia.ListFinderProductsMap;
import com.ixrezo.StoresBolivia.ListFinderStoresAndProducts;
import com.ixrezo.StoresBolivia.ListMyOrders;
import com.ixrezo.StoresBolivia.ListProducts;
import com.ixrezo.StoresBolivia.ListPurchaseOrder;
import com.ixrezo.StoresBolivia.ListShippingAddress;
import com.ixrezo.StoresBolivia.ListStores;
import com.ixrezo.StoresBolivia.ListSumarisePurchase;
import com.ixrezo.StoresBolivia.LocatorActivity;
import com.ixrezo.StoresBolivia.LoginActivity;
import com.ixrezo.StoresBolivia.PersonalInfoActivity;
import com.ixrezo.StoresBolivia.PreviewShippingAddress;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.ResetMyPassword;
import com.ixrezo.StoresBolivia.ShowByCategories;
import com.ixrezo.StoresBolivia.Utils.Utils;

/**
 * Keeps the looked-up views and the host reference between onCreateView and the click listeners,
 * so the style helpers and inner listeners work only after onCreateView has run.
 */
public class TopBarFragment extends Fragment {

    /**
     * Root of the inflated bar; onCreateView returns it and the style helpers recolour its
     * background.
     */
    private View topBarFragmentView;
    private TextView topBarTitle,counter;
    private Button backButton;
    /**
     * Two forms of the right-hand action: a text button for labelled actions, and an image button
     * that the cart-style branches show instead while hiding the text button.
     */
    private Button actionRight;
    private ImageButton actionRight_image;
    /**
     * Host activity, captured in onCreateView; each click listener casts it to the concrete class
     * that its own branch has already checked with instanceof.
     */
    private Activity context;
    /**
     * Animation resources used when going back; they stay 0 when the host matches no branch, and
     * BackButtonListener then passes 0 to overridePendingTransition, which the platform treats as
     * no animation.
     */
    private int enterAnim = 0;
    private int exitAnim = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        topBarFragmentView = inflater.inflate(R.layout.fragment_top_bar, container, false);
        context = getActivity();

        SharedPreferences prefs = context.getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);
        prefs.getString("com.ixrezo.StoresBolivia.CURRENT_CITY_NAME", "");
        prefs.getString("ID_MOBILE_USER_KEY", "-1");

        // Every control is looked up before any branch runs, because setNormalTitleBar,
        // noActionRight and the listeners all use these fields.
        topBarTitle = (TextView) topBarFragmentView.findViewById(R.id.txtTopBarTitle);
        counter=(TextView) topBarFragmentView.findViewById(R.id.lbl_number_buys);
        backButton = (Button) topBarFragmentView.findViewById(R.id.btnTopBarBack);
        actionRight = (Button) topBarFragmentView.findViewById(R.id.btnActionRight);
        actionRight_image=(ImageButton) topBarFragmentView.findViewById(R.id.btnActionRight_image);

        // When the inflated layout lacks the title, the back button or the text action, the host
        // activity is finished.
        if (topBarTitle == null || backButton == null || actionRight == null) context.finish();


        // Branches are tested in order and only the first match runs, so a host that is an
        // instance of two listed classes gets the earlier branch.
        if (context instanceof Detail_shipping_address) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            // noActionRight makes the text button INVISIBLE, so it keeps its space in the bar, and
            // makes the image button GONE.
            noActionRight();
            topBarTitle.setText(R.string.shipping_address);
        } else if (context instanceof ConfigActivity) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            // noBackButton also uses INVISIBLE, so the hidden back button still takes up its
            // space.
            noBackButton();
            topBarTitle.setText(R.string.label_configuration);

        } else if (context instanceof ListShippingAddress) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            actionRight.setText(R.string.new_address);
            // The blue text colour has to come after setNormalTitleBar, which sets the action text
            // to dark cyan and would otherwise win.
            actionRight.setTextColor(getResources().getColor(R.color.blue));
            // Clicking the text action asks the host list to add a new shipping address.
            actionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListShippingAddress) context).AddNewAddress();
                }
            });
            topBarTitle.setText(R.string.lbl_shipping_address);
        } else if (context instanceof ListMyOrders) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText(R.string.lbl_my_orders);
        }else if (context instanceof CreateAccount) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText(R.string.lbl_create_account);
        } else if (context instanceof ListStores) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            // Cart-style branches call noActionRight first, then show the image button again and
            // hide the text button with GONE; in the reverse order the image button would end up
            // hidden.
            actionRight_image.setVisibility(View.VISIBLE);
            actionRight.setVisibility(View.GONE);
            topBarTitle.setText(R.string.title_stores);
            Utils.setEnableButton(true);
            // The image button passes the clicked view to the host's CallPurchaseOrderList; the
            // cast holds because of the enclosing instanceof check.
            actionRight_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListStores) context).CallPurchaseOrderList(v);
                }
            });
        } else if (context instanceof ListFinderStoresAndProducts) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText(R.string.title_stores);
        }    else if (context instanceof LoginActivity ) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            // setNormalTitleBarForLogin applies the same colours and back listener as
            // setNormalTitleBar.
            setNormalTitleBarForLogin();
            noActionRight();
            topBarTitle.setText(R.string.lbl_start_session);
        }
        else if(context instanceof DetailStore) {
            // No title is set for this host, as also for DetailStoreFromMap, so the title keeps
            // whatever text the layout gives it.
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            actionRight_image.setVisibility(View.VISIBLE);
            actionRight.setVisibility(View.GONE);
            Utils.setEnableButton(true);
            actionRight_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DetailStore) context).CallPurchaseOrderList(v);
                }
            });
        } else if (context instanceof Catalog) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            actionRight_image.setVisibility(View.VISIBLE);
            actionRight.setVisibility(View.GONE);
            topBarTitle.setText(R.string.lbl_catalog);
            Utils.setEnableButton(true);
            actionRight_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Catalog) context).CallPurchaseOrderList(v);
                }
            });
        } else if(context instanceof ListProducts) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            actionRight_image.setVisibility(View.VISIBLE);
            actionRight.setVisibility(View.GONE);
            topBarTitle.setText(R.string.lbl_catalog);
            Utils.setEnableButton(true);
            actionRight_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListProducts) context).CallPurchaseOrderList(v);
                }
            });
        } else if(context instanceof DetailProduct) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            actionRight_image.setVisibility(View.VISIBLE);
            actionRight.setVisibility(View.GONE);
            actionRight_image.setVisibility(View.VISIBLE);
            topBarTitle.setText(R.string.lbl_detail_product);
            Utils.setEnableButton(true);
            actionRight_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DetailProduct) context).CallPurchaseOrderList(v);
                }
            });
        }  else if (context instanceof ListFavoritesActivity) {
            // noActionRight is not called here, so the text action keeps its layout visibility and
            // the image button keeps its layout default.
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noBackButton();
            topBarTitle.setText(R.string.lbl_list_favorites);
            actionRight.setText("Editar");
            Utils.setEnableButton(true);
            // Tapping the Editar action hands the clicked view to the host's showChecksBox.
            actionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListFavoritesActivity) context).showChecksBox(v);
                }
            });
            noBackButton();
        } else if (context instanceof IForgotMyPassword) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText(R.string.lbl_i_forget_my_password);
        }      else if (context instanceof ListPurchaseOrder) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            // The explicit VISIBLE and the setBackgroundResource call must follow
            // setNormalTitleBar, whose flat background colour they replace.
            actionRight.setVisibility(View.VISIBLE);
            actionRight.setBackgroundResource(R.drawable.buy_button);
            actionRight.setTextColor(getResources().getColor(R.color.white));
            actionRight.setText("Comprar");
            Utils.setEnableButton(true);
            // The buy action forwards the click to the host's BuyCart.
            actionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListPurchaseOrder) context).BuyCart(v);
                }
            });
        }   else if (context instanceof PersonalInfoActivity) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText(R.string.lbl_user_profile);
        }   else if (context instanceof DetailPurchaseOrder) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText(R.string.lbl_buys_cart);
        } else   if(context instanceof PreviewShippingAddress) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText(R.string.lbl_buys_cart);
        }  else   if(context instanceof DetailStoreFromMap) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            actionRight_image.setVisibility(View.VISIBLE);
            actionRight.setVisibility(View.GONE);
            Utils.setEnableButton(true);
            actionRight_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DetailStoreFromMap) context).CallPurchaseOrderList(v);
                }
            });
        } else   if(context instanceof ResetMyPassword) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText(R.string.lbl_set_password);
        } else   if(context instanceof LocatorActivity) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            // The locator hides the back button, like the configuration screen, but keeps the cart
            // image button wired to the host.
            noBackButton();
            actionRight_image.setVisibility(View.VISIBLE);
            actionRight.setVisibility(View.GONE);
            actionRight_image.setVisibility(View.VISIBLE);
            topBarTitle.setText(R.string.lbl_locactor);
            Utils.setEnableButton(true);
            actionRight_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocatorActivity) context).CallPurchaseOrderList(v);
                }
            });
        }

        else if(context instanceof ListSumarisePurchase) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            // An empty title clears any text that the layout supplied.
            topBarTitle.setText("");
        } else   if(context instanceof ListFinderProductsMap) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText("");
        }   else   if(context instanceof ShowByCategories) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            // Both category screens use a literal title instead of a string resource.
            topBarTitle.setText("Lista de Categorias");
        }   else   if(context instanceof ListFinderByCategory) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
            setNormalTitleBar();
            noActionRight();
            topBarTitle.setText("Lista de Categorias");
        }

        // Returned even when the host matched no branch; the bar then shows the layout's own text,
        // visibility and colours, with no back listener attached.
        return topBarFragmentView;
    }

    /**
     * Alternative palette: dark cyan on the bar and on each control, with white text; it changes
     * colours only, not visibility or listeners.
     */
    public void setCyanTitleBar() {
        topBarFragmentView.setBackgroundColor(getResources().getColor(R.color.dark_cyan));
        topBarTitle.setBackgroundColor(getResources().getColor(R.color.dark_cyan));
        topBarTitle.setTextColor(getResources().getColor(R.color.white));
        backButton.setBackgroundColor(getResources().getColor(R.color.dark_cyan));
        backButton.setTextColor(getResources().getColor(R.color.white));
        actionRight.setBackgroundColor(getResources().getColor(R.color.dark_cyan));
        actionRight.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Applies the standard palette, blanks the back button's text and attaches a new
     * BackButtonListener; every branch except the login one calls it before adjusting the action
     * controls, so later colour and background calls take priority.
     */
    public void setNormalTitleBar() {
        topBarFragmentView.setBackgroundColor(getResources().getColor(R.color.new_title_bar_background));
        backButton.setBackgroundColor(getResources().getColor(R.color.new_title_bar_background));
        actionRight.setBackgroundColor(getResources().getColor(R.color.new_title_bar_background));
        topBarTitle.setTextColor(getResources().getColor(R.color.title_bar_foreground));
        backButton.setTextColor(getResources().getColor(R.color.title_bar_foreground));
        // Action text defaults to dark cyan; branches that need another colour set it after this
        // call.
        actionRight.setTextColor(getResources().getColor(R.color.dark_cyan));
        backButton.setText("");
        backButton.setOnClickListener(new BackButtonListener());
    }    public void setNormalTitleBarForLogin() {
        topBarFragmentView.setBackgroundColor(getResources().getColor(R.color.new_title_bar_background));
        backButton.setBackgroundColor(getResources().getColor(R.color.new_title_bar_background));
        actionRight.setBackgroundColor(getResources().getColor(R.color.new_title_bar_background));
        topBarTitle.setTextColor(getResources().getColor(R.color.title_bar_foreground));
        backButton.setTextColor(getResources().getColor(R.color.title_bar_foreground));
        actionRight.setTextColor(getResources().getColor(R.color.dark_cyan));
        backButton.setText("");
        backButton.setOnClickListener(new BackButtonListener());
    }

    /**
     * INVISIBLE rather than GONE, so the bar layout still reserves the button's space.
     */
    public void noBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both action forms; the one-line noActionRightImage after it hides only the image
     * button and leaves the text button alone.
     */
    public void noActionRight() {
        actionRight.setVisibility(View.INVISIBLE);
        actionRight_image.setVisibility(View.GONE);
    }   public void noActionRightImage() {actionRight_image.setVisibility(View.GONE);    }


    /**
     * Inner class, not static, so it can reach the fragment's current activity and the animation
     * pair stored by onCreateView.
     */
    public class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Activity context = getActivity();
            context.finish();
            // overridePendingTransition takes effect only when called right after finish(), so
            // these two calls must stay together and in this order.
            context.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Click handler that passes the current host activity to Utils.logout.
     */
    public class LogoutListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Utils.logout(getActivity());
        }
    }


}
