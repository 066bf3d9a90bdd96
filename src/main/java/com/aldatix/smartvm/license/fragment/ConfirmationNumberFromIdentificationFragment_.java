/*
 * Subclass that wires ConfirmationNumberFromIdentificationFragment into the fragment lifecycle in
 * the AndroidAnnotations pattern. onCreate injects the preferences and utility beans and registers
 * this instance for view-change notification. onCreateView inflates the layout, and onViewCreated
 * fires onViewChanged, which binds the three views and the three button clicks before calling
 * initView. While the fragment is resumed, a broadcast receiver listens for the
 * confirmation-by-SMS action and forwards the number it carries to onActionConfirmationBySms.
 * FragmentBuilder_ creates instances of this subclass, so every built fragment gets this wiring.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.SecretKeyUtil_;
import com.aldatix.smartvm.license.util.UseStartForUsUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmationNumberFromIdentificationFragment_
    extends ConfirmationNumberFromIdentificationFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Reads the "extraConfirmationNumber" string extra. When the intent has no extras, an empty
     * bundle stands in, so a null number is forwarded rather than an exception being thrown.
     */
    private final BroadcastReceiver onActionConfirmationBySmsReceiver_ = new BroadcastReceiver() {

        public final static String EXTRA_CONFIRMATION_NUMBER_EXTRA = "extraConfirmationNumber";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extrasBundle_ = intent.getExtras();
            if (extrasBundle_ == null) {
                extrasBundle_ = new Bundle();
            }
            String confirmationNumber = extrasBundle_.getString(EXTRA_CONFIRMATION_NUMBER_EXTRA);
            ConfirmationNumberFromIdentificationFragment_.this.onActionConfirmationBySms(confirmationNumber);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that registerOnViewChangedListener in init_
        // attaches to it. The previous notifier is restored afterwards, so other components being
        // created are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before the view is created and after onDestroyView clears contentView_. Code
     * must not look up views outside that window.
     */
    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation falls back to the annotated layout only when the parent class returns no view.
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_confirmation_number_from_identification, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first so the parent class unsubscribes its requests before these fields are
        // set to null. Any late callback would otherwise touch a null view.
        super.onDestroyView();
        contentView_ = null;
        descriptionTextView = null;
        confirmationNumberEditText = null;
        viewSwitcher = null;
    }

    private void init_(Bundle savedInstanceState) {
        AppPrefs_ preference = null;
        preference = new AppPrefs_(getActivity());
        preferences = preference;
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        useStartForUsUtil = UseStartForUsUtil_.getInstance_(getActivity());
        secretKeyUtil = SecretKeyUtil_.getInstance_(getActivity());
        // The filter holds only this single action, so the receiver reacts to nothing else.
        intentFilter1_.addAction("com.aldatix.smartvm.license.broadcast.actionConfirmationBySMS");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConfirmationNumberFromIdentificationFragment_.FragmentBuilder_ builder() {
        return new ConfirmationNumberFromIdentificationFragment_.FragmentBuilder_();
    }

    /**
     * The three fields are bound before initView runs, because initView writes to
     * descriptionTextView. A button missing from the layout is skipped rather than causing a
     * crash.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        descriptionTextView = ((TextView) hasViews.findViewById(R.id.textView_confirmationNumberFromId_description));
        confirmationNumberEditText = ((EditText) hasViews.findViewById(R.id.editText_confirmationNumberFromId_edit));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_confirmationNumberFromId));
        View view_ = hasViews.findViewById(R.id.button_confirmationNumberFromId_next);
        View view2_ = hasViews.findViewById(R.id.button_confirmationNumberFromId_resend_sms);
        View view3_ = hasViews.findViewById(R.id.button_confirmationNumberFromId_call);
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ConfirmationNumberFromIdentificationFragment_.this.onClickedNext();
                }

            }
            );
        }
        if (view2_ != null) {
            view2_.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ConfirmationNumberFromIdentificationFragment_.this.onClickedResendSms();
                }

            }
            );
        }
        if (view3_ != null) {
            view3_.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ConfirmationNumberFromIdentificationFragment_.this.onClickedCall();
                }

            }
            );
        }
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so numbers broadcast while
        // the screen is paused are not received.
        getActivity().registerReceiver(onActionConfirmationBySmsReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(onActionConfirmationBySmsReceiver_);
        super.onPause();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ConfirmationNumberFromIdentificationFragment>
    {


        /**
         * Always builds this subclass, never the parent, so the injections and bindings above are
         * applied. The builder's arguments are attached to the fragment before it is returned.
         */
        @Override
        public ConfirmationNumberFromIdentificationFragment build() {
            ConfirmationNumberFromIdentificationFragment_ fragment_ = new ConfirmationNumberFromIdentificationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
