package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmationCompletionFromIdentificationFragment_
    extends ConfirmationCompletionFromIdentificationFragment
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
     * Please use {@link ConfirmationCompletionFromIdentificationFragment_.FragmentBuilder_} to build your fragment.
     */
    public ConfirmationCompletionFromIdentificationFragment_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_confirmation_completion_from_identification, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        descriptionTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConfirmationCompletionFromIdentificationFragment_.FragmentBuilder_ builder() {
        return new ConfirmationCompletionFromIdentificationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        descriptionTextView = ((TextView) hasViews.findViewById(R.id.textView_confirmationCompFromId_description));
        View view_button_confirmationCompFromId_next = hasViews.findViewById(R.id.button_confirmationCompFromId_next);
        if (view_button_confirmationCompFromId_next!= null) {
            view_button_confirmationCompFromId_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmationCompletionFromIdentificationFragment_.this.onClickedNext();
                }

            }
            );
        }
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ConfirmationCompletionFromIdentificationFragment_.FragmentBuilder_, ConfirmationCompletionFromIdentificationFragment>
    {


        @Override
        public ConfirmationCompletionFromIdentificationFragment build() {
            ConfirmationCompletionFromIdentificationFragment_ fragment_ = new ConfirmationCompletionFromIdentificationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
