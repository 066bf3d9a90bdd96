package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.SecretKeyUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UrlSchemeLaunchFragment_
    extends UrlSchemeLaunchFragment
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

    /**
     * The Android Fragment class requires a public empty constructor.
     * The Fragment abstraction is great but you absolutely don't want to
     * use the constructor to set your fragment arguments as this would mean
     * that they wouldn't survive the fragment lifecycle (rotation, ...).
     * Please use {@link UrlSchemeLaunchFragment_.FragmentBuilder_} to build your fragment.
     */
    public UrlSchemeLaunchFragment_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_url_scheme_launch, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        secretKeyUtil = SecretKeyUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UrlSchemeLaunchFragment_.FragmentBuilder_ builder() {
        return new UrlSchemeLaunchFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UrlSchemeLaunchFragment_.FragmentBuilder_, UrlSchemeLaunchFragment>
    {


        @Override
        public UrlSchemeLaunchFragment build() {
            UrlSchemeLaunchFragment_ fragment_ = new UrlSchemeLaunchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
