/*
 * Carries out the wiring that the annotations on ConfirmationNumberFromTelNumberFragment request:
 * it resolves the two helper beans, inflates the layout, binds three views and three buttons, and
 * registers a broadcast receiver for SMS confirmations. The order is onCreate, which installs the
 * notifier and runs init_, then onCreateView, which supplies the layout. onViewCreated then
 * notifies onViewChanged, which binds the views and calls initView. onResume and onPause add and
 * remove the receiver, and onDestroyView drops the view references after the parent has cancelled
 * its subscriptions.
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
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.UseStartForUsUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmationNumberFromTelNumberFragment_
    extends ConfirmationNumberFromTelNumberFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's notifier only while init_ runs, so
        // its registerOnViewChangedListener call lands on onViewChangedNotifier_. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // There is no content view before onCreateView or after onDestroyView, so any lookup then
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * The Android Fragment class requires a public empty constructor.
     * The Fragment abstraction is great but you absolutely don't want to
     * use the constructor to set your fragment arguments as this would mean
     * that they wouldn't survive the fragment lifecycle (rotation, ...).
     * Please use {@link ConfirmationNumberFromTelNumberFragment_.FragmentBuilder_} to build your fragment.
     */
    public ConfirmationNumberFromTelNumberFragment_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the parent returns a view, that view is used; otherwise the annotated layout is
        // inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_confirmation_number_from_tel, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the parent's onDestroyView, so the parent's teardown still sees the views.
        // The references are cleared afterwards so the destroyed hierarchy is not kept alive.
        contentView_ = null;
        descriptionTextView = null;
        confirmationNumberEditText = null;
        viewSwitcher = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both helper beans are resolved before super.onCreate, so they are set before any view
        // callback or click uses them.
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        useStartForUsUtil = UseStartForUsUtil_.getInstance_(getActivity());
        // The filter accepts only this one action. The receiver registered with it in onResume
        // reads the confirmation-number extra from such broadcasts.
        intentFilter1_.addAction("com.aldatix.smartvm.license.broadcast.actionConfirmationBySMS");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listener registered in init_, which binds the views and then
        // calls initView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConfirmationNumberFromTelNumberFragment_.FragmentBuilder_ builder() {
        return new ConfirmationNumberFromTelNumberFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        descriptionTextView = ((TextView) hasViews.findViewById(R.id.textView_confirmationNumberFromTel_description));
        confirmationNumberEditText = ((EditText) hasViews.findViewById(R.id.editText_confirmationNumberFromTel_edit));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_confirmationNumberFromTel));
        View view_button_confirmationNumberFromTel_next = hasViews.findViewById(R.id.button_confirmationNumberFromTel_next);
        View view_button_confirmationNumberFromTel_resend_sms = hasViews.findViewById(R.id.button_confirmationNumberFromTel_resend_sms);
        View view_button_confirmationNumberFromTel_call = hasViews.findViewById(R.id.button_confirmationNumberFromTel_call);
        // A button is wired only if the layout contains it; a missing button leaves that action
        // unreachable rather than throwing.
        if (view_button_confirmationNumberFromTel_next!= null) {
            view_button_confirmationNumberFromTel_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmationNumberFromTelNumberFragment_.this.onClickedNext();
                }

            }
            );
        }
        if (view_button_confirmationNumberFromTel_resend_sms!= null) {
            view_button_confirmationNumberFromTel_resend_sms.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmationNumberFromTelNumberFragment_.this.onClickedResendSms();
                }

            }
            );
        }
        if (view_button_confirmationNumberFromTel_call!= null) {
            view_button_confirmationNumberFromTel_call.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmationNumberFromTelNumberFragment_.this.onClickedCall();
                }

            }
            );
        }
        // initView runs last, so the views it uses are already bound when it sets the description
        // and registers the base receiver.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the unregistration in onPause, so the receiver is active
        // only while the fragment is resumed.
        getActivity().registerReceiver(onActionConfirmationBySmsReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(onActionConfirmationBySmsReceiver_);
        super.onPause();
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onActionConfirmationBySmsReceiver_ = new BroadcastReceiver() {


        public final static String EXTRA_CONFIRMATION_NUMBER_EXTRA = "extraConfirmationNumber";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is treated as an empty Bundle, so the confirmation number
            // read from it is null and is passed on as null.
            Bundle extras_ = ((intent.getExtras()!= null)?intent.getExtras():new Bundle());
            String confirmationNumber = extras_.getString("extraConfirmationNumber");
            ConfirmationNumberFromTelNumberFragment_.this.onActionConfirmationBySms(confirmationNumber);
        }

    }
    ;

    public static class FragmentBuilder_
        extends FragmentBuilder<ConfirmationNumberFromTelNumberFragment_.FragmentBuilder_, ConfirmationNumberFromTelNumberFragment>
    {


        @Override
        public ConfirmationNumberFromTelNumberFragment build() {
            // Always builds this subclass, so the wiring above is in place. The builder's
            // arguments are attached through setArguments before the fragment is returned.
            ConfirmationNumberFromTelNumberFragment_ fragment_ = new ConfirmationNumberFromTelNumberFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
