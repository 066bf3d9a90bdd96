package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.greeting.GreetingAdapter_;
import com.aldatix.smartvm.license.greeting.GreetingUtil_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;
import com.aldatix.smartvm.license.util.VoiceUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GreetingFragment_
    extends GreetingFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_greeting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        swipeRefreshLayout = null;
        viewSwitcher = null;
        greetingListView = null;
        btnGreetingAdd = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        greetingUtil = GreetingUtil_.getInstance_(getActivity());
        greetingAdapter = GreetingAdapter_.getInstance_(getActivity());
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        voiceUtil = VoiceUtil_.getInstance_(getActivity());
        gaUtil = GoogleAnalyticsUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GreetingFragment_.FragmentBuilder_ builder() {
        return new GreetingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swipe_refresh_greeting));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_greeting));
        greetingListView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView_greeting));
        btnGreetingAdd = ((Button) hasViews.findViewById(R.id.button_greeting_add));
        if (btnGreetingAdd!= null) {
            btnGreetingAdd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GreetingFragment_.this.onClickedAdd();
                }
            });
        }
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GreetingFragment_.FragmentBuilder_, GreetingFragment>
    {


        @Override
        public GreetingFragment build() {
            GreetingFragment_ fragment_ = new GreetingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
