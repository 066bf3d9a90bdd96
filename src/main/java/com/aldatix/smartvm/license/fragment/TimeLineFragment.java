/*
 * Runs the message timeline screen. When the view is ready it sends the user to the agreement,
 * tutorial, permission or US phone-registration screen while the matching preference flag is still
 * unset; otherwise it sets up the list and loads messages. A load first checks the purchase state,
 * which is skipped when a test phone number is stored. It then shows cached offline messages,
 * replaces them with the online history, and fetches further pages on scroll using the last item's
 * id and registration time. RxJava callbacks land on the main thread and every subscription goes
 * into one CompositeSubscription, released in onDestroyView. Dialogs and recognition updates are
 * posted through sendMessage and carried out in processMessage.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.AgreementActivity_;
import com.aldatix.smartvm.license.activity.MessageActivity_;
import com.aldatix.smartvm.license.activity.PermissionCheckActivity_;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;
import com.aldatix.smartvm.license.activity.SettingGuideActivity_;
import com.aldatix.smartvm.license.activity.SettingGuideUSActivity_;
import com.aldatix.smartvm.license.activity.TelNumberRegistActivity_;
import com.aldatix.smartvm.license.activity.TutorialActivity_;
import com.aldatix.smartvm.license.constant.AppConst;
import com.aldatix.smartvm.license.dialog.ExpiredDialogFragment;
import com.aldatix.smartvm.license.dialog.ExpiredDialogFragment_;
import com.aldatix.smartvm.license.dialog.LicenseTerminatedDialogFragment;
import com.aldatix.smartvm.license.dialog.LicenseTerminatedDialogFragment_;
import com.aldatix.smartvm.license.dialog.NotCompBuyItemErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.NotCompBuyItemErrorDialogFragment_;
import com.aldatix.smartvm.license.dialog.RateDialogFragment;
import com.aldatix.smartvm.license.dialog.RateDialogFragment_;
import com.aldatix.smartvm.license.dialog.TimeLineTestFinishDialogFragment;
import com.aldatix.smartvm.license.dialog.TimeLineTestFinishDialogFragment_;
import com.aldatix.smartvm.license.model.MessageListApiDataModel;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.MessageDeleteApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.LicenseInfoResponseModel;
import com.aldatix.smartvm.license.rest.response.MessageDeleteResponseModel;
import com.aldatix.smartvm.license.rest.response.MessageListResponseModel;
import com.aldatix.smartvm.license.service.AddressUploadService_;
import com.aldatix.smartvm.license.service.MessageDataBackgroundService_;
import com.aldatix.smartvm.license.service.RegistrationIntentService_;
import com.aldatix.smartvm.license.timeline.DividerItemDecoration;
import com.aldatix.smartvm.license.timeline.MessageAdapter;
import com.aldatix.smartvm.license.timeline.MessageTimelineDataModel;
import com.aldatix.smartvm.license.timeline.PaginationScrollListener;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.DestinationCountryUtil;
import com.aldatix.smartvm.license.util.ForwardMessageUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.GooglePlayServiceUtil;
import com.aldatix.smartvm.license.util.ItemPurchasedUtil;
import com.aldatix.smartvm.license.util.MessageUtil;
import com.aldatix.smartvm.license.util.ReceiveTimeUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.util.TransitionUtil;
import com.aldatix.smartvm.license.util.VoiceUtil;
import com.aldatix.smartvmcommonlib.util.PermissionUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RestAdapter;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * タイムライン画面のFragment
 */
@EFragment(R.layout.fragment_time_line)
public class TimeLineFragment extends PauseHandlerBaseFragment {

	/**
	 * ダイアログタグ定義
	 */
	private static final String TAG_TEST_FINISH_DIALOG = "timeline_test_finish";
	/**
	 * Tags under which each dialog is added to the fragment manager, so a shown dialog can be
	 * identified by tag.
	 */
	private static final String TAG_NOT_COMP_BUY_ITEM_DIALOG = "timeline_not_comp_buy_item";
	private static final String TAG_EXPIRED_DIALOG = "timeline_expired";
	private static final String TAG_TERMINATED_DIALOG = "timeline_terminated";
	private static final String TAG_RATE_DIALOG = "timeline_rate";
	/**
	 * Bundle key for the expiry Date, which goes from initMessageList through the handler to
	 * processMessage.
	 */
	private static final String BUNDLE_KEY_EXPIRED = "EXPIRED";

	/**
	 * ログ用のタグ
	 */
	private static final String TAG = TimeLineFragment.class.getName();

	/**
	 * ハンドラメッセージID
	 */
	private static final int SHOW_TEST_FINISH_DIALOG = 11;
	/**
	 * Handler message ids passed to sendMessage; they must stay distinct because processMessage
	 * switches on them.
	 */
	private static final int SHOW_LICENSE_INVALID_DIALOG = 12;
	private static final int SHOW_NOT_COMP_BUY_ITEM_DIALOG = 13;
	private static final int SHOW_LICENSE_TERMINATED_DIALOG = 14;
	private static final int SHOW_RATE_DIALOG = 15;
	/**
	 * Carries a speech-recognition result from messageRecognizeReceiver to updateMessageLanguage
	 * through the handler.
	 */
	private static final int UPDATE_MESSAGE_LANGUAGE = 16;

	/**
	 * 画面部品
	 */
	@ViewById(R.id.recyclerView_timeline)
	RecyclerView recyclerViewTimeline;
	/**
	 * Description shown in the empty state; changeNoMessageView hides it, as INVISIBLE, during
	 * test use.
	 */
	@ViewById(R.id.layout_no_message_desc)
	LinearLayout layoutNoMessageDesc;
	/**
	 * resetMessageView shows child 0, and changeNoMessageView moves to the next child when the
	 * online fetch returns nothing.
	 */
	@ViewById(R.id.viewFlipper_timeline)
	ViewFlipper viewFlipper;
	/**
	 * Its spinner is also set in code through setRefreshing, and a pull-to-refresh gesture reruns
	 * initMessageList.
	 */
	@ViewById(R.id.swipe_refresh_timeline)
	SwipeRefreshLayout swipeRefresh;

	/**
	 * メッセージタイムラインRecyclerViewのAdapter
	 */
	@Bean
	MessageAdapter messageAdapter;

	/**
	 * Rx Subscription Management
	 */
	private CompositeSubscription subscriptions = new CompositeSubscription();

	/**
         * アイテム購入チェックの結果を通知するSubject
         */
	private BehaviorSubject<ItemPurchasedUtil.ItemPurchasedResult> initTimeLineSubject = BehaviorSubject.create();

	/**
	 * シングルスレッドExecutor
	 */
	private static ExecutorService userSingleExec = Executors.newSingleThreadExecutor();
	/**
	 * Both executors are static, so they are shared by every instance. Icon lookups for all
	 * batches run one at a time on iconSearchSingleExec, and voice-file work for forwarding runs
	 * one at a time on userSingleExec.
	 */
	private static ExecutorService iconSearchSingleExec = Executors.newSingleThreadExecutor();

	/**
	 * Pagenation用前データの保管
	 */
	private String mLastId = "";
	/**
	 * Paging cursor: savePaginationItemData fills it from the last loaded item, and getMessageList
	 * resets both values to empty strings before a full reload.
	 */
	private String mLastTime = "";
	/**
	 * Set whenever a fetch returns fewer than MESSAGE_LIST_API_ITEM_LIMIT items; while it is true,
	 * getPaginationMessageList does nothing.
	 */
	private boolean mIsLastPage = false;

	/**
	 * ユーティリティ
	 */
	@Bean
	ItemPurchasedUtil itemPurchasedUtil;
	@Bean
	MessageUtil messageUtil;
	@Bean
	AdapterUtil adapterUtil;
	/**
	 * Used by forwardMessageFromList to check for the message's voice file and to obtain it.
	 */
	@Bean
	VoiceUtil voiceUtil;
	/**
	 * Chooses between the US-specific screens and the default ones in updateView and
	 * onClickedInfoSetting.
	 */
	@Bean
	DestinationCountryUtil destinationCountryUtil;
	/**
	 * Sends screen views and button events; sendButtonEvenForGa picks the screen name.
	 */
	@Bean
	GoogleAnalyticsUtil gaUtil;

	/**
	 * プリファレンス
	 */
	@Pref
	AppPrefs_ preferences;

	/**
	 * タイムラインのRecyclerListに配置したOnClickListenerの動作定義
	 */
	private MessageAdapter.MessageListListener listener = new MessageAdapter.MessageListListener() {
		// Row tap: closes any open swipe menu, then opens the message screen with a shared-element
		// transition built from the row's face icon.
		@Override
		public void onClickMessageListItem(int position, View view, MessageTimelineDataModel timelineMessage) {
			Log.d(TAG, "Start onClickMessageListItem");
			sendButtonEvenForGa(getString(R.string.text_ga_button_select_message));
			messageAdapter.closeAllItems();
			CircleImageView faceIcon = (CircleImageView) view.findViewById(R.id.imageView_face_icon);
			Bundle options = TransitionUtil.createTransitionOption(getActivity(), faceIcon);
			Intent intent = MessageActivity_.intent(TimeLineFragment.this.getContext())
					                .extra("message", timelineMessage.messageDataModel)
					                .get();
			// Started through the activity, so the result for this request code goes to the
			// activity's onActivityResult, not this fragment's.
			ActivityCompat.startActivityForResult(getActivity(), intent, 57032, options);
		}

		@Override
		public void onClickSwipeMenuDelete(int position, SwipeLayout swipeLayout, MessageTimelineDataModel timelineMessage) {
			Log.d(TAG, "Start onClickSwipeMenuDelete");
			sendButtonEvenForGa(getString(R.string.text_ga_button_delete));
			deleteMessageFromList(position, swipeLayout, timelineMessage);
		}

		@Override
		public void onClickSwipeMenuForward(int position, SwipeLayout swipeLayout, MessageTimelineDataModel timelineMessage) {
			Log.d(TAG, "Start onClickSwipeMenuForward");
			sendButtonEvenForGa(getString(R.string.text_ga_button_forward));
			forwardMessageFromList(position, swipeLayout, timelineMessage);
		}
	};

	/**
	 * メッセージ履歴に既読ステータスを設定
	 * @param messageId 対象メッセージID
	 */
	public void setMessageRead(long messageId) {
		// -1 means no message. An id not in the list, or a message already marked read, leaves the
		// adapter untouched, so a row is redrawn only when its flag actually changes.
		Log.d(TAG, "Start setMessageRead");
		if (messageId != -1L) {
			MessageTimelineDataModel model = messageAdapter.getDataByMessageId(messageId);
			if (model == null || model.messageDataModel.read) return;
			model.messageDataModel.read = true;
			messageAdapter.updateData(model);
		}
	}

	/**
	 * 対象メッセージと同じ番号のメッセージのアイコン情報を更新
	 * @param messageId 対象メッセージID
	 */
	public void updateMessageData(long messageId) {
		// Refreshes icon and contact name for every row that has the same number as the given
		// message. It passes true so rows with no contact match are redrawn as well.
		Log.d(TAG, "Start updateMessageData");
		if (messageId != -1L) {
			MessageTimelineDataModel model = messageAdapter.getDataByMessageId(messageId);
			if (model != null) {
				List<MessageTimelineDataModel> modelList = messageAdapter.getDataListByNumber(model.messageDataModel.number);
				getMessageListIcon(modelList, true);
			}
		}
	}

	/**
	 * 音声認識結果に基づいたメッセージタイムラインの更新
	 * @param bundle 更新情報
	 */
	public void updateMessageLanguage(Bundle bundle) {
		// Reads the Bundle built by messageRecognizeReceiver. Language names are taken only when
		// the array has at least two entries, index 0 as Japanese and index 1 as English;
		// otherwise both stay empty strings.
		Log.d(TAG, "Start updateMessageLanguage");
		long messageid = bundle.getLong("messageid");
		boolean cache = bundle.getBoolean("messageCache");
		String messageBody = bundle.getString("messageBody");
		String langCode = bundle.getString("messageLanguageCode");
		String[] name = bundle.getStringArray("messageLanguageName");
		String ja = "";
		String en = "";
		if (name != null && name.length >= 2) {
			ja = name[0];
			en = name[1];
		}
		// When the broadcast flags the result as cached, body, code and both names come from the
		// message cache instead of the extras, and a cache miss ends the update.
		if (cache) {
			MessageListApiDataModel data = messageUtil.getDataFromMessageCache(messageid);
			// メッセージキャッシュに保存されているデータが取れなかった場合、何もしない
			if (data == null) {
				return;
			}
			messageBody = data.message;
			langCode = data.language.code;
			ja = data.language.name.ja;
			en = data.language.name.en;
		}
		// A message that is not currently in the adapter is ignored, and nothing is kept to apply
		// later.
		MessageTimelineDataModel model = messageAdapter.getDataByMessageId(messageid);
		if (model != null) {
			model.messageDataModel.message = messageBody;
			model.messageDataModel.code = langCode;
			model.messageDataModel.ja = ja;
			model.messageDataModel.en = en;
			messageAdapter.updateData(model);
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "Start onResume");
		// Each resume subscribes again to the current purchase-check subject. Every call adds one
		// more inner subscription to subscriptions, and these are released only in onDestroyView.
		super.onResume();
		subscriptions.add(addressUploadObservable()
				                  .subscribeOn(Schedulers.computation())
				                  .observeOn(AndroidSchedulers.mainThread())
				                  .subscribe(new Action1<Boolean>() {
					                  @Override
					                  public void call(Boolean aBoolean) {
						                  Log.d(TAG, "Start upload address");
					                  }
				                  }, new Action1<Throwable>() {
					                  @Override
					                  public void call(Throwable throwable) {
						                  Log.e(TAG, "Error upload address", throwable);
					                  }
				                  }));
	}

	@Override
	public void onPause() {
		Log.d(TAG, "Start onPause");
		super.onPause();
	}

	/**
	 * 画面の表示
	 */
	@AfterViews
	public void updateView() {
		// Runs once the views are injected. Each onboarding step whose preference flag is still
		// false starts its screen and finishes the host activity, so a call launches at most one
		// screen, and the list is not set up on those paths.
		Log.d(TAG, "Start updateView");
		// 利用規約、チュートリアル、権限確認の表示
		if (!preferences.view_agreement().get()) {
			// 利用規約が未表示の場合
			AgreementActivity_.intent(getContext()).start();
			getActivity().finish();
		} else if (!preferences.view_tutorial().get()) {
			// チュートリアルが未表示の場合
			TutorialActivity_.intent(getContext()).start();
			getActivity().finish();
		} else if (!preferences.view_permission().get() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 権限確認が未表示の場合
			PermissionCheckActivity_.intent(getContext()).start();
			// Reached only on API 23 and above, because the condition also requires
			// Build.VERSION_CODES.M; older devices go on to the timeline without this screen.
			getActivity().finish();
		} else {
			// アメリカ向けの電話番号登録画面表示
			if (destinationCountryUtil.isCountryUS() && preferences.tel_setting().get()) {
				// For a US destination with tel_setting true, the number-registration screen opens
				// with a skip option and the timeline is not built.
				TelNumberRegistActivity_.intent(getContext())
						.showSkip(true)
						.start();
				getActivity().finish();
			} else {
				// Google Play Serviceを初期化するサービスを起動
				if (GooglePlayServiceUtil.checkPlayServices(getActivity(), getFragmentManager())) {
					// The registration service is started only when checkPlayServices returns
					// true; the list is set up either way.
					RegistrationIntentService_.intent(getContext()).start();
				}
				// リスト表示・スワイプリフレッシュの設定
				setRecyclerView();
				// メッセージのリストを取得する
				initMessageList();
			}
		}
	}

	/**
	 * メッセージのリストを更新する
	 */
	public void initMessageList() {
		// Shows the spinner, then replaces initTimeLineSubject with a fresh BehaviorSubject so
		// this check's result is not mixed with an earlier one. Subscribers that were added to the
		// old subject stay on the old one.
		Log.d(TAG, "Start initMessageList");
		setRefreshing(true);
		initTimeLineSubject = BehaviorSubject.create();
		// A stored test phone number means test use: the purchase check is skipped and a single
		// null is emitted in its place.
		subscriptions.add(Observable.just(!TextUtils.isEmpty(preferences.test_tel_number().get()))
				                  .concatMap(new Func1<Boolean, Observable<ItemPurchasedUtil.ItemPurchasedResult>>() {
					                  @Override
					                  public Observable<ItemPurchasedUtil.ItemPurchasedResult> call(Boolean isTest) {
						                  return isTest ? Observable.just(null) : itemPurchasedUtil.checkItemPurchased();
					                  }
				                  })
				                  .subscribeOn(Schedulers.newThread())
				                  .observeOn(AndroidSchedulers.mainThread())
				                  .subscribe(new Action1<ItemPurchasedUtil.ItemPurchasedResult>() {
					                  @Override
					                  public void call(ItemPurchasedUtil.ItemPurchasedResult itemPurchasedResult) {
						                  Log.d(TAG, "Start onNext");
						                  // A null result, which only test use produces, skips
						                  // both the error routing and the subject, but the
						                  // message list still loads below.
						                  if (itemPurchasedResult != null) {
							                  // Non-OK codes: NOT_BUY_ITEM opens the purchase
							                  // screen, and three other codes post handler
							                  // messages so processMessage shows their dialogs.
							                  // Codes not listed fall to default and do nothing
							                  // here.
							                  if (!itemPurchasedResult.errorCode.equals(ItemPurchasedUtil.ItemPurchasedErrorCode.OK)) {
								                  Bundle bundle = new Bundle();
								                  switch (itemPurchasedResult.errorCode) {
									                  case NOT_BUY_ITEM:
										                  PurchaseActivity_.intent(TimeLineFragment.this.getContext()).start();
										                  // Finishing the activity does not stop this
										                  // callback; the subject still receives the result
										                  // and getMessageList still runs.
										                  TimeLineFragment.this.getActivity().finish();
										                  break;
									                  case NOT_COMPLETE_BUY_ITEM:
										                  sendMessage(SHOW_NOT_COMP_BUY_ITEM_DIALOG, bundle);
										                  break;
									                  case LICENSE_EXPIRATION:
										                  bundle.putSerializable(BUNDLE_KEY_EXPIRED, itemPurchasedResult.expDate);
										                  sendMessage(SHOW_LICENSE_INVALID_DIALOG, bundle);
										                  break;
									                  case LICENSE_TERMINATED:
										                  sendMessage(SHOW_LICENSE_TERMINATED_DIALOG, bundle);
										                  break;
									                  default:
										                  break;
								                  }
							                  }
							                  // Published for addressUploadObservable, whose
							                  // subscriber starts the address upload only when the
							                  // code is OK.
							                  initTimeLineSubject.onNext(itemPurchasedResult);
						                  }
						                  getMessageList();
					                  }
				                  }, new Action1<Throwable>() {
					                  @Override
					                  public void call(Throwable throwable) {
						                  // On failure the spinner stops, the error text is shown,
						                  // and the error goes to the subject, which ends it for
						                  // address-upload subscribers. The message list is not
						                  // loaded on this path.
						                  Log.e(TAG, "onError: initMessageList", throwable);
						                  setRefreshing(false);
						                  showSnackbarError(throwable.getMessage());
						                  initTimeLineSubject.onError(throwable);
					                  }
				                  }));
	}

	/**
	 * アドレスをアップロードする
	 */
	private Observable<Boolean> addressUploadObservable() {
		// Links the purchase check to the address upload. It subscribes to the current
		// initTimeLineSubject right away, and that BehaviorSubject replays its latest result. Each
		// outcome is passed on as true or as the error through a PublishSubject; the upload
		// decision itself is made inside this inner subscriber.
		Log.d(TAG, "Start addressUploadObservable");
		PublishSubject<Boolean> setSubject = PublishSubject.create();
		Subscription setSubscription = initTimeLineSubject
				                               .subscribe(new Action1<ItemPurchasedUtil.ItemPurchasedResult>() {
					                               @Override
					                               public void call(ItemPurchasedUtil.ItemPurchasedResult itemPurchasedResult) {
						                               Log.d(TAG, "Start call addressUploadObservable onNext");
						                               // itemPurchasedResult is non-null here because
						                               // initMessageList pushes only non-null results. The
						                               // upload needs three things: an OK code, no test
						                               // number, and the READ_CONTACTS permission.
						                               if (itemPurchasedResult.errorCode.equals(ItemPurchasedUtil.ItemPurchasedErrorCode.OK)) {
							                               if (TextUtils.isEmpty(preferences.test_tel_number().get())) {
								                               if (PermissionUtil.isGrantedPermission(getContext(), "android.permission.READ_CONTACTS")) {
									                               //アドレス帳のインポートの許可がある場合、アドレス帳の登録をする
									                               AddressUploadService_.intent(TimeLineFragment.this.getContext()).start();
								                               }
							                               }
						                               }
						                               setSubject.onNext(true);
					                               }
				                               }, new Action1<Throwable>() {
					                               @Override
					                               public void call(Throwable throwable) {
						                               Log.e(TAG, "call: addressUploadObservable onError", throwable);
						                               setSubject.onError(throwable);
					                               }
				                               });
		// Tracked with the other subscriptions so it is released in onDestroyView.
		subscriptions.add(setSubscription);
		return setSubject.asObservable();
	}

	/**
	 * RecyclerListの設定
	 */
	private void setRecyclerView() {
		// Called from updateView for each new view. Single mode in the swipe library keeps at most
		// one row's swipe menu open at a time.
		Log.d(TAG, "Start setRecyclerView");
		recyclerViewTimeline.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerViewTimeline.setHasFixedSize(true);
		messageAdapter.setMode(Attributes.Mode.Single);
		recyclerViewTimeline.setAdapter(messageAdapter);
		recyclerViewTimeline.addItemDecoration(new DividerItemDecoration(getContext()));
		// Each onLoadMore from PaginationScrollListener asks for the next page;
		// getPaginationMessageList itself checks mIsLastPage.
		recyclerViewTimeline.addOnScrollListener(new PaginationScrollListener((LinearLayoutManager) recyclerViewTimeline.getLayoutManager()) {
			@Override
			public void onLoadMore() {
				Log.d(TAG, "Start onLoadMore");
				getPaginationMessageList();
			}
		});
		messageAdapter.setListener(listener);
		// Pull-to-refresh reruns the whole initMessageList, purchase check included, not just the
		// list fetch.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendButtonEvenForGa(getString(R.string.text_ga_button_pull_to_refresh));
				initMessageList();
			}
		});
	}

	/**
	 * RecyclerListに配置するアイテムのアイコンを取得
	 * @param messageList リスト
	 * @param setNotContactsData 連絡先に登録されていないデータも更新するかどうか
	 */
	private void getMessageListIcon(List<MessageTimelineDataModel> messageList, final boolean setNotContactsData) {
		// Calls getMessageDataIcon on each model on the shared single-thread executor and passes
		// the same model on for redrawing on the main thread. With setNotContactsData false, only
		// models with a contactsId other than -1 and a non-empty lookupKey are redrawn, although
		// the lookup runs for all of them.
		Log.d(TAG, "Start getMessageListIcon");
		// アイコン・登録者名を取得
		subscriptions.add(Observable.from(messageList)
				                  .map(new Func1<MessageTimelineDataModel, MessageTimelineDataModel>() {
					                  @Override
					                  public MessageTimelineDataModel call(MessageTimelineDataModel dataModel) {
						                  messageUtil.getMessageDataIcon(dataModel);
						                  return dataModel;
					                  }
				                  })
				                  .subscribeOn(Schedulers.from(iconSearchSingleExec))
				                  .observeOn(AndroidSchedulers.mainThread())
				                  .subscribe(new Observer<MessageTimelineDataModel>() {
					                  @Override
					                  public void onCompleted() {
						                  Log.d(TAG, "Start onCompleted");
					                  }

					                  @Override
					                  public void onError(Throwable e) {
						                  // An error ends the rest of this batch's lookups; rows
						                  // already redrawn keep their data.
						                  Log.e(TAG, "onError: getMessageListIcon", e);
					                  }

					                  @Override
					                  public void onNext(MessageTimelineDataModel dataModel) {
						                  Log.d(TAG, "Start onNext");
						                  if (setNotContactsData) {
							                  messageAdapter.updateData(dataModel);
						                  } else if (dataModel.messageDataModel.contactsId != -1L
								                             && !TextUtils.isEmpty(dataModel.messageDataModel.lookupKey)) {
							                  messageAdapter.updateData(dataModel);
						                  }
					                  }
				                  }));
	}

	/**
	 * メッセージ表示
	 */
	private void getMessageList() {
		// Full reload. It closes swipe menus, shows view-flipper child 0 and clears the paging
		// cursor, then shows the offline cache first and the online history after it.
		Log.d(TAG, "Start getMessageList");
		messageAdapter.closeAllItems();
		resetMessageView();
		mLastTime = "";
		mLastId = "";
		mIsLastPage = false;
		// オフライン用 -> オンライン用の取得へ
		if (!swipeRefresh.isRefreshing()) {
			setRefreshing(true);
		}
		subscriptions.add(messageUtil.getOfflineMessageTimelineObservable()
				                  .observeOn(AndroidSchedulers.mainThread())
				                  .doOnNext(new Action1<List<MessageTimelineDataModel>>() {
					                  // オフラインデータを表示及び、ページネーション制御
					                  @Override
					                  public void call(List<MessageTimelineDataModel> messageTimelineDataModels) {
						                  // No cached items clears the adapter with true;
						                  // otherwise the adapter is cleared with false and
						                  // refilled with the cached items.
						                  if (messageTimelineDataModels.size() == 0) {
							                  messageAdapter.clearListData(true);
						                  } else {
							                  messageAdapter.clearListData(false);
							                  messageAdapter.addListData(messageTimelineDataModels, true);
						                  }
						                  // Paging state taken from the cache. With a limit of,
						                  // say, 20, twelve cached items mark the last page and
						                  // twenty keep paging on.
						                  mIsLastPage = messageTimelineDataModels.size() < AppConst.MESSAGE_LIST_API_ITEM_LIMIT;
					                  }
				                  })
				                  // オフラインデータの取得後、メッセージ履歴を持ってくる
		                          .observeOn(Schedulers.newThread())
				                  .concatMap(new Func1<List<MessageTimelineDataModel>, Observable<MessageTimelineDataModel>>() {
					                  @Override
					                  public Observable<MessageTimelineDataModel> call(List<MessageTimelineDataModel> timelineDataModels) {
						                  return messageUtil.getMessageTimelineObservable(mLastTime, mLastId);
					                  }
				                  })
				                  .subscribeOn(Schedulers.newThread())
				                  .observeOn(AndroidSchedulers.mainThread())
				                  .subscribe(new Observer<MessageTimelineDataModel>() {
					                  // RecyclerListに配置するリスト
					                  List<MessageTimelineDataModel> tempList = new ArrayList<>();
					                  // Online items are buffered in tempList and applied only on
					                  // completion, so the cached rows stay visible until the
					                  // whole response has arrived.
					                  @Override
					                  public void onCompleted() {
						                  Log.d(TAG, "onCompleted");
						                  setRefreshing(false);
						                  // An empty online result switches to the empty-state
						                  // view even if cached rows were being shown.
						                  if (tempList.size() == 0) {
							                  changeNoMessageView();
						                  } else {
							                  messageAdapter.clearListData(false);
							                  messageAdapter.addListData(tempList, true);
							                  // The cursor now points at the last online item,
							                  // ready for the first scroll-triggered page.
							                  savePaginationItemData(tempList);
							                  getMessageListIcon(tempList, false);
						                  }
						                  mIsLastPage = tempList.size() < AppConst.MESSAGE_LIST_API_ITEM_LIMIT;
						                  // Runs whether or not items arrived; with an empty list
						                  // the service is started with an empty list extra.
						                  startBackgroundService(tempList);
						                  // 評価ダイアログ表示
										  if (TextUtils.isEmpty(preferences.test_tel_number().get())
												  && tempList.size() >= 5
												  && !preferences.view_rate().get()) {
											  // Rate prompt: only outside test use, only when this
											  // first page has at least five messages, and only
											  // while view_rate is false. This code does not set
											  // the flag.
											  Bundle bundle = new Bundle();
											  sendMessage(SHOW_RATE_DIALOG, bundle);
										  }
					                  }

					                  @Override
					                  public void onError(Throwable e) {
						                  Log.e(TAG, "onError: online", e);
						                  setRefreshing(false);
						                  // タイムラインに何も表示されていない場合
						                  if (messageAdapter.getItemCount() == 0) {
							                  // When the adapter has no items,
							                  // showMessageListError picks between the
							                  // test-finished dialog and a snackbar.
							                  showMessageListError(e);
						                  } else {
							                  // すでにタイムラインに表示されているものがある場合はアイコン再取得のみ
							                  List<MessageTimelineDataModel> tempList = new ArrayList<>(messageAdapter.getMessageList());
							                  getMessageListIcon(tempList, false);
							                  savePaginationItemData(tempList);
						                  }
					                  }

					                  @Override
					                  public void onNext(MessageTimelineDataModel messageTimelineDataModel) {
						                  Log.d(TAG, "onNext");
						                  tempList.add(messageTimelineDataModel);
					                  }
				                  }));
	}

	/**
	 * ページネーションで更にデータを引っ張ってくる
	 */
	private void getPaginationMessageList() {
		Log.d(TAG, "Start getPaginationMessageList");
		messageAdapter.closeAllItems();
		// Skipped once the last page has been seen. The null item added next is the progress row,
		// and both onCompleted and onError remove it with deleteLastData first.
		if (!mIsLastPage) {
			sendButtonEvenForGa(getString(R.string.text_ga_button_pagenation));
			// プログレス表示のアップデート
			messageAdapter.addData(null, true);
			// 履歴の取得
			subscriptions.add(messageUtil.getMessageTimelineObservable(mLastTime, mLastId)
					                  .subscribeOn(Schedulers.newThread())
					                  .observeOn(AndroidSchedulers.mainThread())
					                  .subscribe(new Observer<MessageTimelineDataModel>() {
						                  // RecyclerListに配置するリスト
						                  List<MessageTimelineDataModel> tempList = new ArrayList<>();
						                  @Override
						                  public void onCompleted() {
							                  Log.d(TAG, "onCompleted");
							                  // The second argument is true when the page came
							                  // back empty.
							                  messageAdapter.deleteLastData(null, tempList.size() == 0);
							                  if (tempList.size() != 0) {
								                  messageAdapter.addListData(tempList, true);
								                  savePaginationItemData(tempList);
								                  getMessageListIcon(tempList, false);
							                  }
							                  // With a limit of, say, 20, a page of 20 keeps
							                  // paging on and a page of 7 ends it.
							                  mIsLastPage = tempList.size() < AppConst.MESSAGE_LIST_API_ITEM_LIMIT;
						                  }

						                  @Override
						                  public void onError(Throwable e) {
							                  Log.e(TAG, "onError", e);
							                  // On error the progress row is removed but
							                  // mIsLastPage and the cursor stay unchanged, so the
							                  // next scroll asks for the same page again.
							                  messageAdapter.deleteLastData(null, true);
							                  showMessageListError(e);
						                  }

						                  @Override
						                  public void onNext(MessageTimelineDataModel messageTimelineDataModel) {
							                  Log.d(TAG, "onNext");
							                  tempList.add(messageTimelineDataModel);
						                  }
					                  }));
		}
	}

	/**
	 * メッセージ表示エラーの条件を振り分けて表示
	 * @param throwable エラーの種類
	 */
	private void showMessageListError(Throwable throwable) {
		// Unwraps an RxJava OnNextValue cause. If the value that failed is a message-list or
		// license-info response whose resultCode is INFO_TEST_EXPIRED, compared without case, the
		// test-finished dialog is posted instead of a snackbar; any other error shows the
		// throwable's message.
		Log.d(TAG, "Start showMessageListError");
		Throwable cause = throwable.getCause();
		if (cause != null) {
			if (cause instanceof OnErrorThrowable.OnNextValue) {
				OnErrorThrowable.OnNextValue nextValue = (OnErrorThrowable.OnNextValue) cause;
				if (nextValue.getValue() instanceof MessageListResponseModel) {
					MessageListResponseModel responseModel = (MessageListResponseModel) nextValue.getValue();
					if (responseModel.resultCode.equalsIgnoreCase("INFO_TEST_EXPIRED")) {
						Bundle bundle = new Bundle();
						sendMessage(SHOW_TEST_FINISH_DIALOG, bundle);
						return;
					}
				} else if (nextValue.getValue() instanceof LicenseInfoResponseModel) {
					LicenseInfoResponseModel responseModel = (LicenseInfoResponseModel) nextValue.getValue();
					if (responseModel.resultCode.equalsIgnoreCase("INFO_TEST_EXPIRED")) {
						Bundle bundle = new Bundle();
						sendMessage(SHOW_TEST_FINISH_DIALOG, bundle);
						return;
					}
				}
			}
		}
		String message = throwable.getMessage();
		showSnackbarError(message);
	}

	/**
	 * メッセージ情報を渡してバックグラウンドサービスを起動
	 * @param dataList データ
	 */
	private void startBackgroundService(List<MessageTimelineDataModel> dataList) {
		// Turns each model into a string map of message id, voice URL, title as display name and
		// formatted receive time. On completion it starts MessageDataBackgroundService with the
		// collected list as messageDataList.
		Log.d(TAG, "Start startBackgroundService");
		// Filled on the main thread in onNext and read only in onCompleted, after every item has
		// been added.
		final ArrayList<HashMap<String, String>> backGroundDatas = new ArrayList<>();
		subscriptions.add(Observable.from(dataList)
				                  .map(new Func1<MessageTimelineDataModel, HashMap<String, String>>() {
					                  @Override
					                  public HashMap<String, String> call(MessageTimelineDataModel dataModel) {
						                  HashMap<String, String> hashMap = new HashMap<>();
						                  hashMap.put("hashMapKeyMessageId", Long.toString(dataModel.messageDataModel.messageId));
						                  hashMap.put("hashMapKeyVoiceUrl", dataModel.messageDataModel.voiceUrl);
						                  hashMap.put("hashMapKeyDisplayName", dataModel.messageDataModel.title);
						                  String time = ReceiveTimeUtil.dateToString(dataModel.messageDataModel.receiveTime);
						                  hashMap.put("hashMapKeyReceiveTime", time);
						                  return hashMap;
					                  }
				                  })
				                  .subscribeOn(Schedulers.newThread())
				                  .observeOn(AndroidSchedulers.mainThread())
				                  .subscribe(new Observer<HashMap<String, String>>() {
					                  @Override
					                  public void onCompleted() {
						                  Log.d(TAG, "Start onCompleted");
						                  MessageDataBackgroundService_.intent(getActivity())
								                  .extra("messageDataList", backGroundDatas)
								                  .start();
					                  }

					                  @Override
					                  public void onError(Throwable e) {
						                  // On error the service is not started, and the maps
						                  // collected so far are dropped.
						                  Log.e(TAG, "onError: startBackgroundService", e);
					                  }

					                  @Override
					                  public void onNext(HashMap<String, String> hashMap) {
						                  Log.d(TAG, "Start onNext");
						                  backGroundDatas.add(hashMap);
					                  }
				                  }));
	}

	/**
	 * ページネーションの為のデータの保存
	 * @param list データ
	 */
	private void savePaginationItemData(List<MessageTimelineDataModel> list) {
		Log.d(TAG, "Start savePaginationItemData");
		// An empty list leaves the cursor as it was. Otherwise the last item, which is the oldest
		// position reached so far, supplies both values.
		if (list.size() > 0) {
			// pagenation用の情報を保管
			MessageTimelineDataModel model = list.get(list.size() - 1);
			// The message id written as decimal text.
			mLastId = String.valueOf(model.messageDataModel.messageId);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", AppConst.MULTI_US_LOCALE);
			// The pattern ends in a literal Z, so the zone must be UTC for the text to be right.
			// For example, 14:05:09.042 UTC is written as …T14:05:09.042Z; without this line the
			// device's zone would be used.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			mLastTime = dateFormat.format(model.messageDataModel.registrationTime);
		}
	}

	/**
	 * 該当メッセージなしの場合のViewチェンジ
	 */
	private void changeNoMessageView() {
		// showNext moves relative to the current child, so this depends on resetMessageView having
		// shown child 0, which getMessageList does before each reload.
		Log.d(TAG, "Start changeNoMessageView");
		viewFlipper.showNext();
		// In test use the description is made INVISIBLE, which keeps its layout space, rather than
		// GONE.
		if (!TextUtils.isEmpty(preferences.test_tel_number().get())) {
			// テスト利用の時
			layoutNoMessageDesc.setVisibility(View.INVISIBLE);
		} else {
			// テスト利用以外の時
			layoutNoMessageDesc.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Viewチェンジをリセット
	 */
	private void resetMessageView() {
		Log.d(TAG, "Start resetMessageView");
		// Brings back the first child after an earlier empty-state switch.
		viewFlipper.setDisplayedChild(0);
	}

	/**
	 * swipeRefreshの制御
	 * @param refreshing リフレッシュ表示の有無
	 */
	private void setRefreshing(final boolean refreshing) {
		Log.d(TAG, "Start setRefreshing");
		// Posted to the view's queue instead of set directly, so the change happens on the UI
		// thread after pending layout work, including calls made before the first layout.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(refreshing);
			}
		});
	}

	/**
	 * エラーメッセージの表示
	 * @param errorMessage エラーメッセージ
	 */
	private void showSnackbarError(String errorMessage) {
		Log.d(TAG, "Start showSnackbarError");
		// The snackbar is anchored to the fragment's root view.
		SnackbarUtil.showSnackbar(getView(), errorMessage);
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "Start onDestroyView");
		// Closes the purchase checker and unsubscribes everything before the view is torn down.
		// After unsubscribe, the same CompositeSubscription immediately unsubscribes anything
		// added to it later.
		itemPurchasedUtil.close();
		subscriptions.unsubscribe();
		super.onDestroyView();
		// Removes the pagination listener added in setRecyclerView, so a later setRecyclerView
		// does not stack a second one on this RecyclerView.
		recyclerViewTimeline.clearOnScrollListeners();
	}

	/**
	 * タイムラインからメッセージを削除
	 * @param position リスト上のポジション
	 * @param swipeLayout スワイプされたView
	 * @param timelineMessage 対象メッセージ
	 */
	private void deleteMessageFromList(final int position, final SwipeLayout swipeLayout, final MessageTimelineDataModel timelineMessage) {
		// A null message does nothing. The row is removed only when the server returns OK, and
		// then it is also dropped from the message cache. INFO_TEST_EXPIRED posts the
		// test-finished dialog, and any other code shows the text that ApiObservableErrorUtil maps
		// for it.
		Log.d(TAG, "Start deleteMessageFromList");
		if (timelineMessage != null) {
			RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API messagedelete===");
			subscriptions.add(adapter.create(MessageDeleteApi.class)
					                  .deleteMessage(timelineMessage.messageDataModel.messageId)
					                  .subscribeOn(Schedulers.newThread())
					                  .observeOn(AndroidSchedulers.mainThread())
					                  .subscribe(new Observer<MessageDeleteResponseModel>() {
						                  @Override
						                  public void onCompleted() {
							                  Log.d(TAG, "Start onCompleted");
						                  }

						                  @Override
						                  public void onError(Throwable e) {
							                  Log.e(TAG, "Delete message error", e);
							                  String message = ApiObservableErrorUtil.getRetrofitErrorMessage(getActivity(), e, R.string.text_timeline_delete_message_error);
							                  showSnackbarError(message);
						                  }

						                  @Override
						                  public void onNext(MessageDeleteResponseModel messageDeleteResponseModel) {
							                  Log.d(TAG, "Start onNext");
							                  if (messageDeleteResponseModel.resultCode.equals("OK")) {
								                  // Uses the position and swipe layout captured at
								                  // swipe time to remove the row.
								                  messageAdapter.deleteData(swipeLayout, position, true);
								                  messageUtil.deleteDataFromMessageCache(timelineMessage.messageDataModel.messageId);
							                  } else if (messageDeleteResponseModel.resultCode.equals("INFO_TEST_EXPIRED")) {
								                  Bundle bundle = new Bundle();
								                  sendMessage(SHOW_TEST_FINISH_DIALOG, bundle);
							                  } else {
								                  String message = ApiObservableErrorUtil.getApiErrorMessage(getActivity(), messageDeleteResponseModel.resultCode, R.string.text_timeline_delete_message_error);
								                  showSnackbarError(message);
							                  }
						                  }
					                  }));
		}
	}

	/**
	 * メッセージ履歴からメッセージを転送
	 * @param position リスト上のポジション
	 * @param swipeLayout スワイプされたView
	 * @param timelineMessage 対象メッセージ
	 */
	private void forwardMessageFromList(final int position, final SwipeLayout swipeLayout, final MessageTimelineDataModel timelineMessage) {
		// Shows the spinner and copies id, title, formatted receive time, voice URL and text out
		// of the model. It then obtains the voice file and passes text and file to
		// ForwardMessageUtil.
		Log.d(TAG, "Start forwardMessageFromList");
		if (timelineMessage != null) {
			if (!swipeRefresh.isRefreshing()) {
				setRefreshing(true);
			}
			final long messageId = timelineMessage.messageDataModel.messageId;
			final String displayName = timelineMessage.messageDataModel.title;
			final String receiveTime = ReceiveTimeUtil.dateToString(timelineMessage.messageDataModel.receiveTime);
			final String voiceUrl = timelineMessage.messageDataModel.voiceUrl;
			final String message = timelineMessage.messageDataModel.message;
			// isExistsVoiceFile runs right here on the calling thread, because Observable.just
			// takes a value already computed; only the flatMap function runs on userSingleExec.
			subscriptions.add(Observable.just(voiceUtil.isExistsVoiceFile(messageId, displayName, receiveTime))
					                  .flatMap(voiceUtil.getVoiceFileFunc(messageId, displayName, receiveTime, voiceUrl))
					                  .subscribeOn(Schedulers.from(userSingleExec))
					                  .observeOn(AndroidSchedulers.mainThread())
					                  .subscribe(new Observer<File>() {
						                  @Override
						                  public void onCompleted() {
							                  Log.d(TAG, "Start onCompleted");
							                  setRefreshing(false);
						                  }

						                  @Override
						                  public void onError(Throwable e) {
							                  Log.d(TAG, "Start onError");
							                  setRefreshing(false);
							                  String message = e.getMessage();
							                  showSnackbarError(message);
						                  }

						                  @Override
						                  public void onNext(File downloadFile) {
							                  Log.d(TAG, "Start onNext");
							                  messageAdapter.closeAllItems();
							                  // A false return from forwardMessage shows the
							                  // forward error text; the spinner is cleared in
							                  // onCompleted.
							                  if (!ForwardMessageUtil.forwardMessage(getContext(), displayName, message, downloadFile)) {
								                  showSnackbarError(getString(R.string.text_timeline_forward_app_error));
							                  }
						                  }
					                  }));
		}
	}

	/**
	 * テスト利用終了時のダイアログ表示
	 */
	private void showTestFinishDialog() {
		Log.d(TAG, "Start showTestFinishDialog");
		gaUtil.sendScreenView(getString(R.string.text_ga_screen_test_finish_dialog));
		// Called only from processMessage; it records a screen view before showing the dialog.
		TimeLineTestFinishDialogFragment dialog = TimeLineTestFinishDialogFragment_.builder().build();
		dialog.show(getFragmentManager(), TAG_TEST_FINISH_DIALOG);
	}

	/**
	 * 有効期限切れ時のダイアログ表示
	 * @param expired 有効期限
	 */
	private void showLicenseInvalidDialog(Date expired) {
		Log.d(TAG, "Start showLicenseInvalidDialog");
		gaUtil.sendScreenView(getString(R.string.text_ga_screen_expired_dialog));
		// The expiry Date comes from processMessage and is handed to the dialog builder as is.
		ExpiredDialogFragment dialog = ExpiredDialogFragment_.builder().expired(expired).build();
		dialog.show(getFragmentManager(), TAG_EXPIRED_DIALOG);
	}

	/**
	 * 購入未完了時のダイアログ表示
	 */
	private void showNotCompBuyItemDialog() {
		Log.d(TAG, "Start showNotCompBuyItemDialog");
		// Unlike the other license dialogs, no screen view is recorded here.
		NotCompBuyItemErrorDialogFragment dialog = NotCompBuyItemErrorDialogFragment_.builder().build();
		dialog.show(getFragmentManager(), TAG_NOT_COMP_BUY_ITEM_DIALOG);
	}

	/**
	 * ライセンス終了時のダイアログ表示
	 */
	private void showLicenseTerminatedDialog() {
		Log.d(TAG, "Start showLicenseTerminatedDialog");
		gaUtil.sendScreenView(getString(R.string.text_ga_screen_terminated_dialog));
		LicenseTerminatedDialogFragment dialog = LicenseTerminatedDialogFragment_.builder().build();
		dialog.show(getFragmentManager(), TAG_TERMINATED_DIALOG);
	}

	/**
	 * タイムライン画面のインフォメーションボタンが押された時の設定ガイド表示
	 */
	@Click(R.id.textView_info_setting)
	public void onClickedInfoSetting() {
		Log.d(TAG, "Start onClickedInfoSetting");
		// US destinations open their guide with the launchByTimeLine flag; others open the default
		// guide through startForResult with request code 0.
		if (destinationCountryUtil.isCountryUS()) {
			SettingGuideUSActivity_.intent(getContext()).launchByTimeLine(true).start();
		} else {
			SettingGuideActivity_.intent(getContext()).startForResult(0);
		}
	}

	/**
	 * ハンドルメッセージ処理
	 * @param message ハンドラで処理するメッセージ
	 */
	@Override
	public void processMessage(Message message) {
		Log.d(TAG, "Start processMessage");
		// Receives what sendMessage posts. Dialog display and recognition updates both go through
		// this one path, so each runs when the base class delivers the message.
		switch (message.what) {
			case SHOW_TEST_FINISH_DIALOG:
				showTestFinishDialog();
				break;
			case SHOW_LICENSE_INVALID_DIALOG:
				// Cast back from the Serializable that initMessageList stored under
				// BUNDLE_KEY_EXPIRED.
				Date expired = (Date) message.getData().getSerializable(BUNDLE_KEY_EXPIRED);
				showLicenseInvalidDialog(expired);
				break;
			case SHOW_NOT_COMP_BUY_ITEM_DIALOG:
				showNotCompBuyItemDialog();
				break;
			case SHOW_LICENSE_TERMINATED_DIALOG:
				showLicenseTerminatedDialog();
				break;
			case SHOW_RATE_DIALOG:
				showRateDialog();
				break;
			case UPDATE_MESSAGE_LANGUAGE:
				Bundle bundle = message.getData();
				updateMessageLanguage(bundle);
				break;
			default:
				break;
		}
	}

	/**
	 * Google Analyticsにボタンイベントを送信
	 * @param button ボタン
	 */
	private void sendButtonEvenForGa(String button) {
		// Events are filed under the test-timeline screen name when a test number is stored,
		// otherwise under the normal timeline name.
		String screen = getString(R.string.text_ga_screen_timeline);
		if (!TextUtils.isEmpty(preferences.test_tel_number().get())) {
			screen = getString(R.string.text_ga_screen_timeline_test);
		}
		gaUtil.sendButtonEvent(screen, button);
	}

	/**
	 * 評価ダイアログの表示
	 */
	private void showRateDialog() {
		Log.d(TAG, "Start showRateDialog");
		// Reached only from processMessage, after getMessageList's first-page conditions pass.
		RateDialogFragment dialog = RateDialogFragment_.builder().build();
		dialog.show(getFragmentManager(), TAG_RATE_DIALOG);
	}

	/**
	 * 音声認識結果の受信処理
	 * @param messageId メッセージID
	 * @param errMessage エラーメッセージ
	 * @param kind エラー種別
	 * @param cache メッセージキャッシュを使用するかどうか
	 * @param messageBody 音声認識後メッセージ
	 * @param langCode 言語コード
	 * @param names 言語名（日本語・英語）
	 */
	@Receiver(actions = "AMAZON_SQS_ACTION", local = true)
	public void messageRecognizeReceiver(@Receiver.Extra(value = "messageid") long messageId,
	                                     @Receiver.Extra(value = "errorMessage") String errMessage,
	                                     @Receiver.Extra(value = "errorKind") int kind,
	                                     @Receiver.Extra(value = "messageCache") boolean cache,
	                                     @Receiver.Extra(value = "messageBody") String messageBody,
	                                     @Receiver.Extra(value = "messageLanguageCode") String langCode,
	                                     @Receiver.Extra(value = "messageLanguageName") String[] names) {
		// Only kind 0 is acted on; for any other kind the method only logs.
		Log.d(TAG, String.format("Start messageRecognizeReceiver message id: %d, kind: %d, cache: %s", messageId, kind, String.valueOf(cache)));
		if (kind == 0) {
			// タイムラインの表示を更新
			Bundle bundle = new Bundle();
			// Repacked under the same keys that updateMessageLanguage reads, and posted through
			// the handler instead of updating the adapter directly.
			bundle.putLong("messageid", messageId);
			bundle.putBoolean("messageCache", cache);
			bundle.putString("messageBody", messageBody);
			bundle.putString("messageLanguageCode", langCode);
			bundle.putStringArray("messageLanguageName", names);
			sendMessage(UPDATE_MESSAGE_LANGUAGE, bundle);
		}
	}
}
