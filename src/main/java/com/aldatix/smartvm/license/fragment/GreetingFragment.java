/*
 * Shows the account's greeting messages in a swipeable list and lets the user play, select,
 * rename, delete and record them. initView starts a file-delete service, wires the RecyclerView
 * and loads the list; pull-to-refresh and a successful recording reload it. Row actions arrive
 * through GreetingListener and become GreetingUtil calls. Each call's result is observed on the
 * main thread and updates the adapter, and all calls share one CompositeSubscription that is
 * cancelled in onDestroyView. The player is started in onResume and stopped in onPause, and
 * PlaybackListener begins playback once the player reports it is prepared.
 */
package com.aldatix.smartvm.license.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.daimajia.swipe.SwipeLayout;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.GreetingRecordActivity_;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.greeting.GreetingAdapter;
import com.aldatix.smartvm.license.greeting.GreetingItemDataModel;
import com.aldatix.smartvm.license.greeting.GreetingUtil;
import com.aldatix.smartvm.license.model.GreetingDataModel;
import com.aldatix.smartvm.license.player.GreetingPlayback;
import com.aldatix.smartvm.license.player.Playback;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.DeleteGreetingResponseModel;
import com.aldatix.smartvm.license.rest.response.GreetingNameResponseModel;
import com.aldatix.smartvm.license.rest.response.GreetingResponseModel;
import com.aldatix.smartvm.license.rest.response.GreetingSelectionResponseModel;
import com.aldatix.smartvm.license.service.GreetingFileDeleteIntentService_;
import com.aldatix.smartvm.license.timeline.DividerItemDecoration;
import com.aldatix.smartvm.license.util.ApiErrorException;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.util.VoiceUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import roboguice.fragment.RoboFragment;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * あいさつメッセージ一覧フラグメント
 */
@EFragment(R.layout.fragment_greeting)
@RuntimePermissions
public class GreetingFragment extends RoboFragment implements ErrorDialogFragment.OnClickListener{

    private static final String TAG = GreetingFragment.class.getName();

    // 録音する画面を呼び出す時のリクエストコード
    private static final int GREETING_RECORD_REQUEST_CODE = 57936;

    @Bean
    GreetingUtil greetingUtil;

    @Bean
    GreetingAdapter greetingAdapter;

    @ViewById(R.id.swipe_refresh_greeting)
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.viewSwitcher_greeting)
    ViewSwitcher viewSwitcher;

    @ViewById(R.id.recyclerView_greeting)
    RecyclerView greetingListView;

    @ViewById(R.id.button_greeting_add)
    Button btnGreetingAdd;

    @Bean
    AdapterUtil adapterUtil;

    @Bean
    VoiceUtil voiceUtil;

    @Bean
    GoogleAnalyticsUtil gaUtil;

    /**
     * Static, so every instance of this fragment shares it: delete requests from any instance
     * queue one after another on a single background thread, in the order they were made.
     */
    private static ExecutorService deleteSingleExec = Executors.newSingleThreadExecutor();
    /**
     * Static single-thread executor for rename requests, so renames run one at a time in
     * submission order across all fragment instances.
     */
    private static ExecutorService nameSingleExec = Executors.newSingleThreadExecutor();

    /**
     * Holds every API subscription so onDestroyView can cancel them together; once unsubscribed, a
     * CompositeSubscription immediately unsubscribes anything added to it afterwards.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Created on the first onResume and reused afterwards; until then it is null, and setPlay
     * dereferences it without a check.
     */
    private GreetingPlayback mLocalPlayback = null;

    /**
     * Maps a greeting id, as the decimal string of the long id (15 becomes "15"), to the swipe row
     * its delete was started from. An entry is written when the delete menu is tapped and read
     * when the delete API answers; a repeated delete of the same id replaces the earlier row.
     */
    HashMap<String, SwipeLayout> deleteItemMap = new HashMap<>();

    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        // Cancels pending API calls before the views go away, so no observer later touches a
        // destroyed SwipeRefreshLayout, ViewSwitcher or list.
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Runs after AndroidAnnotations has injected the views and beans. The RecyclerView and its
     * adapter must be set up before greetingsByApi fills the adapter, and the refresh listener is
     * attached before the first load starts.
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        //Intentサービス起動して音声ファイルを削除
        GreetingFileDeleteIntentService_.intent(getContext()).start();

        //RecyclerViewセット
        setRecyclerView();

        //プルトゥリフレッシュ
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "Start onRefresh");
                sendButtonEvenForGa(getString(R.string.text_ga_button_pull_to_refresh));

                // Stops playback and closes any swiped-open row before the list is cleared and
                // reloaded, so no row is left playing or open over data that is being replaced.
                stopPlayer(true);
                greetingAdapter.closeAllItems();
                greetingsByApi();
            }
        });

        //あいさつメッセージAPI一覧実行
        greetingsByApi();

    }

    private void setRecyclerView() {
        Log.d(TAG, "Start setRecyclerView");

        // The listener is given to the adapter before the adapter is attached, so rows bound from
        // the first load already report taps to this fragment.
        greetingAdapter.setListener(new GreetingListener());
        greetingListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells RecyclerView that adapter changes never resize the list view itself, which lets it
        // skip a relayout on each insert or removal.
        greetingListView.setHasFixedSize(true);
        greetingListView.addItemDecoration(new DividerItemDecoration(getContext()));
        greetingListView.setAdapter(greetingAdapter);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "Start onResume");
        super.onResume();
        // stopPlayer releases the player without nulling the field, so this reuses the same
        // GreetingPlayback, calls start again and attaches a fresh listener.
        startPlayer();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "Start onPause");
        super.onPause();
        // Stopping on pause releases the player and hides every row spinner, so no audio keeps
        // playing while the screen is not visible.
        stopPlayer(true);
    }

    @Click(R.id.button_greeting_add)
    public void onClickedAdd() {
        Log.d(TAG, "Start onClickedAdd");
        // The dispatcher calls startRecording at once when RECORD_AUDIO is already held; otherwise
        // it asks for the permission and later calls startRecording or deniedRecording.
        GreetingFragmentPermissionsDispatcher.startRecordingWithCheck(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Start onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the recording screen opened with this request code returns RESULT_OK;
        // a cancelled recording or any other request leaves the list as it is.
        if (requestCode == GREETING_RECORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            greetingsByApi();
        }
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void startRecording() {
        Log.d(TAG, "Start startRecording");

        // The result returns through onActivityResult with GREETING_RECORD_REQUEST_CODE, which
        // triggers a list reload on success.
        GreetingRecordActivity_.intent(this).startForResult(GREETING_RECORD_REQUEST_CODE);
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void deniedRecording() {
        Log.d(TAG, "Start deniedRecording");
        // The only response to a refused microphone permission is a snackbar; the recording screen
        // is not opened.
        showSnackbar(getString(R.string.text_permission_record_denied));
    }
    /**
     * Addボタンレイアウトの表示
     * @param visibility
     */
    private void setAddLayoutVisibility(int visibility) {
        btnGreetingAdd.setVisibility(visibility);
    }

    /**
     * あいさつメッセージAPI一覧実行
     */
    private void greetingsByApi() {
        // Shows the refresh spinner, flips the ViewSwitcher to its next child and empties the
        // adapter, then loads the list on a new thread. Both onNext and onError set the spinner
        // off and call showPrevious to flip back, so every load pairs one showNext with one
        // showPrevious.
        Log.d(TAG, "Start greetingsByApi");

        swipeRefreshLayout.setRefreshing(true);
        viewSwitcher.showNext();

        greetingAdapter.clearListData(true);

        // Runs the list request on a new thread and delivers the result on the main thread,
        // because the observer changes views and adapter data directly.
        subscriptions.add(
            greetingUtil.doGreetingsProc()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GreetingDataModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: greetings API", e);
                        swipeRefreshLayout.setRefreshing(false);

                        // On a failed load the Add button is hidden, because the server's addable
                        // flag is unknown.
                        setAddLayoutVisibility(View.GONE);

                        viewSwitcher.showPrevious();
                        String message = e.getMessage();
                        // Connection failures and ApiErrorException show the exception's own
                        // message; any other error shows the generic list-error string. The same
                        // three-way choice is used by every API observer below.
                        if (e instanceof ConnectException) {
                            //通信系エラーの場合
                            showSnackbar(message);
                        } else if (e instanceof ApiErrorException) {
                            showSnackbar(message);
                        } else {
                            showSnackbar(getString(R.string.text_greeting_get_list_error));
                        }
                    }

                    @Override
                    public void onNext(GreetingDataModel greetingDataModel) {
                        Log.d(TAG, "Start onNext");
                        swipeRefreshLayout.setRefreshing(false);
                        viewSwitcher.showPrevious();

                        // The server's addable flag alone decides whether the Add button is shown
                        // after a load.
                        if (!greetingDataModel.addable) {
                            setAddLayoutVisibility(View.GONE);
                        } else {
                            setAddLayoutVisibility(View.VISIBLE);
                        }

                        greetingAdapter.addListData(greetingDataModel.greetingItemList, true);
                    }
                })
        );
    }

    /**
     * 留守番電話削除API実行
     * @param id 留守番電話ID
     */
    private void deleteGreetingByApi(long id) {

        Log.d(TAG, "Start deleteGreetingByApi");
        // Runs on the shared single-thread delete executor, so two quick deletes reach the server
        // one after the other in the order they were confirmed.
        subscriptions.add(
                greetingUtil.doDeleteGreetingProc(id)
                        .subscribeOn(Schedulers.from(deleteSingleExec))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DeleteGreetingResponseModel>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "Start onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "onError: deleteGreeting API", e);

                                String message = e.getMessage();

                                if (e instanceof ConnectException) {
                                    //通信系エラーの場合
                                    showSnackbar(message);
                                } else if (e instanceof ApiErrorException) {
                                    showSnackbar(message);
                                } else {
                                    showSnackbar(getString(R.string.text_greeting_delete_error));
                                }
                            }

                            @Override
                            public void onNext(DeleteGreetingResponseModel responseModel) {
                                Log.d(TAG, "Start onNext: deleteGreeting");

                                // HashMapから削除対象のスワイプレイアウト取得
                                SwipeLayout swipeLayout = deleteItemMap.get(String.valueOf(responseModel.greeting.id));

                                // If no row was stored for this id, the adapter and the Add button
                                // are left unchanged even though the server deleted the greeting.
                                if (swipeLayout != null) {
                                    // データから削除
                                    greetingAdapter.changeDeleteData(Long.parseLong(responseModel.greeting.id), swipeLayout);

                                    //Addレイアウト表示切替
                                    if (greetingAdapter.getItemCount() >= 22) {
                                        setAddLayoutVisibility(View.GONE);
                                    } else {
                                        setAddLayoutVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        })
        );
    }

    /**
     * 留守番電話名称変更API実行
     * @param id 留守番電話ID
     * @param name 名前
     */
    private void greetingNameByApi(long id, String name) {

        Log.d(TAG, "Start greetingNameByApi");
        // Uses the shared single-thread rename executor, so successive renames are applied on the
        // server in the order they were entered.
        subscriptions.add(
                greetingUtil.doGreetingNameProc(id, name)
                        .subscribeOn(Schedulers.from(nameSingleExec))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GreetingNameResponseModel.Greeting>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "Start onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "onError: greetingname API", e);

                                String message = e.getMessage();

                                if (e instanceof ConnectException) {
                                    //通信系エラーの場合
                                    showSnackbar(message);
                                } else if (e instanceof ApiErrorException) {
                                    showSnackbar(message);
                                } else {
                                    showSnackbar(getString(R.string.text_greeting_name_error));
                                }
                            }

                            @Override
                            public void onNext(GreetingNameResponseModel.Greeting response) {
                                Log.d(TAG, "Start onNext");

                                // This is the same adapter object as the greetingAdapter field,
                                // because setRecyclerView attached that field; the local variable
                                // shadows the field.
                                GreetingAdapter greetingAdapter = ((GreetingAdapter)greetingListView.getAdapter());
                                // Applies the name returned by the server rather than the typed
                                // text, looking the row up by the response id parsed as a long.
                                greetingAdapter.changeName(Long.parseLong(response.id), response.name);


                            }
                        })
        );
    }

    /**
     * 留守番電話設定API実行
     * @param id 留守番電話ID
     * @param type 種類
     */
    private void greetingSelectionByApi(long id, String type) {

        Log.d(TAG, "Start greetingSelectionByApi");
        // Selection requests run on a new thread each time, so rapid taps can reach the server in
        // any order.
        subscriptions.add(
                greetingUtil.doGreetingSelectionProc(id, type)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GreetingSelectionResponseModel.Selected>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "Start onCompleted: greetingselection API");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "onError: greetingselection API", e);

                                String message = e.getMessage();

                                if (e instanceof ConnectException) {
                                    //通信系エラーの場合
                                    showSnackbar(message);
                                } else if (e instanceof ApiErrorException) {
                                    showSnackbar(message);
                                } else {
                                    showSnackbar(getString(R.string.text_greeting_select_error));
                                }
                            }

                            @Override
                            public void onNext(GreetingSelectionResponseModel.Selected response) {
                                Log.d(TAG, "Start onNext: greetingselection API");

                                GreetingAdapter greetingAdapter = ((GreetingAdapter)greetingListView.getAdapter());
                                // Marks the greeting the server reports as selected, using the
                                // response id parsed as a long.
                                greetingAdapter.changeSelect(Long.parseLong(response.id));        
                            }
                        })
        );
    }

    /**
     * 留守番電話取得API実行
     * @param id 留守番電話ID
     */
    private void greetingByApi(long id) {

        Log.d(TAG, "Start greetingByApi");
        // Fetches one greeting to get a playable URL. This is used only when playProc finds a
        // custom greeting's stored URL invalid, and on success it hands the fresh URL to setPlay.
        subscriptions.add(
                greetingUtil.doGreetingProc(id)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GreetingResponseModel.Greeting>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "Start onCompleted: greeting API");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "onError: greeting API", e);

                                String message = e.getMessage();

                                if (e instanceof ConnectException) {
                                    //通信系エラーの場合
                                    showSnackbar(message);
                                } else if (e instanceof ApiErrorException) {
                                    showSnackbar(message);
                                } else {
                                    showSnackbar(getString(R.string.text_greeting_get_error));
                                }

                                // playProc already showed a row spinner before this fetch, so it
                                // is hidden here when the fetch fails.
                                greetingAdapter.invisibleAllProgress(true);
                            }

                            @Override
                            public void onNext(GreetingResponseModel.Greeting response) {
                                Log.d(TAG, "Start onNext: greeting API");

                                setPlay(response.url);
                            }
                        })
        );
    }

    @Override
    public void onOkClicked(String kind, String tag) {
        Log.d(TAG, "Start onOkClicked");

        // Routes the confirmation dialog by its tag. "setenabled" reloads the list; "delete"
        // treats kind as the greeting id string set in onClickSwipeMenuDelete (for example "15"
        // becomes 15L). Any other tag does nothing.
        if (tag.equals("setenabled")) {
            //setenabled Case

            greetingsByApi();
        } else if (tag.equals("delete")) {
            //delete Case
            deleteGreetingByApi(Long.parseLong(kind));
        }
    }

    @Override
    public void onCancelClicked(String kind, String tag) {
        Log.d(TAG, "Start onCancelClicked");

        // Cancelling the "setenabled" dialog closes the host activity. Cancelling a delete does
        // nothing, so its deleteItemMap entry stays.
        if (tag.equals("setenabled")) {
            //setenabled Case

            getActivity().finish();
        }
    }

    /**
     * エラーメッセージ SnackBar
     *
     * @param errMessage
     */
    private void showSnackbar(String errMessage) {
        SnackbarUtil.showSnackbar(getView(), errMessage);
    }

    /**
     * エラーメッセージ ＡｌｅｒｔＤｉａｌｏｇＦｒａｇｍｅｎｔ
     */
    private void showErrDialog(String tag, String errMessage, String kind) {
        // The message and kind go into the dialog, and the target fragment lets it report OK or
        // Cancel back through this fragment's OnClickListener methods; tag names the dialog in the
        // fragment manager.
        ErrorDialogFragment dialog = ErrorDialogFragment_.builder().errMessage(errMessage).kind(kind).build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), tag);
    }

    /**
     * 名称変更用入力エリアの表示
     * @param nameText 変更前のテキスト
     * @param id 選択したあいさつメッセージID
     */
    private void showNameInputDialog(String nameText, long id) {
        Log.d(TAG, "Start showNameInputDialog");

        EditText editView = new EditText(getContext());
        editView.setText(nameText);
        // Puts the cursor after the current name so the user can edit from the end.
        editView.setSelection(nameText.length());

        // Limits the name to 64 characters while typing.
        InputFilter[] filters = {new InputFilter.LengthFilter(64)};
        editView.setFilters(filters);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_MailForwardAlertDialog);
        builder.setTitle(R.string.text_greeting_rename_name);
        builder.setView(editView);
        // The cancel button has an empty handler, so it only closes the dialog and sends nothing
        // to the server.
        builder.setNegativeButton(
                R.string.text_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        builder.setPositiveButton(
                R.string.text_greeting_decision,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String inputName = editView.getText().toString();
                        // Empty input shows an error snackbar instead of calling the rename API;
                        // whitespace-only input is not empty here and is sent as it is.
                        if (inputName == null || inputName.length() == 0) {
                            showSnackbar(getString(R.string.text_greeting_empty_error));
                        } else {
                            greetingNameByApi(id, inputName);
                        }
                    }
                });

        AlertDialog alertDialog = builder.create();
        // Touching outside the dialog does not close it; the user must choose one of the two
        // buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    /**
     * 再生処理
     *
     * @param position
     * @param data
     */
    private void playProc(int position, GreetingItemDataModel data) {
        // Shows the spinner on the tapped row, then plays the greeting's URL. Only "custom"
        // greetings (any letter case) get a validity check first; an invalid URL is replaced by
        // fetching the greeting again with greetingByApi, which plays the fresh URL. Other types
        // play their stored URL directly.
        Log.d(TAG, String.format("Start playProc: %s", data.url));

        greetingAdapter.visibleProgress(position, true);

        if (data.type.equalsIgnoreCase("custom")) {
            //ユーザー定義のメッセージの場合のみURLチェック
            boolean res = voiceUtil.checkVoiceUrlValid(data.url);
            if (!res) {
                //無効なURLの場合
                greetingByApi(data.id);
                return;
            }

        }

        setPlay(data.url);
    }

    /**
     * プレイヤーセット
     */
    private void startPlayer() {
        Log.d(TAG, "Start startPlayer");

        // Created once and reused on later resumes; start is called every time, and a new listener
        // is attached after it.
        if (mLocalPlayback == null) {
            mLocalPlayback = new GreetingPlayback(getContext());
        }
        mLocalPlayback.start();
        mLocalPlayback.setPlaybackListener(new PlaybackListener());
    }

    /**
     * プレイヤー終了
     *
     * @param isNotify
     */
    private void stopPlayer(boolean isNotify) {
        Log.d(TAG, "Start stopPlayer");

        // Does nothing before the first onResume has created the player. Otherwise it stops and
        // releases the player and hides every row spinner, passing isNotify through to the
        // adapter.
        if (mLocalPlayback != null) {
            mLocalPlayback.stop();
            mLocalPlayback.releasePlayer();

            greetingAdapter.invisibleAllProgress(isNotify);
        }
    }

    /**
     * 各種プレーヤー処理実行
     * @param url
     */
    private void setPlay(String url) {
        Log.d(TAG, "Start setPlay");

        boolean isSuccess = true;

        // Prepare is attempted even when setup failed, and the player is released only when
        // prepare fails. Either failure hides all spinners. On success the spinner stays on until
        // PlaybackListener.onPrepared hides it and starts playback.
        if (!mLocalPlayback.setupPlayer(url)) {
            isSuccess = false;
        }
        if (!mLocalPlayback.preparePlayer()) {
            isSuccess = false;
            mLocalPlayback.releasePlayer();
        }

        if (!isSuccess) {
            greetingAdapter.invisibleAllProgress(true);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to the dispatcher so a RECORD_AUDIO request ends in
        // startRecording or deniedRecording.
        GreetingFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    //リスナークラス
    private class GreetingListener implements GreetingAdapter.GreetingItemListener {


        @Override
        public void onClickSwipeMenuRename(int position, SwipeLayout layout, GreetingItemDataModel data) {
            Log.d(TAG, "Start onClickSwipeMenuRename");

            // Stops playback before the rename dialog opens; the dialog is filled with the current
            // name and sends the greeting id when confirmed.
            stopPlayer(true);
            sendButtonEvenForGaWithGreetingType(getString(R.string.text_ga_button_greeting_rename), data.type);

            // 名称変更
            showNameInputDialog(data.name, data.id);
        }

        @Override
        public void onClickSwipeMenuDelete(int position, SwipeLayout layout, GreetingItemDataModel data) {
            Log.d(TAG, "Start onClickSwipeMenuDelete");

            // 削除完了時に使うため、スワイプレイアウトをHashMapに格納しておく
            deleteItemMap.put(String.valueOf(data.id), layout);

            stopPlayer(true);
            sendButtonEvenForGaWithGreetingType(getString(R.string.text_ga_button_delete), data.type);

            // The "delete" tag and the id passed as kind come back through onOkClicked, which then
            // calls the delete API.
            showErrDialog("delete", getString(R.string.text_greeting_delete_check), String.valueOf(data.id));

        }

        @Override
        public void onClickGreetingItem(int position, View view, GreetingItemDataModel data) {
            Log.d(TAG, "Start onClickGreetingItem");

            // Closes any swiped-open rows and stops current playback before the tapped greeting is
            // selected and played. The selection request and playback then run independently, so a
            // selection failure does not stop playback.
            GreetingAdapter adapter = (GreetingAdapter)greetingListView.getAdapter();
            adapter.closeAllItems();
            // Passes false to invisibleAllProgress, unlike the other callers, because playProc
            // immediately shows this row's spinner again.
            stopPlayer(false);
            sendButtonEvenForGaWithGreetingType(getString(R.string.text_ga_button_greeting), data.type);
            greetingSelectionByApi(data.id, data.type);
            playProc(position, data);

        }
    }

    /**
     * Only onPrepared, onCompletion and onError act; the other callbacks just log.
     */
    private class PlaybackListener implements Playback.PlaybackListener {

        public PlaybackListener() {
        }

        @Override
        public void onSeekComplete() {
            Log.d(TAG, "Start onSeekComplete");

        }

        @Override
        public void onBufferingUpdate(int percent) {
            Log.d(TAG, "Start onBufferingUpdate");

        }

        @Override
        public void onPrepared(int duration) {
            Log.d(TAG, "Start onPrepared");

            // Preparation is complete, so the row spinner is hidden and playback starts right
            // away.
            greetingAdapter.invisibleAllProgress(true);

            mLocalPlayback.play();

        }

        @Override
        public void onCompletion() {
            Log.d(TAG, "Start onCompletion");

            // The player is released after each finished playback; the next tap sets it up again
            // through setPlay.
            mLocalPlayback.releasePlayer();

        }

        @Override
        public void onError(int what, int extra) {
            Log.d(TAG, "Start onError");

            // A playback error only hides the spinners; the player is not released here.
            greetingAdapter.invisibleAllProgress(true);
        }

        @Override
        public void onPlaybackStatusChanged(int state) {
            Log.d(TAG, "Start onPlaybackStatusChanged");

        }
    }


    /**
     * Google Analytics用の送信
     * @param type あいさつメッセージの種類
     * @param button ラベル文字列
     */

    private void sendButtonEvenForGaWithGreetingType(String button, String type){

        //GreetingTypeをGA用の文字列に切り替える（custom以外は既定値）
        String gaType = getString(R.string.text_ga_button_greeting_type_custom);
        // Maps the greeting type to its analytics label: "standard" and "beep" get their own
        // labels, and any other value, including "custom", keeps the custom label. For example,
        // "beep" sends the beep label.
        switch (type){
            case "standard":
                gaType = getString(R.string.text_ga_button_greeting_type_standard);
                break;
            case "beep":
                gaType = getString(R.string.text_ga_button_greeting_type_beep);
                break;
            default:
                break;
        }

        // Sends the screen name, the button label and the mapped greeting type as one button
        // event.
        gaUtil.sendButtonEventWithGreetingType(getString(R.string.text_ga_screen_greeting), button, gaType);
    }

    /**
     * Google Analytics用の送信
     * @param button ラベル文字列
     */
    private void sendButtonEvenForGa(String button) {

        // Sends a button event that has no greeting type; pull-to-refresh uses it.
        gaUtil.sendButtonEvent(getString(R.string.text_ga_screen_greeting), button);
    }
}
