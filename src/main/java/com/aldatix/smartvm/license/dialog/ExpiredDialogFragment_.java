package com.aldatix.smartvm.license.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.util.DestinationCountryUtil_;

import java.util.Date;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExpiredDialogFragment_
    extends ExpiredDialogFragment
    implements HasViews, OnViewChangedListener
{

    public final static String EXPIRED_ARG = "expiredDate";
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
            contentView_ = inflater.inflate(R.layout.dialog_expired, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        layoutLicenseInfo = null;
        textViewBuyDate = null;
        textViewPassDate = null;
        textViewPassMessage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        destinationCountryUtil = DestinationCountryUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ExpiredDialogFragment_.FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layoutLicenseInfo = ((LinearLayout) hasViews.findViewById(R.id.layout_license_info));
        textViewBuyDate = ((TextView) hasViews.findViewById(R.id.textView_buy));
        textViewPassDate = ((TextView) hasViews.findViewById(R.id.textView_pass));
        textViewPassMessage = ((TextView) hasViews.findViewById(R.id.textView_pass_message));
        View view_button_purchase_ok = hasViews.findViewById(R.id.button_purchase_ok);
        if (view_button_purchase_ok!= null) {
            view_button_purchase_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ExpiredDialogFragment_.this.onClickedPurchase();
                }

            }
            );
        }
        initView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(EXPIRED_ARG)) {
                expired = ((Date) args_.getSerializable(EXPIRED_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ExpiredDialogFragment>
    {


        @Override
        public ExpiredDialogFragment build() {
            ExpiredDialogFragment_ fragment_ = new ExpiredDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ expired(Date expired) {
            args.putSerializable(EXPIRED_ARG, expired);
            return this;
        }

    }

}
