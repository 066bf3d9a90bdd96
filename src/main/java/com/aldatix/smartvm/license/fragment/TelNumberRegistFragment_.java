package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;
import com.aldatix.smartvm.license.util.UseStartForUsUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TelNumberRegistFragment_
    extends TelNumberRegistFragment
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
     * Please use {@link TelNumberRegistFragment_.FragmentBuilder_} to build your fragment.
     */
    public TelNumberRegistFragment_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tel_number_regist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        nameEditText = null;
        numberEditText = null;
        viewSwitcher = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gaUtil = GoogleAnalyticsUtil_.getInstance_(getActivity());
        useStartForUsUtil = UseStartForUsUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TelNumberRegistFragment_.FragmentBuilder_ builder() {
        return new TelNumberRegistFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameEditText = ((EditText) hasViews.findViewById(R.id.editText_telNumberRegist_name));
        numberEditText = ((EditText) hasViews.findViewById(R.id.editText_telNumberRegist_number));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_telNumberRegist));
        View view_button_telNumberRegist_next = hasViews.findViewById(R.id.button_telNumberRegist_next);
        if (view_button_telNumberRegist_next!= null) {
            view_button_telNumberRegist_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TelNumberRegistFragment_.this.onClickedNext();
                }

            }
            );
        }
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TelNumberRegistFragment_.FragmentBuilder_, TelNumberRegistFragment>
    {


        @Override
        public TelNumberRegistFragment build() {
            TelNumberRegistFragment_ fragment_ = new TelNumberRegistFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
