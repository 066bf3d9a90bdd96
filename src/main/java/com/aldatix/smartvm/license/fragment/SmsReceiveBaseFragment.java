/*
 * Base fragment for screens that act on a confirmation number delivered by SMS. Subclasses call
 * registReceiver and unregistReceiver at lifecycle points they choose. onDestroyView also
 * unregisters. The SMS receiver is registered only when both SMS permissions are granted, and one
 * instance is reused across registrations. Separately, an annotated handler listens for the
 * confirmation broadcast while the fragment is resumed and passes the number to
 * doActionByConfirmationNumber.
 */
package com.aldatix.smartvm.license.fragment;

import android.Manifest;
import android.util.Log;

import com.aldatix.smartvm.license.broadcast.SmsMessageReceiver;
import com.aldatix.smartvmcommonlib.util.PermissionUtil;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;

import roboguice.fragment.RoboFragment;

/**
 * SMS受信処理を行うためのテンプレートクラス.
 */
@EFragment
public abstract class SmsReceiveBaseFragment extends RoboFragment {

    private static final String TAG = SmsReceiveBaseFragment.class.getName();

    /**
     * Null until the first registration that has both permissions; it is kept after unregistering,
     * so a later registReceiver reuses the same object.
     */
    protected SmsMessageReceiver messageReceiver = null;

    /**
     * SMSを受け取る為のレシーバを登録するメソッド.
     * 継承先Fragmentのライフサイクルに連動して適切なメソッドで呼び出すこと.
     * レシーバの登録にはSMS受信パーミッションの許諾が必要.
     */
    protected void registReceiver() {
        Log.d(TAG, "Start registReceiver");

        // Both permissions are checked; if either is missing, the method does nothing and raises
        // no error.
        boolean isReceivePermision = PermissionUtil.isGrantedPermission(getActivity(), Manifest.permission.RECEIVE_SMS);
        boolean isReadPermission = PermissionUtil.isGrantedPermission(getActivity(), Manifest.permission.READ_SMS);

        // レシーバ登録の為のパーミッション許諾が必要
        if (isReceivePermision && isReadPermission) {
            if (null == messageReceiver) {
                // The first registration creates the receiver through the static factory; later
                // calls register the existing instance again.
                messageReceiver = SmsMessageReceiver.registReceiver(getActivity());
            }
            else {
                SmsMessageReceiver.registReceiver(getActivity(), messageReceiver);
            }
        }
    }

    /**
     * SMSを受け取る為のレシーバをはずすメソッド.
     * 継承先Fragmentのライフサイクルに連動して適切なメソッドで呼び出すこと.
     */
    protected void unregistReceiver() {
        Log.d(TAG, "Start unregistReceiver");

        // Nothing is unregistered when no receiver was ever created, for example when permissions
        // were missing.
        if (null != messageReceiver) {
            messageReceiver.unregistReceiver(getActivity());
        }
    }

    /**
     * SMS受信処理.
     *
     * @param confirmationNumber 確認番号
     */
    @SuppressWarnings("unused")
    @Receiver(actions = "com.aldatix.smartvm.license.broadcast.actionConfirmationBySMS", registerAt = Receiver.RegisterAt.OnResumeOnPause)
    public void onActionConfirmationBySms(@Receiver.Extra("extraConfirmationNumber") String confirmationNumber) {
        // Because of registerAt, this handler is active only between onResume and onPause, so
        // broadcasts sent while paused are not delivered here.
        Log.d(TAG, "Start onActionConfirmationBySms");

        doActionByConfirmationNumber(confirmationNumber);
    }

    /**
     * 受信したSMSから取得した確認番号を使って行う処理.
     *
     * @param confirmationNumber 確認番号
     */
    protected abstract void doActionByConfirmationNumber(String confirmationNumber);

    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");

        // The SMS receiver is unregistered after the superclass tears down the view, as a
        // safeguard in case the subclass did not unregister it earlier.
        super.onDestroyView();

        // view破棄時にもレシーバをはずしておく
        unregistReceiver();
    }
}
