/*
 * One selectable row of a language list, with a radio button and a label. It implements Checkable
 * by passing the check state to the radio button, so whatever tracks checked rows drives that
 * button, while toggle does nothing. bind shows the name that multiLanguageUtil returns for the
 * given language.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.model.LanguageDataModel;
import com.aldatix.smartvm.license.util.MultiLanguageUtil;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.multi_language_view_item)
public class MultiLanguageView extends LinearLayout implements Checkable {
    private static final String TAG = MultiLanguageView.class.getName();

    @ViewById(R.id.radioButton_multi_language)
    RadioButton radioButtonLanguage;

    @ViewById(R.id.textView_multi_language)
    TextView textViewLanguaage;

    @Bean
    MultiLanguageUtil multiLanguageUtil;

    public MultiLanguageView(Context context) {
        super(context);
    }

    /**
     * radioButtonLanguage is filled from the inflated layout, so this and isChecked need the view
     * inflated first.
     */
    @Override
    public void setChecked(boolean checked) {
        radioButtonLanguage.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return radioButtonLanguage.isChecked();
    }

    @Override
    public void toggle() {
        // NOP
    }

    /**
     * multiLanguageUtil is set by injection after construction, so it must be in place before bind
     * is called.
     */
    public void bind(LanguageDataModel data) {
        String languageName = multiLanguageUtil.getDestinationCountryName(data);
        textViewLanguaage.setText(languageName);
    }
}
