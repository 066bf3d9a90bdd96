/*
 * Wraps MessageFragment with its service and helper wiring, view binding, button click handlers
 * and a local broadcast receiver that forwards message results to messageRecognizeReceiver.
 * onCreate makes this fragment's notifier current, runs init_ to fill the inherited fields and
 * register this as a view listener, calls the base onCreate, registers the receiver and then
 * restores the previous notifier. Once the view exists, onViewCreated fires onViewChanged, which
 * looks up the views, attaches the four button listeners and calls updateMessageView. View
 * references live from onViewChanged to onDestroyView, while the receiver stays registered from
 * onCreate until onDestroy.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.DestinationCountryUtil_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;
import com.aldatix.smartvm.license.util.MessageUtil_;
import com.aldatix.smartvm.license.util.MultiLanguageUtil_;
import com.aldatix.smartvm.license.util.VoiceUtil_;
import com.aldatix.smartvm.license.view.MailAddressSelectAdapter_;
import com.aldatix.smartvm.license.view.MessageLanguageView;
import com.aldatix.smartvm.license.view.PlayerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageFragment_
    extends MessageFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_ and notifies them each time onViewCreated runs;
     * it only collects them because onCreate makes it the current notifier first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the current view lifetime; it is set in onCreateView and cleared in
     * onDestroyView, and findViewById reads it, so lookups outside that window return null.
     */
    private View contentView_;
    /**
     * Starts empty and gets its single action in init_, which onCreate runs before registering the
     * receiver with this filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Unpacks the broadcast extras under the keys below and hands them to messageRecognizeReceiver
     * in the base class; a key missing from the intent arrives as the getter's default value.
     */
    private final BroadcastReceiver messageRecognizeReceiverReceiver_ = new BroadcastReceiver() {


        public void onReceive(Context context, Intent intent) {
            // A null extras bundle is swapped for an empty one, so the getters below yield 0 for
            // messageid and errorKind, false for messageCache and null for the strings and the
            // array, instead of failing.
            Bundle extras_ = ((intent.getExtras()!= null)?intent.getExtras():new Bundle());
            long messageid = extras_.getLong(MESSAGEID_EXTRA);
            String errorMessage = extras_.getString(ERROR_MESSAGE_EXTRA);
            int errorKind = extras_.getInt(ERROR_KIND_EXTRA);
            boolean messageCache = extras_.getBoolean(MESSAGE_CACHE_EXTRA);
            String messageBody = extras_.getString(MESSAGE_BODY_EXTRA);
            String messageLanguageCode = extras_.getString(MESSAGE_LANGUAGE_CODE_EXTRA);
            String[] messageLanguageName = extras_.getStringArray(MESSAGE_LANGUAGE_NAME_EXTRA);
            // Local broadcasts are delivered on the main thread, so the handler may touch views;
            // because the receiver outlives the view, it can also run while the view fields are
            // null.
            MessageFragment_.this.messageRecognizeReceiver(messageid, errorMessage, errorKind, messageCache, messageBody, messageLanguageCode, messageLanguageName);
        }

        // Senders must put their values under exactly these key strings, or the receiver sees the
        // defaults instead.
        public final static String ERROR_KIND_EXTRA = "errorKind";
        public final static String ERROR_MESSAGE_EXTRA = "errorMessage";
        public final static String MESSAGEID_EXTRA = "messageid";
        public final static String MESSAGE_BODY_EXTRA = "messageBody";
        public final static String MESSAGE_CACHE_EXTRA = "messageCache";
        public final static String MESSAGE_LANGUAGE_CODE_EXTRA = "messageLanguageCode";
        public final static String MESSAGE_LANGUAGE_NAME_EXTRA = "messageLanguageName";
    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so that registerOnViewChangedListener in init_
        // adds to it; the previous one is put back at the end so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate so that code there already sees preferences, the system
        // services and the helper instances filled in.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the receiver therefore spans the whole fragment
        // lifetime, not just the view lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageRecognizeReceiverReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Serves the lookups made by onViewChanged through the HasViews interface.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class takes precedence; only when it returns null is
        // fragment_message inflated, with attachToRoot false because the fragment manager attaches
        // the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_message, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets the destroyed hierarchy be released while the
        // fragment instance itself survives, for example on the back stack; onViewChanged binds
        // them again on the next view.
        contentView_ = null;
        textViewMessageTap = null;
        playerView = null;
        viewFlipperBody = null;
        messageBodyMain = null;
        messageBodyPlayer = null;
        buttonCall = null;
        buttonSms = null;
        buttonMail = null;
        buttonForward = null;
        languageView = null;
    }

    /**
     * Fills the inherited fields from the host activity, so it needs getActivity to be non-null,
     * which holds during onCreate; the listener registration lands in the notifier made current
     * just before.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        powerManager = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE));
        sensorManager = ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE));
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        voiceUtil = VoiceUtil_.getInstance_(getActivity());
        messageUtil = MessageUtil_.getInstance_(getActivity());
        mailAddressSelectAdapter = MailAddressSelectAdapter_.getInstance_(getActivity());
        gaUtil = GoogleAnalyticsUtil_.getInstance_(getActivity());
        multiLanguageUtil = MultiLanguageUtil_.getInstance_(getActivity());
        destinationCountryUtil = DestinationCountryUtil_.getInstance_(getActivity());
        // The receiver only sees local broadcasts sent with this action string.
        intentFilter1_.addAction("AMAZON_SQS_ACTION");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the HasViews source, so onViewChanged resolves ids against
        // contentView_ just set by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creating the fragment through the builder makes the wired subclass the one instantiated,
     * together with the arguments collected by the builder.
     */
    public static MessageFragment_.FragmentBuilder_ builder() {
        return new MessageFragment_.FragmentBuilder_();
    }

    /**
     * Any lookup returns null when the layout lacks that id, so each click listener is attached
     * only to a button that was found.
     */
    public void onViewChanged(HasViews hasViews) {
        textViewMessageTap = ((TextView) hasViews.findViewById(R.id.textView_message_tap));
        playerView = ((PlayerView) hasViews.findViewById(R.id.player_message));
        viewFlipperBody = ((ViewFlipper) hasViews.findViewById(R.id.viewFlipper_message_body));
        messageBodyMain = ((TextView) hasViews.findViewById(R.id.textView_message_message_main));
        messageBodyPlayer = ((TextView) hasViews.findViewById(R.id.textView_message_message_player));
        buttonCall = ((ImageButton) hasViews.findViewById(R.id.button_message_call));
        buttonSms = ((ImageButton) hasViews.findViewById(R.id.button_message_sms));
        buttonMail = ((ImageButton) hasViews.findViewById(R.id.button_message_mail));
        buttonForward = ((ImageButton) hasViews.findViewById(R.id.button_message_forward));
        languageView = ((MessageLanguageView) hasViews.findViewById(R.id.multi_language));
        if (buttonCall!= null) {
            buttonCall.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MessageFragment_.this.buttonMessageCallClicked();
                }

            });
        }
        if (buttonSms!= null) {
            buttonSms.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MessageFragment_.this.buttonMessageSmsClicked();
                }

            });
        }
        if (buttonMail!= null) {
            buttonMail.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MessageFragment_.this.buttonMessageMailClicked();
                }

            });
        }
        if (buttonForward!= null) {
            buttonForward.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MessageFragment_.this.buttonMessageForwardClicked();
                }

            });
        }
        // Called last so that updateMessageView runs with every view field already bound.
        updateMessageView();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, while getActivity still returns the host.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageRecognizeReceiverReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MessageFragment_.FragmentBuilder_, MessageFragment>
    {


        @Override
        public MessageFragment build() {
            // Instantiates this subclass rather than MessageFragment so the wiring above applies,
            // and attaches the argument bundle accumulated by the builder.
            MessageFragment_ fragment_ = new MessageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
