package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MailSettingsFragment_
    extends MailSettingsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mail_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        forwardEnable = null;
        notifyMailListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gaUtil = GoogleAnalyticsUtil_.getInstance_(getActivity());
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MailSettingsFragment_.FragmentBuilder_ builder() {
        return new MailSettingsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        forwardEnable = ((SwitchCompat) hasViews.findViewById(R.id.switch_forward_enable));
        notifyMailListView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView_notify_mail));
        if (forwardEnable!= null) {
            forwardEnable.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MailSettingsFragment_.this.forwardEnableChanged();
                }

            }
            );
        }
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MailSettingsFragment_.FragmentBuilder_, MailSettingsFragment>
    {


        @Override
        public MailSettingsFragment build() {
            MailSettingsFragment_ fragment_ = new MailSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
