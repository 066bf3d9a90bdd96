/*
 * Adds lifecycle wiring to the setting-guide fragment. onCreate injects the preferences and helper
 * objects, fills the intent filter and registers a local broadcast receiver that passes an error
 * kind and message to viaNumberVerificationReceiver; onDestroy unregisters it. onViewCreated
 * triggers onViewChanged, which binds webView and viewSwitcher, hooks up the cancel button and
 * then calls initView. onDestroyView clears those view fields. The builder always produces this
 * subclass, so the wiring applies to every fragment it creates.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;
import com.aldatix.smartvm.license.util.WebViewUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingGuideUSFragment_
    extends SettingGuideUSFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view kept from onCreateView; it is null before the view exists and after onDestroyView,
     * and during those times findViewById returns null.
     */
    private View contentView_;
    /**
     * Notifier that this fragment registers itself with in init_, so that onViewCreated can call
     * back into onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Filled with one action in init_, which runs before the receiver is registered in onCreate,
     * so the filter is never empty when it is used.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Unpacks the two extras from each matching broadcast and hands them to
     * viaNumberVerificationReceiver on this fragment.
     */
    private final BroadcastReceiver viaNumberVerificationReceiverReceiver_ = new BroadcastReceiver() {

        public final static String ERROR_KIND_EXTRA = "errorKind";
        public final static String ERROR_MESSAGE_EXTRA = "errorMessage";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras_;
            if (intent.getExtras()!= null) {
                extras_ = intent.getExtras();
            } else {
                // Falls back to an empty bundle when the intent has no extras, so getInt gives 0
                // and getString gives null instead of failing.
                extras_ = new Bundle();
            }
            int errKind = extras_.getInt(ERROR_KIND_EXTRA);
            String errMessage = extras_.getString(ERROR_MESSAGE_EXTRA);
            SettingGuideUSFragment_.this.viaNumberVerificationReceiver(errKind, errMessage);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs, so
        // registerOnViewChangedListener(this) attaches to onViewChangedNotifier_; the previous
        // notifier is restored at the end of onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered through LocalBroadcastManager, so only broadcasts sent through the same
        // in-app manager reach it; onDestroy undoes this registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(viaNumberVerificationReceiverReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply the view; the fixed layout is inflated
        // only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_setting_guide_us, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops the fragment from holding the destroyed view hierarchy;
        // onViewChanged binds them again the next time a view is created.
        contentView_ = null;
        webView = null;
        viewSwitcher = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        webViewUtil = WebViewUtil_.getInstance_(getActivity());
        gaUtil = GoogleAnalyticsUtil_.getInstance_(getActivity());
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        // Only broadcasts with exactly this action string reach the receiver.
        intentFilter1_.addAction("AMAZON_SQS_VIA_NUMBER_ACTION");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged now, after contentView_ is set, so the lookups there find the
        // inflated views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingGuideUSFragment_.FragmentBuilder_ builder() {
        return new SettingGuideUSFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These lookups go through this class's findViewById, which reads contentView_.
        webView = ((WebView) hasViews.findViewById(R.id.webView_setting_guide_us));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_setting_guide_us));
        View view_button_progress_cancel = hasViews.findViewById(R.id.button_progress_cancel);
        // The cancel button may be missing from the layout; a listener is attached only when it is
        // present.
        if (view_button_progress_cancel!= null) {
            view_button_progress_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingGuideUSFragment_.this.onClickedCancel();
                }

            });
        }
        // initView is called last, so webView and viewSwitcher are already bound when it runs.
        initView();
    }

    @Override
    public void onDestroy() {
        // Balances the registration done in onCreate, so the receiver is not left registered after
        // the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(viaNumberVerificationReceiverReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingGuideUSFragment_.FragmentBuilder_, SettingGuideUSFragment>
    {


        @Override
        public SettingGuideUSFragment build() {
            // The args bundle collected by FragmentBuilder is attached to the new subclass
            // instance.
            SettingGuideUSFragment_ fragment_ = new SettingGuideUSFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
