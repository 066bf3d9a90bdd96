/*
 * Supplies the fields that NewUserInfoFragment uses: in onCreate it sets preferences and reads the
 * isShowRegLaterLink argument before the parent's onCreate runs. If the parent's onCreateView
 * returns no view, it inflates fragment_new_user_info. Once onViewCreated fires, the notifier
 * calls onViewChanged, which finds the text views and the serial layout, adds click handlers for
 * register and register-later, and then calls initView. onDestroyView drops every view reference
 * again. builder() puts the argument into the Bundle that injectFragmentArguments_ later reads.
 */
package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewUserInfoFragment_
    extends NewUserInfoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder's isShowRegLaterLink setter writes this same key as a literal, so the two
     * strings must stay equal or the argument is silently ignored.
     */
    public final static String IS_SHOW_REG_LATER_LINK_ARG = "isShowRegLaterLink";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so that registerOnViewChangedListener
        // inside init_ registers this fragment on its own notifier; the previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent already sees preferences and the injected
        // argument.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so lookups in onViewChanged
        // yield null fields and the listener blocks are skipped.
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; inflation happens only when it returns null, and attachToRoot is
        // false because the fragment manager adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_new_user_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling these lets the old view hierarchy be released while the fragment instance lives
        // on; onViewChanged reassigns them when a new view is created.
        contentView_ = null;
        textViewVersion = null;
        textViewOsVersion = null;
        textViewModel = null;
        textViewCarrier = null;
        layoutSerial = null;
        textViewSerial = null;
        textViewRegLater = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands this fragment to onViewChanged as the HasViews, so every lookup goes through
        // findViewById above against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewUserInfoFragment_.FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null, but an id bound to another widget type makes the cast throw.
        textViewVersion = ((TextView) hasViews.findViewById(R.id.textView_version));
        textViewOsVersion = ((TextView) hasViews.findViewById(R.id.textView_os_version));
        textViewModel = ((TextView) hasViews.findViewById(R.id.textView_model));
        textViewCarrier = ((TextView) hasViews.findViewById(R.id.textView_carrier));
        layoutSerial = ((LinearLayout) hasViews.findViewById(R.id.layout_user_info_serial));
        textViewSerial = ((TextView) hasViews.findViewById(R.id.textView_user_info_serial));
        textViewRegLater = ((TextView) hasViews.findViewById(R.id.textView_reg_later));
        View view_button_user_info_regist = hasViews.findViewById(R.id.button_user_info_regist);
        if (view_button_user_info_regist!= null) {
            view_button_user_info_regist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewUserInfoFragment_.this.onClickedRegist();
                }

            }
            );
        }
        if (textViewRegLater!= null) {
            textViewRegLater.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewUserInfoFragment_.this.onClickedRegLater();
                }

            }
            );
        }
        // Called last so initView sees all fields and click handlers already set.
        initView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(IS_SHOW_REG_LATER_LINK_ARG)) {
                // Only overwrites the field when the key is present; an absent key leaves its
                // default.
                isShowRegLaterLink = ((Boolean) args_.getSerializable(IS_SHOW_REG_LATER_LINK_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NewUserInfoFragment>
    {


        @Override
        public NewUserInfoFragment build() {
            NewUserInfoFragment_ fragment_ = new NewUserInfoFragment_();
            // For example, builder().isShowRegLaterLink(true).build() yields a fragment whose
            // onCreate sets isShowRegLaterLink to true from this Bundle.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isShowRegLaterLink(Boolean isShowRegLaterLink) {
            args.putSerializable("isShowRegLaterLink", isShowRegLaterLink);
            return this;
        }

    }

}
