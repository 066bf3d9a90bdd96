/*
 * Extends TimeLineFragment to supply its injected fields, view bindings, click handling and
 * message broadcast wiring. onCreate fills preferences and helper beans in init_, registers this
 * instance as a view-change listener and subscribes a local broadcast receiver. onCreateView
 * provides the layout, and onViewCreated triggers onViewChanged, which binds the views and calls
 * updateView. onDestroyView clears those view references while onDestroy unregisters the receiver,
 * so broadcasts can still arrive in between while the views are null. FragmentBuilder_ creates
 * instances with arguments.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.timeline.MessageAdapter_;
import com.aldatix.smartvm.license.util.DestinationCountryUtil_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;
import com.aldatix.smartvm.license.util.ItemPurchasedUtil_;
import com.aldatix.smartvm.license.util.MessageUtil_;
import com.aldatix.smartvm.license.util.VoiceUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeLineFragment_
    extends TimeLineFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The root view returned by onCreateView. findViewById searches through it, and it is null
     * before creation and after onDestroyView.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance; listeners registered while it is the current notifier are
     * called when onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ runs, so
        // registerOnViewChangedListener in init_ attaches to it, then restores the previous
        // notifier so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the parent's onCreate already sees preferences and
        // helper beans set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, which ties the receiver to the
        // fragment's whole life rather than to its view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageRecognizeReceiverReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null instead of failing when no view exists yet or any more.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_time_line only when the parent's onCreateView returned null; a view
        // supplied by the parent is kept as is.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_time_line, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared only after super.onDestroyView has run, so the parent's own
        // teardown still sees the views.
        super.onDestroyView();
        contentView_ = null;
        recyclerViewTimeline = null;
        swipeRefresh = null;
        viewFlipper = null;
        layoutNoMessageDesc = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        messageAdapter = MessageAdapter_.getInstance_(getActivity());
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        voiceUtil = VoiceUtil_.getInstance_(getActivity());
        messageUtil = MessageUtil_.getInstance_(getActivity());
        itemPurchasedUtil = ItemPurchasedUtil_.getInstance_(getActivity());
        gaUtil = GoogleAnalyticsUtil_.getInstance_(getActivity());
        destinationCountryUtil = DestinationCountryUtil_.getInstance_(getActivity());
        // The filter is built when the instance is constructed, so this action is added before
        // onCreate registers the receiver with it.
        intentFilter1_.addAction("AMAZON_SQS_ACTION");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on every listener registered in init_, so views are bound only once
        // the layout exists.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TimeLineFragment_.FragmentBuilder_ builder() {
        return new TimeLineFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerViewTimeline = ((RecyclerView) hasViews.findViewById(R.id.recyclerView_timeline));
        swipeRefresh = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swipe_refresh_timeline));
        viewFlipper = ((ViewFlipper) hasViews.findViewById(R.id.viewFlipper_timeline));
        layoutNoMessageDesc = ((LinearLayout) hasViews.findViewById(R.id.layout_no_message_desc));
        View view_textView_info_setting = hasViews.findViewById(R.id.textView_info_setting);
        // The info-setting view may be absent from the layout; the click handler is attached only
        // when it is found.
        if (view_textView_info_setting!= null) {
            view_textView_info_setting.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TimeLineFragment_.this.onClickedInfoSetting();
                }
            });
        }
        // Called last so updateView sees all four bound views.
        updateView();
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageRecognizeReceiverReceiver_);
        super.onDestroy();
    }

    private final BroadcastReceiver messageRecognizeReceiverReceiver_ = new BroadcastReceiver() {


        public final static String MESSAGEID_EXTRA = "messageid";

        public final static String ERROR_MESSAGE_EXTRA = "errorMessage";

        public final static String ERROR_KIND_EXTRA = "errorKind";

        public final static String MESSAGE_CACHE_EXTRA = "messageCache";

        public final static String MESSAGE_BODY_EXTRA = "messageBody";

        public final static String MESSAGE_LANGUAGE_CODE_EXTRA = "messageLanguageCode";

        public final static String MESSAGE_LANGUAGE_NAME_EXTRA = "messageLanguageName";


        @Override
        public void onReceive(Context context, Intent intent) {
            // With no extras an empty Bundle is used, so each value takes its default: 0 for the
            // id and kind, false for cache, and null for the strings and the array.
            Bundle extras_ = ((intent.getExtras()!= null)?intent.getExtras():new Bundle());
            long messageId = extras_.getLong(MESSAGEID_EXTRA);
            String errMessage = extras_.getString(ERROR_MESSAGE_EXTRA);
            int kind = extras_.getInt(ERROR_KIND_EXTRA);
            boolean cache = extras_.getBoolean(MESSAGE_CACHE_EXTRA);
            String messageBody = extras_.getString(MESSAGE_BODY_EXTRA);
            String langCode = extras_.getString(MESSAGE_LANGUAGE_CODE_EXTRA);
            String[] names = extras_.getStringArray(MESSAGE_LANGUAGE_NAME_EXTRA);
            // Forwards the unpacked values unchanged to the parent's handler.
            TimeLineFragment_.this.messageRecognizeReceiver(messageId, errMessage, kind, cache, messageBody, langCode, names);
        }

    }
    ;

    public static class FragmentBuilder_
        extends FragmentBuilder<TimeLineFragment_.FragmentBuilder_, TimeLineFragment>
    {


        @Override
        public TimeLineFragment build() {
            // Creates this subclass so the injection above applies, and hands it the arguments
            // collected by the builder.
            TimeLineFragment_ fragment_ = new TimeLineFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
