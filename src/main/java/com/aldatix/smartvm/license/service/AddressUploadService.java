package com.aldatix.smartvm.license.service;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.AddressUploadApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.AddressUploadResponseModel;
import com.aldatix.smartvmcommonlib.logic.ContactsLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RestAdapter;
import retrofit.mime.TypedFile;

import roboguice.service.RoboService;

import rx.Observable;
import rx.Observer;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * アドレス帳（電話番号のある連絡先）をサーバにアップロードするサービス.
 * <p>
 * 連絡先の一覧をJSONファイルにしてアップロードする。前回アップロードした一覧とハッシュ値が
 * 同じ場合（prefs last_addresslist_hash）はアップロードしない。
 * </p>
 */
@EService
public class AddressUploadService extends RoboService {
    private static final String TAG = AddressUploadService.class.getName();

    /** アップロードファイルの置き場所（キャッシュディレクトリ内） */
    private static final String UPLOAD_DIR = "address";
    /** アップロードファイル名 */
    private static final String UPLOAD_FILE_NAME = "addresslist.json";
    /** アップロードファイルのMIMEタイプ */
    private static final String UPLOAD_MIME_TYPE = "application/json";
    /** 文字コード */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** アップロードは1件ずつ行う（続けて要求された場合、後の要求はハッシュ値で省略される） */
    private static ExecutorService serviceSingleExec = Executors.newSingleThreadExecutor();

    @Inject
    ContactsLogic contactsLogic;

    @Pref
    AppPrefs_ preferences;

    @Bean
    AdapterUtil adapterUtil;

    private CompositeSubscription subscriptions = new CompositeSubscription();


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "Start onDestroy");
        subscriptions.unsubscribe();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.d(TAG, "Start onStartCommand");

        subscriptions.add(
            uploadAddressObservable()
                .subscribeOn(Schedulers.from(serviceSingleExec))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                        stopSelf(startId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Start onError: address upload", e);
                        stopSelf(startId);
                    }

                    @Override
                    public void onNext(Boolean uploaded) {
                        Log.d(TAG, String.format("address list uploaded: %s", String.valueOf(uploaded)));
                    }
                }));

        Log.d(TAG, "End onStartCommand");
        return START_NOT_STICKY;
    }


    /**
     * アドレス帳をアップロードするObservableを作成する.
     * @return アップロードした場合 true、変更がなく省略した場合 false
     */
    private Observable<Boolean> uploadAddressObservable() {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                String addressList = createAddressList();
                final String hash = getHash(addressList);
                if (hash.equals(preferences.last_addresslist_hash().get())) {
                    Log.d(TAG, "address list is not changed");
                    return Observable.just(false);
                }

                final File uploadFile;
                try {
                    uploadFile = writeUploadFile(addressList);
                } catch (IOException e) {
                    return Observable.error(e);
                }

                RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API addressupload===");
                return adapter.create(AddressUploadApi.class)
                        .addressUpload(new TypedFile(UPLOAD_MIME_TYPE, uploadFile))
                        .map(new Func1<AddressUploadResponseModel, Boolean>() {
                            @Override
                            public Boolean call(AddressUploadResponseModel responseModel) {
                                uploadFile.delete();
                                if (!AddressUploadResponseModel.RESULT_CODE_OK.equals(responseModel.resultCode)) {
                                    throw OnErrorThrowable.from(OnErrorThrowable.addValueAsLastCause(
                                            new ConnectException(String.format("API result code is %s",
                                                    responseModel.resultCode)), responseModel));
                                }
                                // アップロードした一覧のハッシュ値を保存
                                preferences.last_addresslist_hash().put(hash);
                                return true;
                            }
                        });
            }
        });
    }


    /**
     * アップロードする連絡先一覧（JSON）を作成する.
     * @return 連絡先一覧のJSON文字列
     */
    private String createAddressList() {
        ArrayList<ContactsLogic.ContactsDataForUpload> addressList = new ArrayList<>();
        for (String lookupKey : contactsLogic.getContactsLookupKeyForUpload()) {
            addressList.addAll(contactsLogic.getContactsDataForUpload(lookupKey));
        }
        Log.d(TAG, String.format("address count: %d", addressList.size()));
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        return gson.toJson(addressList);
    }


    /**
     * 連絡先一覧をアップロードファイルに書き出す.
     * @param addressList 連絡先一覧のJSON文字列
     * @return アップロードファイル
     * @throws IOException 書き込みエラー
     */
    private File writeUploadFile(String addressList) throws IOException {
        File dir = new File(getCacheDir(), UPLOAD_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, UPLOAD_FILE_NAME);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(addressList.getBytes(UTF8));
        } finally {
            out.close();
        }
        return file;
    }


    /**
     * 連絡先一覧のハッシュ値（SHA-256の16進文字列）を取得する.
     * @param addressList 連絡先一覧のJSON文字列
     * @return ハッシュ値
     */
    private static String getHash(String addressList) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(addressList.getBytes(UTF8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
