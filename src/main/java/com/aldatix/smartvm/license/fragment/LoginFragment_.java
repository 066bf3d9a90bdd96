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
import com.aldatix.smartvm.license.util.PasswordSecureUtil_;
import com.aldatix.smartvm.license.util.SecretKeyUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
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
        } else {
            return contentView_.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mailEditText = null;
        passwordEditText = null;
        viewSwitcher = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        passwordSecureUtil = PasswordSecureUtil_.getInstance_(getActivity());
        secretKeyUtil = SecretKeyUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginFragment_.FragmentBuilder_ builder() {
        return new LoginFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mailEditText = ((EditText) hasViews.findViewById(R.id.editText_login_mail));
        passwordEditText = ((EditText) hasViews.findViewById(R.id.editText_login_password));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_login));
        View view_textView_login_reminder = hasViews.findViewById(R.id.textView_login_reminder);
        View view_button_login_execute = hasViews.findViewById(R.id.button_login_execute);
        if (view_textView_login_reminder!= null) {
            view_textView_login_reminder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginFragment_.this.onClickPassword();
                }

            }
            );
        }
        if (view_button_login_execute!= null) {
            view_button_login_execute.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginFragment_.this.onClickLogin();
                }

            }
            );
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LoginFragment_.FragmentBuilder_, LoginFragment>
    {


        @Override
        public LoginFragment build() {
            LoginFragment_ fragment_ = new LoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
