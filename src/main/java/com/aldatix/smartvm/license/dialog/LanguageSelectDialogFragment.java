/*
 * Lets the user pick a speech recognition language from the "languages" argument and set a
 * checkbox, then reports the choice to the target fragment. The target fragment must implement
 * OnClickListener, or onAttach throws. onCreateDialog inflates the dialog's own copy of the layout
 * and keeps its ListView and CheckBox. InitView runs after that and fills the list through
 * setParam. Tapping a row replaces languageCode. The positive button looks that code up through
 * the adapter and sends it along with the checkbox state. The negative button reports only a
 * cancel.
 */
package com.aldatix.smartvm.license.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.rest.response.AsrLanguagesGetResponseModel;
import com.aldatix.smartvm.license.view.AsrLanguageAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.dialog_language_select)
public class LanguageSelectDialogFragment extends DialogFragment {

    //region Properties
    private static final String TAG = LanguageSelectDialogFragment.class.getName();

    //選択されている言語コード
    @FragmentArg(value = "languageCode")
    String languageCode;

    //APIで取得した言語情報
    @FragmentArg(value = "languages")
    AsrLanguagesGetResponseModel languages;

    private ListView listView;

    private CheckBox checkBox;

    //endregion Properties

    //region Interface
    /** クリックリスナー用インターフェイス */
    public interface OnClickListener {
        /**
         * checked is the checkbox state when the positive button is pressed.
         */
        void onRecognitionClicked(String selectedLanguageCode, Boolean checked);
        void onCancelClicked();
    }

    private OnClickListener mClickListener = null;
    //endregion Interface

    //region LifecycleMethods
    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "Start onAttach");

        super.onAttach(activity);

        // Context ではなく、TargetFragment が OnClickListener を持っているかチェック
        if (!(getTargetFragment() instanceof LanguageSelectDialogFragment.OnClickListener)) {
            // リスナーを持っていない場合は例外をスロー
            throw new ClassCastException("TargetFragment is no have OnClickListener");
        } else {
            // リスナーをセット
            mClickListener = (LanguageSelectDialogFragment.OnClickListener) getTargetFragment();
        }

    }
    //endregion LifecycleMethods

    //region AfterViews
    @AfterViews
    public void InitView() {
        Log.d(TAG, String.format("Start InitView inputLangCode:%s", languageCode));

        // listView already exists here. DialogFragment calls onCreateDialog while getting its
        // layout inflater, and that happens before the fragment view is created and before
        // @AfterViews methods run.
        setParam();
    }
    //endregion AfterViews

    //region LifecycleMethods
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_language_select, null);
        listView = (ListView) contentView.findViewById(R.id.listView_language_select);
        checkBox = (CheckBox) contentView.findViewById(R.id.checkbox_language_select);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_MailForwardAlertDialog);
        builder.setTitle(R.string.text_message_language_select_title);
        builder.setView(contentView);

        builder.setPositiveButton(R.string.text_message_recognition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mClickListener != null) {
                    // The adapter is null when the languages list was null, because setParam then
                    // sets none. In that case the code passed in is returned unchanged.
                    AsrLanguageAdapter languageAdapter = (AsrLanguageAdapter) listView.getAdapter();
                    //選択された言語コードを取得する。(言語リストがない場合は現在の言語コードのまま)
                    String selectedCode = languageAdapter == null ? languageCode
                            : languageAdapter.getLanguageDataModel(languageCode).code;

                    mClickListener.onRecognitionClicked(selectedCode, checkBox.isChecked());
                }
            }
        });

        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mClickListener != null) {
                    mClickListener.onCancelClicked();
                }
            }
        });

        // A tap only records the code. Nothing is reported until the positive button is pressed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AsrLanguageAdapter languageAdapter = (AsrLanguageAdapter) listView.getAdapter();

                languageCode = languageAdapter.getItem(position).code;

                Log.d(TAG, String.format("setOnItemClickListener: %s", languageCode));
            }
        });

        AlertDialog dialog = builder.create();
        //外部タップとBACKキーで消えないように変更
        dialog.setCanceledOnTouchOutside(false);
        // Back is blocked at the fragment level, as in the other dialogs, because DialogFragment
        // applies its own cancelable flag to the dialog.
        setCancelable(false);

        return dialog;
    }
    //endregion LifecycleMethods

    //region PrivateMethod
    //画面にパラメータをセットする
    private void setParam() {

        Log.d(TAG, "Start setParam");

        // The "languages" argument itself must not be null, since its field is read here. A null
        // list leaves the ListView without an adapter.
        if (languages.languages != null) {
            AsrLanguageAdapter adapter = new AsrLanguageAdapter(getContext(), languages.languages);
            listView.setAdapter(adapter);

            // Marks the row that getCodeIndex returns for the current code, so the list opens on
            // the current selection.
            listView.setItemChecked(adapter.getCodeIndex(languageCode), true);
        }
    }
    //endregion PrivateMethod
}
