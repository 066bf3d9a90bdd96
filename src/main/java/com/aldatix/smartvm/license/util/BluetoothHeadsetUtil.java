package com.aldatix.smartvm.license.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;

/**
 * Bluetooth Headset Util Class.
 * <p>
 * Bluetoothヘッドセット（HEADSETプロファイル）の接続・切断を通知する。
 * 監視開始時に接続済みのヘッドセットがあれば、接続として通知する。
 * </p>
 */
public abstract class BluetoothHeadsetUtil {

    /**
     * TAG
     */
    private static final String TAG = BluetoothHeadsetUtil.class.getName();

    /**
     * mContext
     */
    private Context mContext;

    /**
     * mReceiver
     */
    private BluetoothHeadsetReceiver mReceiver = null;

    /**
     * mBluetoothAdapter
     */
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * mBluetoothHeadset (HEADSETプロファイルのプロキシ)
     */
    private BluetoothHeadset mBluetoothHeadset = null;

    /**
     * mIsStarted
     */
    private boolean mIsStarted = false;

    /**
     * Constructor
     *
     * @param context Context
     */
    public BluetoothHeadsetUtil(Context context) {
        this.mContext = context;
        mReceiver = new BluetoothHeadsetReceiver();
    }

    /**
     * start BluetoothHeadsetUtil
     *
     * @return result
     */
    public boolean start() {
        Log.d(TAG, "Start start");

        if (!mIsStarted) {
            try {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Log.d(TAG, "Bluetooth is not supported");
                    return false;
                }
                IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                mContext.registerReceiver(mReceiver, filter);
                mIsStarted = true;
                // 接続済みのヘッドセットを確認する
                mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
            } catch (Exception e) {
                Log.e(TAG, "start: BluetoothHeadsetUtil error", e);
            }
        }
        return mIsStarted;
    }

    /**
     * stop BluetoothHeadsetUtil
     */
    public void stop() {
        Log.d(TAG, "Start stop");

        if (mIsStarted) {
            mIsStarted = false;
            mContext.unregisterReceiver(mReceiver);
            if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            }
            mBluetoothHeadset = null;
        }
    }

    /**
     * デバイス名を取得する.
     *
     * @param device デバイス
     * @return デバイス名（取得できない場合は空文字）
     */
    private static String getDeviceName(BluetoothDevice device) {
        String name = null;
        if (device != null) {
            try {
                name = device.getName();
            } catch (SecurityException e) {
                Log.e(TAG, "getDeviceName: no permission", e);
            }
        }
        return (name == null) ? "" : name;
    }

    /**
     * HEADSETプロファイルのプロキシ接続リスナ
     */
    private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(TAG, "Start onServiceConnected");

            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            if (!mIsStarted) {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                return;
            }
            mBluetoothHeadset = (BluetoothHeadset) proxy;
            try {
                List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
                if (devices != null && !devices.isEmpty()) {
                    onHeadsetConnected(getDeviceName(devices.get(0)));
                }
            } catch (Exception e) {
                Log.e(TAG, "onServiceConnected: error", e);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "Start onServiceDisconnected");
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };

    /**
     * BluetoothHeadsetReceiver
     */
    private class BluetoothHeadsetReceiver extends BroadcastReceiver {

        /**
         * onReceive
         *
         * @param context Context
         * @param intent Intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "Start onReceive");

            try {
                String action = intent.getAction();

                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    Log.d(TAG, String.format("Action %s state %d", action, state));

                    switch (state) {

                        case BluetoothProfile.STATE_CONNECTED:
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            Log.d(TAG, "Bluetooth headset is connected");
                            onHeadsetConnected(getDeviceName(device));
                            break;

                        case BluetoothProfile.STATE_DISCONNECTED:
                            Log.d(TAG, "Bluetooth headset is disconnected");
                            onHeadsetDisconnected();
                            break;

                        default:
                            // 接続中・切断中は通知しない
                            break;
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "onReceive: BluetoothHeadsetReceiver error", e);
            }
        }
    }

    /**
     * ヘッドセットが接続された
     *
     * @param deviceName 接続されたデバイス名
     */
    public abstract void onHeadsetConnected(String deviceName);

    /**
     * ヘッドセットが切断された
     */
    public abstract void onHeadsetDisconnected();

}
