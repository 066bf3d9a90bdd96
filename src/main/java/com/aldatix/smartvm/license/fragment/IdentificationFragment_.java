package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.UseStartForUsUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IdentificationFragment_
    extends IdentificationFragment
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
     * Please use {@link IdentificationFragment_.FragmentBuilder_} to build your fragment.
     */
    public IdentificationFragment_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_identification, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        viewSwitcher = null;
        numberEditText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapterUtil = AdapterUtil_.getInstance_(getActivity());
        useStartForUsUtil = UseStartForUsUtil_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IdentificationFragment_.FragmentBuilder_ builder() {
        return new IdentificationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewSwitcher = ((ViewSwitcher) hasViews.findViewById(R.id.viewSwitcher_identification));
        numberEditText = ((EditText) hasViews.findViewById(R.id.editText_identification_number));
        View view_button_identification_execute = hasViews.findViewById(R.id.button_identification_execute);
        View view_button_identification_cancel = hasViews.findViewById(R.id.button_identification_cancel);
        if (view_button_identification_execute!= null) {
            view_button_identification_execute.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IdentificationFragment_.this.onClickedNext();
                }

            }
            );
        }
        if (view_button_identification_cancel!= null) {
            view_button_identification_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IdentificationFragment_.this.onClickedCancel();
                }

            }
            );
        }
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<IdentificationFragment_.FragmentBuilder_, IdentificationFragment>
    {


        @Override
        public IdentificationFragment build() {
            IdentificationFragment_ fragment_ = new IdentificationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
