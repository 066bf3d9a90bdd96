package com.aldatix.smartvm.license.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.rest.response.AsrLanguagesGetResponseModel;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LanguageSelectDialogFragment_
    extends LanguageSelectDialogFragment
    implements HasViews, OnViewChangedListener
{

    public final static String LANGUAGE_CODE_ARG = "languageCode";
    public final static String LANGUAGES_ARG = "languages";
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
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_language_select, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LanguageSelectDialogFragment_.FragmentBuilder_ builder() {
        return new LanguageSelectDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        InitView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(LANGUAGE_CODE_ARG)) {
                languageCode = args_.getString(LANGUAGE_CODE_ARG);
            }
            if (args_.containsKey(LANGUAGES_ARG)) {
                languages = ((AsrLanguagesGetResponseModel) args_.getSerializable(LANGUAGES_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LanguageSelectDialogFragment_.FragmentBuilder_, LanguageSelectDialogFragment>
    {


        @Override
        public LanguageSelectDialogFragment build() {
            LanguageSelectDialogFragment_ fragment_ = new LanguageSelectDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LanguageSelectDialogFragment_.FragmentBuilder_ languageCode(String languageCode) {
            args.putString(LANGUAGE_CODE_ARG, languageCode);
            return this;
        }

        public LanguageSelectDialogFragment_.FragmentBuilder_ languages(AsrLanguagesGetResponseModel languages) {
            args.putSerializable(LANGUAGES_ARG, languages);
            return this;
        }

    }

}
