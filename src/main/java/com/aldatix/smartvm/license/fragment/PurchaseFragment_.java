/*
 * Subclass of PurchaseFragment that supplies its preferences, helper instances and view
 * references, and binds its buttons. onCreate makes this fragment's own notifier current while
 * init_ runs, so the listener registered there is attached to that notifier; the previous notifier
 * is then restored. onCreateView keeps the content view, inflating fragment_purchase if the
 * superclass returns none. onViewCreated fires the notifier, which calls onViewChanged to look up
 * views, attach click handlers and then run initViews. onDestroyView drops every view reference,
 * and builder() creates instances with arguments.
 */
package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.DestinationCountryUtil_;
import com.aldatix.smartvm.license.util.PurchaseUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 購入フラグメント
 *
 */
public final class PurchaseFragment_
    extends PurchaseFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current; registration in init_ goes to
        // whichever notifier is current, so the swap must come first and be undone afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so preferences and the helper fields are already set
        // when the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so lookups return
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; otherwise the layout is inflated with
        // attachToRoot false, since the fragment framework adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_purchase, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing these fields leaves no references to the destroyed hierarchy; onViewChanged
        // assigns them again when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        purchaseButton = null;
        viewSwitcher = null;
        buttonPurchaseTest = null;
        buttonPurchaseRestoration = null;
        buttonPurchaseOthers = null;
        buttonPurchaseLogin = null;
        textPurchaseCovenanted = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is used for every dependency here, so init_ must run while the fragment is
        // attached, as it is during onCreate.
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        purchaseUtil = PurchaseUtil_.getInstance_(getActivity());
        destinationCountryUtil = DestinationCountryUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This calls onViewChanged, because init_ registered this fragment with this notifier; it
        // runs after super.onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through findViewById above, so it searches only contentView_; an id
        // missing from the layout gives null.
        purchaseButton = ((Button) hasViews.findViewById(R.id.button_purchase_purchase));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_purchase));
        buttonPurchaseTest = ((Button) hasViews.findViewById(R.id.button_purchase_test));
        buttonPurchaseRestoration = ((Button) hasViews.findViewById(R.id.button_purchase_restoration));
        buttonPurchaseOthers = ((Button) hasViews.findViewById(R.id.button_purchase_others));
        buttonPurchaseLogin = ((Button) hasViews.findViewById(R.id.button_purchase_login));
        textPurchaseCovenanted = ((TextView) hasViews.findViewById(R.id.textView_purchase_covenanted));
        // A listener is attached only if the button exists in the layout; each click calls the
        // matching superclass handler.
        if (buttonPurchaseTest!= null) {
            buttonPurchaseTest.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PurchaseFragment_.this.onButtonTestClicked();
                }

            });
        }
        if (purchaseButton!= null) {
            purchaseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PurchaseFragment_.this.onButtonPurchaseClicked();
                }

            });
        }
        if (buttonPurchaseLogin!= null) {
            buttonPurchaseLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PurchaseFragment_.this.onButtonLoginClicked();
                }

            });
        }
        if (buttonPurchaseRestoration!= null) {
            buttonPurchaseRestoration.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PurchaseFragment_.this.onButtonRestorationClicked();
                }

            });
        }
        if (buttonPurchaseOthers!= null) {
            buttonPurchaseOthers.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PurchaseFragment_.this.onButtonOthersClicked();
                }

            });
        }
        // initViews runs last, so every view field is assigned and every listener is attached
        // before it starts.
        initViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PurchaseFragment>
    {


        @Override
        public PurchaseFragment build() {
            // The builder returns this subclass so the wiring above applies; args holds whatever
            // was set on the builder.
            PurchaseFragment_ fragment_ = new PurchaseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
