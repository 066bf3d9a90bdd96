package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.SecretKeyUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestStartFragment_
    extends TestStartFragment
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
     * Please use {@link TestStartFragment_.FragmentBuilder_} to build your fragment.
     */
    public TestStartFragment_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_test_start, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        editTextTelNumber = null;
        viewSwitcher = null;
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

    public static TestStartFragment_.FragmentBuilder_ builder() {
        return new TestStartFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editTextTelNumber = ((EditText) hasViews.findViewById(R.id.editText_test_tel_number));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_test_start));
        View view_button_test_start_next = hasViews.findViewById(R.id.button_test_start_next);
        if (view_button_test_start_next!= null) {
            view_button_test_start_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TestStartFragment_.this.onClickedNext();
                }

            }
            );
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TestStartFragment_.FragmentBuilder_, TestStartFragment>
    {


        @Override
        public TestStartFragment build() {
            TestStartFragment_ fragment_ = new TestStartFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
