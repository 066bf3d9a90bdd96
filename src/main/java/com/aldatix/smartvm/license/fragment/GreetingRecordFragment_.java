package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.view.GreetingRecordView;

import java.io.File;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GreetingRecordFragment_
    extends GreetingRecordFragment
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
            contentView_ = inflater.inflate(R.layout.fragment_greeting_record, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recordView = null;
        viewSwitcher = null;
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GreetingRecordFragment_.FragmentBuilder_ builder() {
        return new GreetingRecordFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putSerializable("uploadFile", uploadFile);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        uploadFile = ((File) savedInstanceState.getSerializable("uploadFile"));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recordView = ((GreetingRecordView) hasViews.findViewById(R.id.viewRecord));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_greeting_record));
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GreetingRecordFragment_.FragmentBuilder_, GreetingRecordFragment>
    {


        @Override
        public GreetingRecordFragment build() {
            GreetingRecordFragment_ fragment_ = new GreetingRecordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
