/*
 * Extends ExistUserRegistFragment with dependency and view wiring. onCreate installs this
 * fragment's own OnViewChangedNotifier while init_ creates the preferences and helper instances
 * and registers the fragment as a listener. onCreateView falls back to inflating
 * fragment_exist_user_regist. onViewCreated fires the notifier, and onViewChanged then binds the
 * view fields, attaches click and check listeners, and calls initView. onDestroyView clears those
 * fields. FragmentBuilder_ produces instances carrying an arguments bundle.
 */
package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.PasswordSecureUtil_;
import com.aldatix.smartvm.license.util.UrlParamUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExistUserRegistFragment_
    extends ExistUserRegistFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view held from onCreateView until onDestroyView. findViewById searches only inside it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, so that registerOnViewChangedListener attaches this
        // fragment to its own notifier. The previous notifier is restored afterwards so that other
        // components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so a lookup outside that window
        // gives null fields.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view takes priority. Inflation uses attachToRoot false because the
        // fragment manager adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_exist_user_regist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be collected while the
        // fragment object itself lives on, for example on the back stack.
        contentView_ = null;
        textViewSerial = null;
        editTextMail = null;
        editTextPassword = null;
        viewSwitcher = null;
        layoutSerial = null;
        textViewTerms = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so these fields are already set when the base class's
        // onCreate executes.
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        urlParamUtil = UrlParamUtil_.getInstance_(getActivity());
        passwordSecureUtil = PasswordSecureUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding and initView happen only after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ExistUserRegistFragment_.FragmentBuilder_ builder() {
        return new ExistUserRegistFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout binds as null here, with no error.
        textViewSerial = ((TextView) hasViews.findViewById(R.id.textView_user_regist_serial));
        editTextMail = ((EditText) hasViews.findViewById(R.id.editText_user_regist_mail));
        editTextPassword = ((EditText) hasViews.findViewById(R.id.editText_user_regist_password));
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_user_regist));
        layoutSerial = ((LinearLayout) hasViews.findViewById(R.id.linear_serial));
        textViewTerms = ((TextView) hasViews.findViewById(R.id.textView_user_regist_terms));
        View view_button_user_regist = hasViews.findViewById(R.id.button_user_regist);
        View view_textView_user_regist_forget_password = hasViews.findViewById(R.id.textView_user_regist_forget_password);
        CompoundButton view_checkbox_show_password = ((CompoundButton) hasViews.findViewById(R.id.checkbox_show_password));
        // Listeners are attached only to views that exist, so a layout without one of these ids
        // just loses that handler.
        if (view_button_user_regist!= null) {
            view_button_user_regist.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each click is forwarded to the inherited onClickedUserRegist.
                    ExistUserRegistFragment_.this.onClickedUserRegist();
                }
            });
        }
        if (view_textView_user_regist_forget_password!= null) {
            view_textView_user_regist_forget_password.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExistUserRegistFragment_.this.onClickedForgetPassword();
                }
            });
        }
        if (view_checkbox_show_password!= null) {
            view_checkbox_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Passes the new checked state together with the checkbox that changed.
                    ExistUserRegistFragment_.this.onChangeCheckedShowPassword(isChecked, buttonView);
                }
            });
        }
        // Called last, so initView sees every field bound and every listener in place.
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ExistUserRegistFragment_.FragmentBuilder_, ExistUserRegistFragment>
    {


        @Override
        public ExistUserRegistFragment build() {
            // Builds this wiring subclass rather than the base fragment, so that injection and
            // view binding take place. The args gathered by FragmentBuilder become the fragment's
            // arguments.
            ExistUserRegistFragment_ fragment_ = new ExistUserRegistFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
