/*
 * Records a greeting through GreetingRecordView and uploads the resulting WAV file to the server
 * with a Retrofit/RxJava call. After the views are bound, the fragment registers itself as the
 * view's listener. onFinishRecording stores the file and starts the upload, and the response
 * decides whether the hosting activity finishes with RESULT_OK or an error dialog is shown. The
 * dialog's OK button re-enters the same upload with the stored file, so uploadFile must be set
 * before any retry. Pending requests are held in one CompositeSubscription, which is released when
 * the view is destroyed.
 */
package com.aldatix.smartvm.license.fragment;

import android.app.Activity;
import android.util.Log;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.rest.UploadGreetingApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.UploadGreetingResponseModel;
import com.aldatix.smartvm.license.view.GreetingRecordView;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import retrofit.RestAdapter;
import retrofit.mime.TypedFile;

import roboguice.fragment.RoboFragment;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 録音fragmentクラス
 */
@EFragment(R.layout.fragment_greeting_record)
public class GreetingRecordFragment extends RoboFragment implements GreetingRecordView.RecordListener, ErrorDialogFragment.OnClickListener {
    private static final String TAG = GreetingRecordFragment.class.getName();
    /** 録音を表示するview */
    @ViewById(R.id.viewRecord)
    GreetingRecordView recordView;

    @ViewById(R.id.viewSwitcher_greeting_record)
    ViewSwitcher viewSwitcher;

    /** RESTリクエストAdapter */
    @Bean
    AdapterUtil adapterUtil;

    /**
     * Kept across recreation through saved instance state, so a retry from the error dialog still
     * has the recorded file after, for example, a rotation.
     */
    @InstanceState
    File uploadFile;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    @AfterViews
    public void initView(){
        Log.d(TAG, "Start initView");
        recordView.setListener(this);
        // Sets the result to cancelled by default, so leaving the screen by any path other than a
        // successful upload reports RESULT_CANCELED to the caller.
        getActivity().setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onFinishRecording(File recordFile){
        Log.d(TAG,"Start onFinishRecording");
        uploadFile = recordFile;
        uploadRecordingFile(uploadFile);
    }

    private void uploadRecordingFile(File recordFile) {
        Log.d(TAG, "Start uploadRecordingFile");
        // Flips the switcher forward while the request runs; onCompleted and onError flip it back,
        // while the success path in onNext finishes the activity instead.
        viewSwitcher.showNext();
        TypedFile typedUploadFile = new TypedFile("audio/x-wav", recordFile);
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API upload greeting ===");
        // The request runs on a new thread and its callbacks arrive on the main thread, which they
        // need because they touch views and the activity.
        subscriptions.add(adapter.create(UploadGreetingApi.class)
                .uploadGreeting(typedUploadFile).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadGreetingResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                        viewSwitcher.showPrevious();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG,"onError: failed upload greeting", e);
                        viewSwitcher.showPrevious();
                        showErrDialog();
                    }

                    @Override
                    public void onNext(UploadGreetingResponseModel uploadGreetingResponseModel) {
                        Log.d(TAG,"Start onNext");

                        // Only an exact, case-sensitive "OK" counts as success; any other result
                        // code shows the retry dialog, just as a transport error does.
                        if (uploadGreetingResponseModel.resultCode.equals( "OK")) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }else {
                            showErrDialog();
                        }
                    }
                }
        ));
    }

    private void showErrDialog() {
        Log.d(TAG,"Start showErrDialog");
        ErrorDialogFragment dialog = ErrorDialogFragment_.builder().
                errMessage(getString(R.string.text_record_upload_error)).build();
        // Targeting this fragment lets the dialog's button clicks reach onOkClicked and
        // onCancelClicked here.
        dialog.setTargetFragment(GreetingRecordFragment.this, 0);
        dialog.show(getFragmentManager(), "recordUpload");
    }

    @Override
    public void onCancelClicked(String kind, String tag) {
        Log.d(TAG,"Start onCancelClicked");
    }

    @Override
    public void onOkClicked(String kind, String tag) {
        Log.d(TAG,"Start onOkClicked");
        // Only the upload dialog's tag triggers a retry, which resends the file kept in
        // uploadFile.
        if (tag.equals("recordUpload")) {
            uploadRecordingFile(uploadFile);
        }
    }


    /**
     * View破棄時コールバックメソッド
     */
    @Override
    public void onDestroyView() {
        // Cancels any in-flight upload so its callbacks don't touch views or the activity after
        // the view is gone.
        subscriptions.unsubscribe();
        super.onDestroyView();
    }
}
