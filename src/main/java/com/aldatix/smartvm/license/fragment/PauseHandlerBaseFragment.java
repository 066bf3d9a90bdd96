package com.aldatix.smartvm.license.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.aldatix.smartvm.license.handler.PauseHandler;

import java.lang.ref.WeakReference;

import roboguice.fragment.RoboFragment;

/**
 * ポーズ機能つきHandlerを持つFragmentの基底クラス.
 * <p>
 * onPause～onResumeの間に送信されたメッセージは保留し、再開時に処理する。
 * (ダイアログ表示などを画面が前面にある間だけ行うため)
 * </p>
 */
public abstract class PauseHandlerBaseFragment extends RoboFragment {

    /** ログ出力用タグ */
    private static final String TAG = PauseHandlerBaseFragment.class.getName();

    /** ポーズ機能つきHandler */
    private final FragmentPauseHandler pauseHandler = new FragmentPauseHandler(this);

    @Override
    public void onResume() {
        Log.d(TAG, "Start onResume");
        super.onResume();
        pauseHandler.resume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "Start onPause");
        pauseHandler.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Start onDestroy");
        pauseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Handlerにメッセージを送信する.
     *
     * @param what メッセージ種別
     * @param data メッセージデータ
     */
    protected void sendMessage(int what, Bundle data) {
        Log.d(TAG, String.format("Start sendMessage: %d", what));
        Message message = pauseHandler.obtainMessage(what);
        if (data != null) {
            message.setData(data);
        }
        pauseHandler.sendMessage(message);
    }

    /**
     * メッセージ処理（画面が前面にある間だけ呼ばれる）.
     *
     * @param message ハンドラで処理するメッセージ
     */
    public abstract void processMessage(Message message);

    /**
     * Fragmentに処理を委譲するポーズ機能つきHandler.
     */
    private static class FragmentPauseHandler extends PauseHandler {

        /** 委譲先Fragment */
        private final WeakReference<PauseHandlerBaseFragment> fragmentRef;

        /**
         * コンストラクタ. 最初のonResumeまではポーズ状態とする.
         *
         * @param fragment 委譲先Fragment
         */
        FragmentPauseHandler(PauseHandlerBaseFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
            pause();
        }

        @Override
        protected void processMessage(Message msg) {
            PauseHandlerBaseFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.processMessage(msg);
            }
        }

        @Override
        protected boolean storeMessage(Message msg) {
            // 再開まで全てのメッセージを保留する
            return true;
        }
    }
}
