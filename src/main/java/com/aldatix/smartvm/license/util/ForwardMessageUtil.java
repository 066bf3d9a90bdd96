package com.aldatix.smartvm.license.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.aldatix.smartvm.license.R;

import java.io.File;

/**
 * メッセージ転送（他のアプリへの共有）ユーティリティ.
 * <p>
 * メッセージの文字起こしを本文に、音声ファイルがあれば添付して、共有先のアプリを選ばせる。
 * 音声ファイルは FileProvider（authority: パッケージ名 + ".fileprovider"）のURIで渡す。
 * </p>
 */
public class ForwardMessageUtil {

    /** ログ出力用タグ */
    private static final String TAG = ForwardMessageUtil.class.getName();

    /** FileProviderのauthorityの接尾辞 */
    private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    /** 音声ファイルのMIMEタイプ（拡張子から判定できない場合） */
    private static final String DEFAULT_AUDIO_MIME_TYPE = "audio/*";

    /** テキストのMIMEタイプ */
    private static final String TEXT_MIME_TYPE = "text/plain";

    /**
     * メッセージを転送する.
     *
     * @param context     コンテキスト
     * @param displayName 発信者の表示名
     * @param message     メッセージ本文
     * @param voiceFile   音声ファイル（無い場合は null）
     * @return 転送できるアプリがあり、選択画面を表示した場合 true
     */
    public static boolean forwardMessage(Context context, String displayName, String message, File voiceFile) {
        Log.d(TAG, "Start forwardMessage");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.text_forward_message_subject,
                (displayName == null) ? "" : displayName));
        intent.putExtra(Intent.EXTRA_TEXT, (message == null) ? "" : message);

        if (voiceFile != null && voiceFile.exists()) {
            Uri voiceUri;
            try {
                voiceUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, voiceFile);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "forwardMessage: voice file can not be shared", e);
                return false;
            }
            intent.setType(getAudioMimeType(voiceFile));
            intent.putExtra(Intent.EXTRA_STREAM, voiceUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType(TEXT_MIME_TYPE);
        }

        if (!IntentCheckUtil.isImplicitIntet(context, intent)) {
            Log.d(TAG, "forwardMessage: no application");
            return false;
        }

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.text_forward_message_chooser));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        return true;
    }

    /**
     * 音声ファイルのMIMEタイプを取得する.
     *
     * @param voiceFile 音声ファイル
     * @return MIMEタイプ
     */
    private static String getAudioMimeType(File voiceFile) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(voiceFile).toString());
        String mimeType = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return TextUtils.isEmpty(mimeType) ? DEFAULT_AUDIO_MIME_TYPE : mimeType;
    }
}
