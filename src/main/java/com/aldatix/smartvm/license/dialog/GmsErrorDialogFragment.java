/*
 * Puts a Dialog that was built elsewhere inside a DialogFragment, so the FragmentManager shows it
 * and keeps track of it. newInstance stores the dialog after clearing its cancel and dismiss
 * listeners. onCreateDialog returns that dialog, and onCancel passes a cancel on to the listener
 * given to newInstance, if there is one.
 */
package com.aldatix.smartvm.license.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.common.internal.zzx;

public class GmsErrorDialogFragment extends DialogFragment {

    private Dialog mDialog = null;
    private DialogInterface.OnCancelListener mCancelListener = null;

    public GmsErrorDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mDialog == null) {
            // mDialog is held only in a field and not in the arguments, so it is null after the
            // system recreates the fragment. Turning off showsDialog keeps DialogFragment from
            // trying to show a null dialog.
            setShowsDialog(false);
        }

        return mDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }

    }

    public static GmsErrorDialogFragment newInstance(Dialog dialog) {
        return newInstance(dialog, null);
    }

    public static GmsErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        GmsErrorDialogFragment dialogFragment = new GmsErrorDialogFragment();
        Dialog nonNullDialog = zzx.zzb(dialog, "Cannot display null dialog");
        // DialogFragment installs itself as the dialog's cancel and dismiss listener when it
        // starts. Cancel events then come through onCancel here, which forwards them to
        // mCancelListener.
        nonNullDialog.setOnCancelListener(null);
        nonNullDialog.setOnDismissListener(null);
        dialogFragment.mDialog = nonNullDialog;
        if (cancelListener != null) {
            dialogFragment.mCancelListener = cancelListener;
        }

        return dialogFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
