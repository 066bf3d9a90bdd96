/*
 * Wires the injection and view-binding lifecycle for UserInfoFragment. In onCreate, this
 * fragment's own notifier is installed while init_ builds the preferences and the beans and
 * registers the fragment as a listener, and the previous notifier is then restored. onCreateView
 * inflates fragment_user_info when the parent returns no view. onViewCreated fires the notifier,
 * which calls onViewChanged to look up each view by id and then run initView. onDestroyView drops
 * the view references, and FragmentBuilder_ creates instances carrying arguments.
 */
package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.PasswordSecureUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoFragment_ extends UserInfoFragment
        implements HasViews, OnViewChangedListener {
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, the registerOnViewChangedListener call in init_
        // attaches this fragment to its own notifier. Restoring the previous notifier afterwards
        // keeps the swap from affecting anything created later.
        OnViewChangedNotifier previousNotifier =
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // This returns null before onCreateView and after onDestroyView, because contentView_ is
        // null at those times.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout from the parent is used when there is one, and otherwise fragment_user_info
        // is inflated without being attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_user_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first, so the subscriptions are cancelled while the views still exist and
        // only then set to null. Any callback arriving later would find null fields.
        super.onDestroyView();
        contentView_ = null;
        textViewVersion = null;
        textViewOsVersion = null;
        textViewModel = null;
        textViewCarrier = null;
        viewSwitcher = null;
        textViewSnid = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences and both beans are created before super.onCreate, so they are ready
        // before any view callback can run.
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        passwordSecureUtil = PasswordSecureUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier here is what binds the views and starts initView, so the views are
        // looked up only after the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textViewVersion = (TextView) hasViews.findViewById(R.id.textView_version);
        textViewOsVersion = (TextView) hasViews.findViewById(R.id.textView_os_version);
        textViewModel = (TextView) hasViews.findViewById(R.id.textView_model);
        textViewCarrier = (TextView) hasViews.findViewById(R.id.textView_carrier);
        viewSwitcher = (ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_user_info);
        textViewSnid = (TextView) hasViews.findViewById(R.id.textView_snid);
        // initView must run after the lookups, because updateSnid uses viewSwitcher and
        // textViewSnid without null checks.
        initView();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, UserInfoFragment> {
        @Override
        public UserInfoFragment build() {
            // The builder creates this wiring subclass instead of the plain UserInfoFragment, so
            // fragments built this way get injection and view binding. The arguments collected by
            // the builder are passed to the new fragment.
            UserInfoFragment_ fragment_ = new UserInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
