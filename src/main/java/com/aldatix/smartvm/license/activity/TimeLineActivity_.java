package com.aldatix.smartvm.license.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.DestinationCountryUtil_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;
import com.aldatix.smartvm.license.util.UrlParamUtil_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeLineActivity_
    extends TimeLineActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String MESSAGE_ID_EXTRA = "message_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_time_line);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.preferences = new AppPrefs_(this);
        injectExtras_();
        this.gaUtil = GoogleAnalyticsUtil_.getInstance_(this);
        this.urlParamUtil = UrlParamUtil_.getInstance_(this);
        this.destinationCountryUtil = DestinationCountryUtil_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TimeLineActivity_.IntentBuilder_ intent(Context context) {
        return new TimeLineActivity_.IntentBuilder_(context);
    }

    public static TimeLineActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new TimeLineActivity_.IntentBuilder_(fragment);
    }

    public static TimeLineActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new TimeLineActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_time_line));
        this.toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar_time_line));
        this.layoutTestHeader = ((RelativeLayout) hasViews.findViewById(R.id.layout_time_line_test_header));
        this.layoutTestButton = ((LinearLayout) hasViews.findViewById(R.id.layout_test_button));
        this.layoutFooter = ((RelativeLayout) hasViews.findViewById(R.id.layout_time_line_footer));
        this.layoutUserRegist = ((LinearLayout) hasViews.findViewById(R.id.layout_user_regist));
        this.textViewHeader = ((TextView) hasViews.findViewById(R.id.textView_test_timeline_tel));
        View view_button_time_line_purchase = hasViews.findViewById(R.id.button_time_line_purchase);
        if (view_button_time_line_purchase!= null) {
            view_button_time_line_purchase.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TimeLineActivity_.this.onClickedPurchase();
                }

            }
            );
        }
        if (this.layoutUserRegist!= null) {
            this.layoutUserRegist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TimeLineActivity_.this.onClickedUserRegist();
                }

            }
            );
        }
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MESSAGE_ID_EXTRA)) {
                this.messageId = extras_.getLong(MESSAGE_ID_EXTRA);
            }
        }
        afterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TimeLineActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TimeLineActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), TimeLineActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), TimeLineActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public TimeLineActivity_.IntentBuilder_ messageId(long messageId) {
            return super.extra(MESSAGE_ID_EXTRA, messageId);
        }
    }

}
