/*
 * Holds back messages while paused. handleMessage passes each message to processMessage, or, while
 * paused, buffers a copy when storeMessage returns true and drops it otherwise. resume clears the
 * flag and sends the buffered messages back through sendMessage in arrival order, so they reach
 * handleMessage again.
 */
package com.aldatix.smartvm.license.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Vector;

/**
 *
 * ポーズ機能つきHandler
 *
 *
 */
public abstract class PauseHandler extends Handler {

	/** log */
	private static final String TAG = PauseHandler.class.getName();

	/** ポーズ中 true */
	private boolean paused;

	/** メッセージキュー */
	final Vector<Message> messageQueueBuffer = new Vector<Message>();

	/**
	 *
	 * 再開
	 *
	 */
	public final void resume() {

		Log.d(TAG, "Start resume");

		// The flag is cleared before re-sending, so the re-sent messages are processed rather than
		// buffered again once they are delivered.
		paused = false;

		while (messageQueueBuffer.size() > 0) {
			final Message msg = messageQueueBuffer.elementAt(0);
			messageQueueBuffer.removeElementAt(0);
			sendMessage(msg);
		}
	}

	/**
	 *
	 * 中断
	 *
	 */
	public final void pause() {
		Log.d(TAG, "Start pause");
		paused = true;
	}

	@Override
	public final void handleMessage(Message msg) {

		Log.d(TAG, "Start handleMessage");

		if (paused) {

			Log.d(TAG, "handleMessage: paused");

			if (storeMessage(msg)) {
				// A copy is stored because the Looper recycles the original Message after
				// handleMessage returns.
				Message msgCopy = new Message();
				msgCopy.copyFrom(msg);
				messageQueueBuffer.add(msgCopy);
			}

		} else {

			Log.d(TAG, "handleMessage: not puased");

			processMessage(msg);
		}
	}

	/**
	 *
	 * メッセージ処理
	 *
	 * @param msg
	 */
	protected abstract void processMessage(Message msg);

	/**
	 *
	 * メッセージ保留
	 *
	 * @param msg
	 * @return trueの場合、再開まで保留キューに保存する
	 */
	protected abstract boolean storeMessage(Message msg);
}
