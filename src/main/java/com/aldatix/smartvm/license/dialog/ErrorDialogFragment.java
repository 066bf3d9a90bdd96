/*
 * Builds a non-cancellable AlertDialog whose message and buttons are chosen by the fragment's tag,
 * which must be one of the DIALOG_TYPE constants. Button taps are sent to the target fragment
 * through OnClickListener with the caller's kind argument and that tag, so one listener can handle
 * several dialogs. Before showing, the caller must call setTargetFragment with a fragment that
 * implements OnClickListener, or onAttach throws. kind and errMessage come from the fragment
 * arguments through AndroidAnnotations @FragmentArg. Without an argument they stay empty strings.
 */
package com.aldatix.smartvm.license.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class ErrorDialogFragment extends DialogFragment {

    //region Properties
    //ログ出力用TAG
    private static final String TAG = ErrorDialogFragment.class.getName();

    //Dialogのタイプ
    public static final String DIALOG_TYPE_NO_REGISTED = "noregisted";          //未登録エラー
    /**
     * onCreateDialog switches on getTag(), so show() must be given one of these values as its tag.
     * Any other tag gives a dialog with no text and no buttons.
     */
    public static final String DIALOG_TYPE_NO_NETWORK_GET = "nonetworkget";     //ネットワークエラー
    public static final String DIALOG_TYPE_NO_NETWORK_SET = "nonetworkset";     //未接続エラー
    public static final String DIALOG_TYPE_AUTH = "authentication";             //認証エラー
    public static final String DIALOG_TYPE_AUTH_RETRY = "authenticationRetry";  //認証エラー
    public static final String DIALOG_TYPE_SKIP = "skip";
    public static final String DIALOG_TYPE_DELETE = "delete";
    public static final String DIALOG_TYPE_SET_ENABLED = "setenabled";
    public static final String DIALOG_TYPE_RECORD_UPLOAD = "recordUpload";
    //endregion Properties

    //region Parameters
    /** 呼び出し先 */
    @FragmentArg(value = "kind")
    String kind = "";
    /** エラーメッセージ */
    @FragmentArg(value = "errMessage")
    String errMessage = "";
    //endregion Parameters

    //region Interface
    //クリックリスナー用インターフェイス
    public interface OnClickListener {
        /**
         * kind is the value the caller passed in, and type is the dialog's tag, one of the
         * DIALOG_TYPE constants.
         */
        void onOkClicked(String kind, String type);
        void onCancelClicked(String kind, String type);
    }

    /**
     * Set in onAttach, which stores the target fragment here. The null checks in the button
     * handlers guard the time before that.
     */
    private OnClickListener mClickListener = null;
    //endregion Interface

    //region LifecycleMethods
    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "Start onAttach");

        super.onAttach(activity);

        // Context ではなく、TargetFragment が OnClickListener を持っているかチェック
        if (!(getTargetFragment() instanceof OnClickListener)) {
            // リスナーを持っていない場合は例外をスロー
            throw new ClassCastException("TargetFragment is no have OnClickListener");
        } else {
            // リスナーをセット
            mClickListener = (OnClickListener) getTargetFragment();
        }
    }
    //endregion LifecycleMethods

    //region LifecycleMethods
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_MailForwardAlertDialog);
        String message = "";
        // The tag is read once and captured by the click handlers. If show() is called without a
        // tag, getTag() returns null and the String switch throws NullPointerException.
        final String dialogType = getTag();

        switch (dialogType) {
            // OK-only dialog with fixed text; errMessage is not used here.
            case DIALOG_TYPE_NO_REGISTED: //未登録
                message = getString(R.string.text_mail_setting_no_regist_error);
                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mClickListener != null) {
                            mClickListener.onOkClicked(kind, dialogType);
                        }
                    }
                });
                break;
            // Same as NO_REGISTED but with the network error text. Again errMessage is ignored.
            case DIALOG_TYPE_NO_NETWORK_SET:  //ネットワーク未接続
                message = getString(R.string.text_network_error);
                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mClickListener != null) {
                            mClickListener.onOkClicked(kind, dialogType);
                        }
                    }
                });
                break;
            // These three types share one layout. If errMessage is empty the network error text is
            // shown instead. The positive button reads "retry" but still reports onOkClicked, so
            // the listener uses the type to decide whether to retry.
            case DIALOG_TYPE_NO_NETWORK_GET:  //ネットワークエラー
            case DIALOG_TYPE_SET_ENABLED:
            case DIALOG_TYPE_RECORD_UPLOAD:
                message = TextUtils.isEmpty(errMessage) ? getString(R.string.text_network_error) : errMessage;
                builder.setPositiveButton(R.string.text_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mClickListener != null) {
                            mClickListener.onOkClicked(kind, dialogType);
                        }
                    }
                });
                builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mClickListener != null) {
                            mClickListener.onCancelClicked(kind, dialogType);
                        }
                    }
                });
                break;
            // Filled in only when errMessage is not empty. With an empty errMessage the dialog has
            // no text and no buttons, and since it cannot be cancelled it stays until code
            // dismisses it.
            case DIALOG_TYPE_AUTH:
                if (!TextUtils.isEmpty(errMessage)) {
                    message = errMessage;
                    builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mClickListener != null) {
                                mClickListener.onOkClicked(kind, dialogType);
                            }
                        }
                    });
                }
                break;
            // Builds the same dialog as AUTH. Only the type sent back to the listener differs.
            case DIALOG_TYPE_AUTH_RETRY:
                if (!TextUtils.isEmpty(errMessage)) {
                    message = errMessage;
                    builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mClickListener != null) {
                                mClickListener.onOkClicked(kind, dialogType);
                            }
                        }
                    });
                }
                break;
            // Like AUTH, but adds a Cancel button that reports onCancelClicked. It also depends on
            // a non-empty errMessage.
            case DIALOG_TYPE_SKIP:
                if (!TextUtils.isEmpty(errMessage)) {
                    message = errMessage;
                    builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mClickListener != null) {
                                mClickListener.onOkClicked(kind, dialogType);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mClickListener != null) {
                                mClickListener.onCancelClicked(kind, dialogType);
                            }
                        }
                    });
                }
                break;
            // The positive button is labelled with the delete text instead of OK. It still reports
            // onOkClicked.
            case DIALOG_TYPE_DELETE:
                if (!TextUtils.isEmpty(errMessage)) {
                    message = errMessage;
                    builder.setPositiveButton(R.string.text_greeting_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mClickListener != null) {
                                mClickListener.onOkClicked(kind, dialogType);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mClickListener != null) {
                                mClickListener.onCancelClicked(kind, dialogType);
                            }
                        }
                    });
                }
                break;
        }

        // The message is set once after the switch, so each case only chooses text and buttons.
        builder.setMessage(message);

        AlertDialog dialog = builder.create();
        //外部タップとBACKキーで消えないように変更
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }
    //endregion LifecycleMethods
}
