/*
 * Resolves, checks and downloads the cached audio file for a message. Each file lives under the
 * external cache at message/<messageId>/<name>_<time>.mp3, and getVoiceFile is the single place
 * that builds that path, so the existence check, the local lookup and the download all agree on
 * it. A download first streams the body into a temporary file under the external cache's download
 * directory. It renames that file into the cache path only after the whole body has been written.
 * downloadFileFromApiObservable retries through the messageget API when the direct URL fails, and
 * getVoiceFileFunc picks between the cached file, no file and that download.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.rest.MessageGetApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.MessageGetResponseModel;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.RestAdapter;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * ボイス用 汎用関数クラス.
 */
@EBean
public class VoiceUtil {

    /** タグ */
    private static final String TAG = VoiceUtil.class.getName();

    /** コンテキスト */
    @RootContext
    Context context;

    /** アダプタ汎用関数群へのアクセス */
    @Bean
    AdapterUtil adapterUtil;

    /**
     * ボイス保持用キャッシュディレクトリ取得.
     * @return ボイス保持用キャッシュディレクトリ
     */
    private File getVoiceCacheDir() {
        Log.d(TAG, "Start getVoiceCacheDir");
        // ボイス保持用ディレクトリ
        final File cacheDir = context.getExternalCacheDir();
        final File voiceCacheDir = new File(cacheDir, "message");
        if (!voiceCacheDir.exists()) {
            voiceCacheDir.mkdirs();
        }
        return voiceCacheDir;
    }

    /**
     * 音声ファイル取得.
     * キャッシュとしてボイスディレクトリ以下に保存される.<br>
     * { &lt;ボイス保持用キャッシュディレクトリ&gt; /<br>
     *     &nbsp;&nbsp;&nbsp;{&lt;メッセージID&gt; /<br>
     *         &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;{&lt;表示名&gt;_&lt;メッセージ受信日時&gt;.mp3 } } }
     * @param messageId メッセージID
     * @param displayName 表示名
     * @param receiveTime メッセージ受信日時
     * @return 音声ファイル
     */
    public File getVoiceFile(
            final long messageId, final String displayName, final String receiveTime) {
        Log.d(TAG, "Start getVoiceFile");
        // Calling this has side effects: it creates directories and may delete a file, so even
        // isExistsVoiceFile can change the cache.
        final File cacheDir = getVoiceCacheDir();

        // メッセージID毎に領域を分ける
        final File voiceDir = new File(cacheDir, Long.toString(messageId));
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }

        // Both parts are cleaned so that neither can add a directory level; for example,
        // displayName "A/B" and receiveTime "t1" give the file name "A_B_t1.mp3".
        final String namePart = toFileNamePart(displayName);
        final String timePart = toFileNamePart(receiveTime);
        final String filename = String.format("%s_%s.mp3", namePart, timePart);
        final File voiceFile = new File(voiceDir, filename);

        // Matches files in the same message directory that have the same receive time but a
        // different name prefix, meaning the same message cached under an older display name. With
        // the example above, "Old_t1.mp3" matches because it ends with "_t1.mp3" and does not
        // start with "A_B", while "A_B_t1.mp3" itself does not match.
        final FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                return name.endsWith(String.format("_%s.mp3", timePart)) && !name.startsWith(namePart);
            }
        };
        final File delFiles[] = voiceDir.listFiles(filter);
        // 受信日時が同じで表示名のみ異なるファイルは削除
        if (delFiles != null && delFiles.length > 0) {
            // Only the first match in listFiles order is removed per call; listFiles returns null
            // when the directory cannot be listed, hence the null check.
            delFiles[0].delete();
        }
        // The returned File may not exist yet; callers check exists() or download into this path.
        return voiceFile;
    }

    /**
     * ファイル名の一部として使用する文字列を取得.
     * パス区切り文字を置き換える.
     * @param value 元の文字列
     * @return ファイル名に使用する文字列
     */
    private static String toFileNamePart(final String value) {
        // Null passes through unchanged instead of throwing.
        if (value == null) {
            return null;
        }
        // Covers both slash styles as well as the platform separator, so the result stays a single
        // path component.
        return value.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }

    /**
     * ダウンロードファイル取得.
     * ダウンロードしたファイルの保存先をダウンロードディレクトリに作成.
     * @param messageId メッセージID
     * @return ファイル
     * @throws IOException 一時ファイル作成ができない場合
     */
    private File getDownloadFile(final long messageId) throws IOException {
        Log.d(TAG, "Start getDownloadFile");
        final File cacheDir = context.getExternalCacheDir();
        final File downloadDir = new File(cacheDir, "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // createTempFile needs a prefix of at least three characters, and "<id>_<millis>" always
        // meets that since the shortest is "0_0". The null suffix makes the name end in ".tmp".
        // The timestamp plus the unique part that createTempFile adds keep concurrent downloads of
        // the same message apart.
        final File downloadFile = File.createTempFile(
                String.format("%d_%d", messageId, System.currentTimeMillis()), null, downloadDir);
        return downloadFile;
    }

    /**
     * キャッシュとして保存されているボイスファイルの存在チェック.
     * @param messageId メッセージID
     * @param displayName 表示名
     * @param receiveTime メッセージ受信日時
     * @return ファイルの存在フラグ (true: 存在する、false: 存在しない)
     */
    public boolean isExistsVoiceFile(
            final long messageId, final String displayName, final String receiveTime) {
        Log.d(TAG, "Start isExistsVoiceFile");
        // Goes through getVoiceFile, so this check can also delete a copy of the same message that
        // was saved under another display name.
        final File voiceFile = getVoiceFile(messageId, displayName, receiveTime);
        return voiceFile.exists();
    }

    /**
     * ボイスファイルのURL期限切れチェック.
     * @param voiceUrl ボイスファイルURL
     * @return 期限内: true, 期限切れ: false
     */
    public boolean checkVoiceUrlValid(final String voiceUrl) {
        Log.d(TAG, "Start checkVoiceUrlValid");
        boolean valid = false;
        // Two URL styles are recognised: a plain Expires parameter, which is checked first, and
        // the X-Amz-Date plus X-Amz-Expires pair. A URL with neither, or with only one half of the
        // pair, counts as expired and returns false.
        final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(voiceUrl);
        final String expiresValue = sanitizer.getValue("Expires");
        if (!TextUtils.isEmpty(expiresValue)) {
            // A non-numeric Expires value makes Long.valueOf throw NumberFormatException out of
            // this method.
            valid = checkExpires(expiresValue);
        } else {
            final String dateValue = sanitizer.getValue("X-Amz-Date");
            final String expiresXValue = sanitizer.getValue("X-Amz-Expires");
            if (!TextUtils.isEmpty(dateValue) && !TextUtils.isEmpty(expiresXValue)) {
                valid = checkXAmzExpires(dateValue, expiresXValue);
            }
        }
        Log.d(TAG, String.format("Check result: %s", Boolean.toString(valid)));
        return valid;
    }

    /**
     * Expiresによる有効期限チェック.
     * 引数のミリ秒とシステム現在時刻のミリ秒と比較する為、秒→ミリ秒
     * @param expiresValue 有効期限(秒)
     * @return 有効期限内: true, 期限切れ: false
     */
    private boolean checkExpires(final String expiresValue) {
        boolean valid = false;
        // The value is in seconds; for example, "2000" becomes 2,000,000 ms, which is then
        // compared with the device clock.
        final long expiresMineSec = Long.valueOf(expiresValue) * 1000;
        final long currentMineSec = System.currentTimeMillis();
        // The comparison is strict, so a URL that expires exactly at the current millisecond is
        // already invalid.
        if (expiresMineSec > currentMineSec) {
            valid = true;
        }
        return valid;
    }

    /**
     * X-Amz-Expiresによる有効期限チェック.
     * 引数のミリ秒とシステム現在時刻のミリ秒と比較する為、秒→ミリ秒
     * @param amzDateValue X-Amz-Dateの値
     * @param amzExpiresValue X-Amz-Expiresの値(秒)
     * @return 有効期限内: true, 期限切れ: false
     */
    private boolean checkXAmzExpires(
            final String amzDateValue, final String amzExpiresValue) {
        boolean valid = false;
        // DateUtils turns the X-Amz-Date text into milliseconds, which is the start of the
        // validity window.
        final long timeOfMs = DateUtils.getMilliSecondByString(amzDateValue);
        // サーバ側のX-Amz-Date(UTC時刻)とamzExpiresValue(秒)からタイムアウトミリ秒を算出
        final long expiresUtcMineSec = timeOfMs + Long.valueOf(amzExpiresValue) * 1000;
        // システム現在時刻は対象(Device)の為現在時刻
        final long currentMineSec = System.currentTimeMillis();
        // Example: a start of 10,000,000 ms with X-Amz-Expires "3600" gives 13,600,000 ms, and the
        // URL stays valid while the device clock reads less than that, so a skewed device clock
        // shifts the result.
        if (expiresUtcMineSec > currentMineSec) {
            valid = true;
        }
        return valid;
    }

    /**
     * ファイルダウンロード.
     * ダウンロードの正常時にボイスファイルディレクトリに移動.
     * @param messageId メッセージID
     * @param voiceUrl ボイス音声ファイルURL
     * @param displayName 表示名
     * @param receiveTime メッセージ受信日時
     * @return マルチメディアファイル
     * @throws IOException I/O系の例外
     * @throws IllegalArgumentException 引数が不正
     * @throws IllegalStateException 一時ファイルがダウンロードできない場合
     */
    private File downloadFile(final long messageId, final String voiceUrl,
            final String displayName, final String receiveTime)
            throws IOException, IllegalArgumentException, IllegalStateException {
        Log.d(TAG, "Start downloadFile");
        // A cached file skips the network entirely; voiceUrl is not even read in that case.
        File resultFile = getVoiceFile(messageId, displayName, receiveTime);
        if (resultFile.exists()) {
            Log.d(TAG, "Voice file is exists");
        } else {
            File downloadFile = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                downloadFile = getDownloadFile(messageId);
                final Request request = new Request.Builder()
                        .url(voiceUrl)
                        .build();
                final OkHttpClient client = OkHttpUtil.getOkHttpClient();
                // execute() is synchronous, so the calling thread is blocked for the whole request
                // and copy.
                final Response response = client.newCall(request).execute();
                // A non-2xx response closes the body to release the connection and removes the
                // empty temporary file before failing. The IOException is what lets the API
                // fallback in downloadFileFromApiObservable take over.
                if (!response.isSuccessful()) {
                    response.body().close();
                    downloadFile.delete();
                    throw new IOException(
                            String.format("messageId: %d Download voice file response error: %s",
                                    messageId, response.message()));
                }
                in = response.body().byteStream();
                // The length is only logged; OkHttp reports -1 when it is unknown, and the copy
                // loop does not depend on it.
                final long total = response.body().contentLength();
                Log.d(TAG, String.format("Voice file size: %d bytes", total));
                out = new FileOutputStream(downloadFile);
                final byte buf[] = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks until end of stream; len can be smaller than the buffer,
                // so only buf[0..len) is written.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                // The streams are closed before the rename so that all bytes are written by the
                // time the file appears under its cache name.
                out.close();
                in.close();
                // The check is repeated because another download of the same message may have
                // produced the file in the meantime, and then the existing copy wins. renameTo's
                // result is not checked here; success is judged later by exists().
                if (!resultFile.exists()) {
                    downloadFile.renameTo(resultFile);
                }
            } finally {
                // After a successful rename the temporary path no longer exists, so this delete
                // only removes a temp file left by an exception or by a rename that did not
                // happen.
                if (downloadFile != null) {
                    downloadFile.delete();
                }
                // Covers the exception path, where the streams were not yet closed; close failures
                // are only logged so they never replace the exception already in flight.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "downloadFileObservable: close inputstream error", e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "downloadFileObservable: close outputstream error", e);
                    }
                }
            }
            // A null result means the file could not be put in place; it is returned rather than
            // thrown.
            if (!resultFile.exists()) {
                resultFile = null;
            }
        }
        return resultFile;
    }

    /**
     * ファイルダウンロード Observable.
     * @param messageId メッセージID
     * @param voiceUrl ボイス音声ファイルURL
     * @param displayName 表示名
     * @param receiveTime メッセージ受信日時
     * @return マルチメディアファイル
     */
    private Observable<File> downloadFileObservable(
            final long messageId, final String voiceUrl,
            final String displayName, final String receiveTime) {
        Log.d(TAG, "Start downloadFileObservable");
        Observable<File> observable;
        try {
            // downloadFile runs right here, when this method is called, not on subscription. Any
            // exception, including IllegalArgumentException for a URL OkHttp rejects, becomes an
            // error Observable instead of escaping, and a null result is emitted as a null item.
            observable = Observable.just(downloadFile(messageId, voiceUrl, displayName, receiveTime));
        } catch (Exception e) {
            observable = Observable.error(OnErrorThrowable.from(e));
        }
        return observable;
    }

    /**
     * API 経由のファイルダウンロード Observable.
     * URLからのダウンロードが不可の場合に、
     * messageget APIでURL取得を行った後にダウンロードを行う.
     * @param messageId メッセージID
     * @param voiceUrl ボイス音声ファイルURL
     * @param displayName 表示名
     * @param receiveTime メッセージ受信日時
     * @return マルチメディアファイル
     */
    public Observable<File> downloadFileFromApiObservable(
            final long messageId, final String voiceUrl,
            final String displayName, final String receiveTime) {
        Log.d(TAG, "Start downloadFileFromApiObservable");
        // defer postpones the first blocking download attempt until subscription, so the work runs
        // on the subscriber's scheduler and each subscription starts over.
        return Observable.defer(new Func0<Observable<File>>() {
            @Override
            public Observable<File> call() {
                return downloadFileObservable(messageId, voiceUrl, displayName, receiveTime)
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends File>>() {
                            @Override
                            public Observable<? extends File> call(final Throwable throwable) {
                                // messageget APIコール
                                Log.d(TAG, "Download by messageget API", throwable);
                                final RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API messageget===");
                                // getMessage emits the message record. Transport or HTTP errors
                                // from it become a ConnectException whose text
                                // ApiObservableErrorUtil builds from the error and the
                                // forward-message error string.
                                return adapter.create(MessageGetApi.class)
                                        .getMessage(messageId)
                                        .onErrorResumeNext(
                                                new Func1<Throwable, Observable<MessageGetResponseModel>>() {
                                                    @Override
                                                    public Observable<MessageGetResponseModel> call(final Throwable e) {
                                                        final String message = ApiObservableErrorUtil.getRetrofitErrorMessage(
                                                                context,
                                                                e,
                                                                R.string.text_timeline_forward_message_error);
                                                        // addValueAsLastCause returns the ConnectException
                                                        // with a null value attached as its last cause,
                                                        // because no response exists at this point.
                                                        return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                                                new ConnectException(message), null));
                                                    }
                                                })
                                        .flatMap(new Func1<MessageGetResponseModel, Observable<File>>() {
                                            @Override
                                            public Observable<File> call(final MessageGetResponseModel messageGetResponseModel) {
                                                Observable<File> observable;
                                                // Only a resultCode of exactly "OK" counts as
                                                // success, and the retry uses the voice URL from the
                                                // response instead of the original one.
                                                if (messageGetResponseModel.resultCode.equals("OK")) {
                                                    // A second failure is not retried again; it is
                                                    // reported under the fixed code "ERROR_DOWNLOAD".
                                                    observable = downloadFileObservable(
                                                            messageId, messageGetResponseModel.message.voiceUrl, displayName, receiveTime).onErrorResumeNext(
                                                            new Func1<Throwable, Observable<File>>() {
                                                                @Override
                                                                public Observable<File> call(final Throwable e) {
                                                                    final String message = ApiObservableErrorUtil.getApiErrorMessage(
                                                                            context, "ERROR_DOWNLOAD",
                                                                            R.string.text_timeline_forward_message_error);
                                                                    return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                                                            new ConnectException(message), null));
                                                                }
                                                            });
                                                } else {
                                                    // Any other result code is turned into a user
                                                    // message, and the whole response model is attached
                                                    // to the ConnectException as its last cause.
                                                    final String message = ApiObservableErrorUtil.getApiErrorMessage(
                                                            context, messageGetResponseModel.resultCode,
                                                            R.string.text_timeline_forward_message_error);
                                                    observable = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                                            new ConnectException(message), messageGetResponseModel));
                                                }
                                                return observable;
                                            }
                                        });
                            }
                        });
            }
        });
    }

    /**
     * ボイスファイル取得 func.
     * ローカルにボイスファイルが存在すればそれを、存在しなければダウンロードしたものを返す.
     * @param messageId メッセージID
     * @param displayName 表示名
     * @param receiveTime メッセージ受信日時
     * @param voiceUrl ボイス音声ファイルURL
     * @return マルチメディアファイル
     */
    public Func1<Boolean, Observable<File>> getVoiceFileFunc(
            final long messageId, final String displayName, final String receiveTime,
            final String voiceUrl) {
        Log.d(TAG, "Start getVoiceFileFunc");
        // The Boolean input is meant to be the result of isExistsVoiceFile for the same message.
        // The three branches give the cached file, a null item, or the download chain.
        return new Func1<Boolean, Observable<File>>() {
            @Override
            public Observable<File> call(final Boolean isExistsVoiceFile) {
                Observable<File> observable;
                if (isExistsVoiceFile) {
                    Log.d(TAG, "Voice file is exists");
                    // Rebuilds the same path, which also reruns the cleanup of copies saved under
                    // another name.
                    final File voiceFile = getVoiceFile(messageId, displayName, receiveTime);
                    observable = Observable.just(voiceFile);
                } else if (TextUtils.isEmpty(voiceUrl)) {
                    // ボイスURLがない場合は着信のみ
                    Log.d(TAG, "only an arrival");
                    // A null item, not an error, so subscribers must handle a null File for
                    // messages without audio.
                    observable = Observable.just(null);
                } else {
                    Log.d(TAG, "Get voice file url");
                    // API 経由のファイルダウンロード
                    observable = downloadFileFromApiObservable(messageId, voiceUrl, displayName, receiveTime);
                }
                return observable;
            }
        };
    }
}
