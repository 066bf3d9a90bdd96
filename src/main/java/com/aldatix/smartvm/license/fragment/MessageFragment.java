/*
 * Shows one recorded message in a fragment: its text with tappable date and phone links, a voice
 * player, and actions to call, text, mail, forward or open the sender's contact, plus
 * re-recognition in another language. After the views are bound, initView takes the message from
 * saved state, the launching intent or the message API, publishes it through initMessageSubject,
 * then looks up the sender's contact and face icon and opens the voice file or stream in
 * PlayerView. mMessageData is the shared state that the actions read and that contact lookups and
 * recognition results rewrite. Background work runs as RxJava chains on worker threads and
 * delivers results on the main thread, and every subscription is kept in one CompositeSubscription
 * that onDestroyView cancels. Re-recognition calls an API, starts MessageRecognizeService with the
 * queue details it returns, and gets the outcome back through a local broadcast.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.inject.Inject;
import com.aldatix.smartvm.license.MainApplication;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.dialog.LanguageSelectDialogFragment;
import com.aldatix.smartvm.license.dialog.LanguageSelectDialogFragment_;
import com.aldatix.smartvm.license.model.MessageDataModel;
import com.aldatix.smartvm.license.model.MessageListApiDataModel;
import com.aldatix.smartvm.license.model.SqsQueueDataModel;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.MessageGetApi;
import com.aldatix.smartvm.license.rest.MessageReadApi;
import com.aldatix.smartvm.license.rest.MessageRecognizeApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.AsrLanguagesGetResponseModel;
import com.aldatix.smartvm.license.rest.response.MessageGetResponseModel;
import com.aldatix.smartvm.license.rest.response.MessageReadResponseModel;
import com.aldatix.smartvm.license.rest.response.MessageRecognizeResponseModel;
import com.aldatix.smartvm.license.service.MessageRecognizeService_;
import com.aldatix.smartvm.license.tellsetting.TellSetting;
import com.aldatix.smartvm.license.tellsetting.TellSettingData;
import com.aldatix.smartvm.license.timeline.MessageTimelineDataModel;
import com.aldatix.smartvm.license.util.AndroidIdUtil;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.CalendarLinkUtil;
import com.aldatix.smartvm.license.util.DestinationCountryUtil;
import com.aldatix.smartvm.license.util.ForwardMessageUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.IntentCheckUtil;
import com.aldatix.smartvm.license.util.MessageUtil;
import com.aldatix.smartvm.license.util.MultiLanguageUtil;
import com.aldatix.smartvm.license.util.ReceiveTimeUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.util.VoiceUtil;
import com.aldatix.smartvm.license.view.MailAddressSelectAdapter;
import com.aldatix.smartvm.license.view.MessageLanguageView;
import com.aldatix.smartvm.license.view.PlayerView;
import com.aldatix.smartvmcommonlib.logic.ContactsLogic;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RestAdapter;

import roboguice.fragment.RoboFragment;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_message)
public class MessageFragment extends RoboFragment implements SensorEventListener,LanguageSelectDialogFragment.OnClickListener,
        MessageLanguageView.languageClickListener {
    /**
     * Also passed as the caller tag to getAsrLanguagesObservable.
     */
    private static final String TAG = MessageFragment.class.getName();

    /**
     * Only tel_app is read here; its value is the key that selects which TellSetting places
     * outgoing calls.
     */
    @Pref
    AppPrefs_ preferences;

    @ViewById(R.id.button_message_call)
    ImageButton buttonCall;

    @ViewById(R.id.button_message_sms)
    ImageButton buttonSms;

    @ViewById(R.id.button_message_mail)
    ImageButton buttonMail;

    @ViewById(R.id.button_message_forward)
    ImageButton buttonForward;

    @ViewById(R.id.viewFlipper_message_body)
    ViewFlipper viewFlipperBody;

    @ViewById(R.id.textView_message_message_main)
    TextView messageBodyMain;

    @ViewById(R.id.textView_message_message_player)
    TextView messageBodyPlayer;

    @ViewById(R.id.player_message)
    PlayerView playerView;

    @ViewById(R.id.textView_message_tap)
    TextView textViewMessageTap;

    @ViewById(R.id.multi_language)
    MessageLanguageView languageView;

    @Inject
    ContactsLogic contactsLogic;

    /**
     * Used only to register and unregister contentObserver on the contacts URI.
     */
    @Inject
    ContentResolver contentResolver;

    @Bean
    GoogleAnalyticsUtil gaUtil;

    @Bean
    MessageUtil messageUtil;

    @Bean
    VoiceUtil voiceUtil;

    @Bean
    AdapterUtil adapterUtil;

    @Bean
    DestinationCountryUtil destinationCountryUtil;

    @Bean
    MultiLanguageUtil multiLanguageUtil;

    /**
     * One adapter is reused for every address dialog; setContactsEMailData replaces its rows each
     * time a dialog is built.
     */
    @Bean
    MailAddressSelectAdapter mailAddressSelectAdapter;

    @SystemService
    PowerManager powerManager;

    @SystemService
    SensorManager sensorManager;

    /**
     * Tag given to the proximity wake lock created in initView.
     */
    private static final String PROXIMITY_TAG = "message_proximity";

    /**
     * Every part of this pattern is optional, so find() also returns empty matches and matches
     * made of a lone の, which setCalendarLink skips. A real match can start or end with the
     * joining の, for example の3時 (empty date part, then の, then an hour) or 3月5日の followed by no
     * time, and setCalendarLink trims that character before linking.
     */
    private static final String CALENDER_PATTERN_JA = "(昨日|今日|明日|本日|(([1-9]|1[012])月の?)?(([1-9]|[12][0-9]|3[01])日)?)の?((((午前|午後)?((1[0-2]|[0-9]))|(2[0-4]|1[0-9]|[0-9]))時(半|[1-5]?[0-9]分)?)|正午)?";
    /**
     * The leading (?i) makes the whole alternation case-insensitive. It matches day words, noon
     * and midnight, clock forms such as 3 o'clock, 3:15 and 3 PM, day-at-time forms such as 5 at 3
     * PM, and May 5 or 5 of May. In "tomorrow at 3 PM" the words tomorrow and 3 PM become two
     * separate matches, because "at" is only taken when a day number comes before it.
     */
    private static final String CALENDER_PATTERN_US = "(?i)yesterday|today|tomorrow|noon|midnight|(((1[0-2]|[\\d])|(2[0-4]|1[\\d]|[\\d]))((\\x20o'clock)|(:([1-5]?[\\d])?)))|((1[0-2]|[\\d])(\\x20AM|\\x20PM))|((3[01]|[12][\\d]|[1-9])(\\x20at\\x20)(((1[0-2]|[\\d])(\\x20AM|\\x20PM))|(((1[0-2]|[\\d])|(2[0-4]|1[\\d]|[\\d]))\\x20o'clock)))|((((?i)January|February|March|April|May|June|July|August|September|October|November|December)\\x20)(3[01]|[12][\\d]|[1-9]))|(((3[01]|[12][\\d]|[1-9])\\x20of\\x20)((?i)January|February|March|April|May|June|July|August|September|October|November|December))";

    /**
     * Lets each TextClickSpan hand its matched text back; the instance built in setCalendarLink
     * also captures the message's language code.
     */
    private interface OnLinkClickListener {
        void onLinkClick(String tag);
    }

    /**
     * Fragment-manager tag under which the language select dialog is shown.
     */
    private static final String TAG_LANGUAGE_SELECE = "language_select";

    /**
     * Holds every Rx subscription this fragment starts. onDestroyView unsubscribes it, and
     * RxJava's CompositeSubscription then unsubscribes anything added later straight away.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * A BehaviorSubject replays the last loaded message to each new subscriber, so a contact
     * refresh started later by contentObserver still runs at once on the loaded message. A load
     * failure is also passed in, so that waiting contact lookups end with an error.
     */
    private BehaviorSubject<MessageDataModel> initMessageSubject = BehaviorSubject.create();

    /**
     * The Handler is created during field initialization, so it binds to the looper of the thread
     * that constructs the fragment, and onChange is posted there.
     */
    private ContactsUpdateObserver contentObserver = new ContactsUpdateObserver(new Handler());

    /**
     * Current message: null until it is restored, read from the intent or loaded. Contact lookups
     * and recognition results write into it, and onSaveInstanceState saves it.
     */
    private MessageDataModel mMessageData = null;
    /**
     * Read from the intent extra message_id, with -1 when that extra is missing. It is only used
     * to fetch the message when no message object is available.
     */
    private long mMessageId = -1;

    /**
     * Keeps the most recent mail-address dialog so that the item click handler can dismiss it.
     */
    private AlertDialog mDialog = null;
    /**
     * Stays null below API 21 or when the proximity screen-off level is not supported; setWakeLock
     * and releaseWakeLock then do nothing with it.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * The first proximity sensor, looked up only when the wake lock was created.
     */
    private Sensor mSensor = null;

    /**
     * True while the proximity sensor last reported 0. In that state onPause and onStop leave the
     * headset watch and playback running; releaseWakeLock resets it.
     */
    private boolean isOffDisplay = false;

    /**
     * Watches the whole contacts tree. Each change reruns the contact lookup with isInit false, so
     * the activity result marks the timeline entry as updated.
     */
    private class ContactsUpdateObserver extends ContentObserver {
        public ContactsUpdateObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback forwards with a null URI, so both platform callback paths
            // run the same refresh.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, String.format("Start ContactsUpdateObserver onChange URI: %s", String.valueOf(uri)));
            setContactsAndFaceIcon(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, String.format("Start onAccuracyChanged sensor: %s accuracy: %d", sensor.toString(), accuracy));
    }

    /**
     * Only values[0] is read; a proximity sensor reports distance there, and any non-zero value
     * counts as the display being on. The listener is only registered between setWakeLock and
     * releaseWakeLock.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d(TAG, String.format("Start onSensorChanged accuracy: %d values: %f", event.accuracy, event.values[0]));

        // 0: off display
        if (event.values[0] == 0) {
            Log.d(TAG, "onSensorChanged: off display");
            isOffDisplay = true;
        } else {
            Log.d(TAG, "onSensorChanged: on display");
            isOffDisplay = false;
        }
    }

    /**
     * Shows flipper child 0, the linkified main text, with the sound-confirm hint. It runs when
     * the message is set, when playback pauses and when it completes.
     */
    private void resetBody() {
        Log.d(TAG, "Start resetBody");
        viewFlipperBody.setDisplayedChild(0);
        textViewMessageTap.setText(getString(R.string.text_message_sound_confirm));
    }

    private void showBodyMain() {
        Log.d(TAG, "Start showBodyMain");
        resetBody();
    }

    /**
     * Shows flipper child 1, the plain text used during playback, with the tap hint.
     */
    private void showBodyPlayer() {
        Log.d(TAG, "Start showBodyPlayer");
        viewFlipperBody.setDisplayedChild(1);
        textViewMessageTap.setText(getString(R.string.text_message_tap));
    }

    /**
     * Ties playback state to the wake lock and the flipper: start takes the proximity wake lock
     * and shows the player text, while pause and completion release it and go back to the main
     * text.
     */
    private class PlayerListenerImpl implements PlayerView.PlayerListener {
        public PlayerListenerImpl() {
        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onCompletion() {
            releaseWakeLock();
            resetBody();
        }

        @Override
        public boolean onError(int what, int extra) {
            // After a player error the control stays disabled; nothing on this screen enables it
            // again.
            playerView.setEnabled(false);
            return false;
        }

        @Override
        public void onClickOpenContacts() {
            openContacts();
        }

        @Override
        public void onStart() {
            setWakeLock();
            showBodyPlayer();
        }

        @Override
        public void onPause() {
            releaseWakeLock();
            showBodyMain();
        }

        @Override
        public void onChangeSpeaker(String tag) {

        }
    }

    /**
     * Saved under the same key, message, as the launching intent's extra. After a restore,
     * initView uses this copy, including contact ids and recognized text written into it, instead
     * of the intent's.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "Start onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putSerializable("message", mMessageData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreate");
        super.onCreate(savedInstanceState);

        // savedInstanceState is null on first creation, and mMessageData then stays null until
        // initView reads the intent.
        if (savedInstanceState != null) {
            Log.d(TAG, "Restore message data by instance");
            mMessageData = (MessageDataModel) savedInstanceState.getSerializable("message");
        }
    }

    /**
     * The headset watch started here is stopped in onPause and onStop unless the display was
     * turned off by proximity.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "Start onResume");
        super.onResume();
        playerView.startHeadsetDeviceWatch();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "Start onPause");
        super.onPause();
        // When the proximity sensor last reported near, playback and the headset watch are left
        // running, because the screen is off only for the call-style listening.
        if (!isOffDisplay) {
            playerView.stopHeadsetDeviceWatch();
            playerView.pause();
        }
    }

    @AfterViews
    public void updateMessageView() {
        Log.d(TAG, "Start updateMessageView");
        initView();
        Log.d(TAG, "End updateMessageView");
    }

    private void initView() {
        Log.d(TAG, "Start initView");

        // The observer is registered before the message loads; its refreshes wait on
        // initMessageSubject until a message arrives.
        contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);

        // The proximity wake-lock level and isWakeLockLevelSupported are only used on API 21 and
        // later, so older devices get no wake lock or sensor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                mWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, PROXIMITY_TAG);
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
                if (sensors.size() > 0) {
                    mSensor = sensors.get(0);
                }
            }
        }

        // A message restored in onCreate takes priority over the intent extra.
        if (mMessageData == null) {
            mMessageData = (MessageDataModel) getActivity().getIntent().getExtras().getSerializable("message");
        }

        // Read on every call; -1 if the extra is absent. It matters only when mMessageData is
        // still null and the message must be fetched.
        mMessageId = getActivity().getIntent().getExtras().getLong("message_id", -1);

        // The body stays hidden and the player disabled until the message has loaded and a voice
        // source has been opened.
        viewFlipperBody.setVisibility(View.INVISIBLE);
        playerView.setEnabled(false);
        playerView.setSpeakerButtonVisibility(View.GONE);

        // The order of the callbacks matters. onNext shows the message and publishes it.
        // onCompleted then starts the contact lookup and the player, both of which need
        // mMessageData. onError shows the blocking error dialog.
        subscriptions.add(initMessageObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageDataModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");

                        // isInit true: the activity result carries the message id without the
                        // update flag.
                        setContactsAndFaceIcon(true);

                        // The player chain is built only after loading completes, because
                        // initPlayerObservable reads the title, id and voice URL of the loaded
                        // message.
                        subscriptions.add(initPlayerObservable(mMessageData)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<String>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "Start onCompleted");
                                        // The player is enabled only after onNext has opened the
                                        // path or URL.
                                        playerView.setEnabled(true);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e(TAG, "onError: initPlayer", e);
                                        playerView.setEnabled(false);
                                        playerView.setSpeakerButtonVisibility(View.GONE);
                                        String message = e.getMessage();
                                        // The text is the ConnectException message built upstream
                                        // from the API result code or the Retrofit error.
                                        showSnackBarError(message);
                                    }

                                    @Override
                                    public void onNext(String path) {
                                        Log.d(TAG, "Start onNext");
                                        Log.d(TAG, String.format("Open voice file: %s", path));

                                        playerView.open(path);
                                        playerView.setMessageId(mMessageData.messageId);
                                    }
                                }));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: initMessage", e);
                        // showErrorDialog may finish the activity right away for license result
                        // codes; the error is then forwarded so that contact subscribers do not
                        // wait forever.
                        showErrorDialog(e);
                        initMessageSubject.onError(e);
                    }

                    @Override
                    public void onNext(MessageDataModel messageDataModel) {
                        Log.d(TAG, "Start onNext");
                        // The speaker button is shown first; setMessageView hides it again when
                        // the message has no audio.
                        playerView.setSpeakerButtonVisibility(View.VISIBLE);
                        mMessageData = messageDataModel;
                        setMessageView(mMessageData);
                        viewFlipperBody.setVisibility(View.VISIBLE);
                        initMessageSubject.onNext(messageDataModel);
                    }
                }));
    }

    /**
     * The main view gets the text with calendar spans and, for the two supported languages, phone
     * autolinks; the player view gets the same text without links.
     */
    private void setMessageBody(String body, String langCode) {
        Log.d(TAG, "Start setMessageBody");
        SpannableString value= setCalendarLink(body, langCode);
        messageBodyMain.setText(value);
        // Without LinkMovementMethod a TextView does not dispatch clicks to ClickableSpans, so the
        // date links would not open the calendar.
        messageBodyMain.setMovementMethod(LinkMovementMethod.getInstance());
        messageBodyPlayer.setText(body);
    }

    private void setMessageView(MessageDataModel messageData) {
        Log.d(TAG, "Start setMessageView");

        if (messageData != null) {

            // The read API is only called for unread messages and runs fire-and-forget; its result
            // is only logged.
            if(!messageData.read) {
                readMessage(messageData.messageId);
            }

            getActivity().setTitle(messageData.title);
            setMessageBody(messageData.message, messageData.code);

            // A duration of 0 means there is no audio, so the player controls, the speaker button
            // and the tap hint are hidden.
            if (messageData.duration == 0) {
                playerView.setPlayerControlVisibility(View.INVISIBLE);
                playerView.setSpeakerButtonVisibility(View.GONE);
                textViewMessageTap.setVisibility(View.INVISIBLE);
            }

            if (playerView != null) {
                playerView.setListener(new PlayerListenerImpl());
            }

            if (playerView != null) {
                playerView.setMessageTextView(messageBodyPlayer);
            }

            setLanguageView(messageData);

            // Always ends on the main text view.
            resetBody();
        }
    }

    /**
     * The language bar is hidden when there is no audio, when the text equals the
     * recognition-failure string, or when no country name is found for ja/en. Otherwise it
     * receives an empty text while a recognition for this message id is registered in
     * MainApplication, and the language name when none is.
     */
    private void setLanguageView(MessageDataModel messageData) {
        languageView.setLanguageClickListener(this);

        if (messageData.duration == 0) {
            languageView.setLayoutVisibility(View.GONE);
        } else if (messageData.message.equals(getString(R.string.text_message_fail_recognition))) {
            languageView.setLayoutVisibility(View.GONE);
        } else {
            String text = multiLanguageUtil.getDestinationCountryName(messageData.ja, messageData.en);
            if (TextUtils.isEmpty(text)) {
                languageView.setLayoutVisibility(View.GONE);
            } else {
                // MainApplication keys pending recognitions by the string form of the message id,
                // for example "1234".
                Boolean res = MainApplication.isRecognizeMessageId(String.valueOf(messageData.messageId));
                if (res) {
                    languageView.setProgressVisibility("");
                } else {
                    languageView.setProgressVisibility(text);
                }
            }
        }
    }

    /**
     * Each call adds a new subscription to initMessageSubject. Because it is a BehaviorSubject,
     * the lookup runs at once if a message is already loaded, or waits for one. The result comes
     * out of a separate BehaviorSubject that the returned Observable wraps.
     */
    private Observable<MessageTimelineDataModel> setContactsAndFaceIconObservable() {
        Log.d(TAG, "Start setContactsAndFaceIconObservable");

        BehaviorSubject<MessageTimelineDataModel> setSubject = BehaviorSubject.create();

        // observeOn moves the contact-provider queries off the thread that published the message.
        Subscription setSubscription = initMessageSubject.observeOn(Schedulers.computation()).subscribe(new Action1<MessageDataModel>() {
            @Override
            public void call(MessageDataModel messageDataModel) {
                Log.d(TAG, "Start onNext");

                // The field is read, not the replayed value, so later refreshes use the current
                // message, including ids and text written after the first load.
                MessageDataModel model = mMessageData;
                try {
                    Uri contactUri = contactsLogic.getContactUri(model.contactsId, model.lookupKey);
                    MessageTimelineDataModel timelineModel;

                    // A stored contact that still exists gives the face icon through its lookup
                    // URI. Otherwise the contact is searched by phone number, using the Android ID
                    // as the seed.
                    if (contactUri != null && contactsLogic.isContactExist(contactUri)) {
                        Log.d(TAG, "call: exist contacts data");
                        Bitmap faceIcon = contactsLogic.getFaceIconByLookupUri(model.contactsId, model.lookupKey, R.mipmap.unknown);
                        timelineModel = new MessageTimelineDataModel(faceIcon, model);
                    } else {
                        String seedId = AndroidIdUtil.getAndroidId(getContext());

                        ContactsLogic.ContactsData contactsData = contactsLogic.getContactsDataByPhoneNumber(
                                model.number, model.lastName, model.firstName, model.machineToken,
                                model.addressId, seedId, R.mipmap.unknown);

                        // The found ids are written back into the shared message, so openContacts
                        // and setContactsButton use them later.
                        model.contactsId = contactsData.contactsId;
                        model.lookupKey = contactsData.lookupKey;

                        timelineModel = new MessageTimelineDataModel(contactsData.thumbnailPhoto, model);
                    }

                    setSubject.onNext(timelineModel);
                } catch (Exception e) {
                    Log.e(TAG, "call: error", e);
                    setSubject.onError(e);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "call: onError", throwable);
                setSubject.onError(throwable);
            }
        });

        subscriptions.add(setSubscription);

        return setSubject.asObservable();
    }

    /**
     * Hides the open-contacts button until the lookup result decides whether and how to show it.
     */
    private void setContactsAndFaceIcon(boolean isInit) {
        Log.d(TAG, "Start setContactsAndFaceIcon");

        playerView.setOpenContactsVisibility(View.INVISIBLE);

        subscriptions.add(setContactsAndFaceIconObservable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageTimelineDataModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: set icon", e);
                    }

                    @Override
                    public void onNext(MessageTimelineDataModel messageTimelineDataModel) {
                        Log.d(TAG, "Start onNext");
                        setContactsButton(messageTimelineDataModel.messageDataModel.number,
                                messageTimelineDataModel.messageDataModel.contactsId,
                                messageTimelineDataModel.messageDataModel.lookupKey);
                        if (playerView != null) {
                            playerView.setFaceIconImage(messageTimelineDataModel.faceIcon);
                        }
                        // The model in the result is the same object as mMessageData, now holding
                        // the contact ids from the lookup.
                        mMessageData = messageTimelineDataModel.messageDataModel;
                        setResult(isInit, messageTimelineDataModel);
                    }
                }));
    }

    /**
     * Sets the activity result: for message 42 the first load gives timeLineMessageId=42, and a
     * later contacts change also adds timeLineMessageUpdate=true.
     */
    private void setResult(boolean isInit, MessageTimelineDataModel messageTimelineDataModel) {
        Log.d(TAG, "Start setResult");
        Intent intent = new Intent();
        intent.putExtra("timeLineMessageId", messageTimelineDataModel.messageDataModel.messageId);

        if (!isInit) {
            intent.putExtra("timeLineMessageUpdate", true);
        }

        getActivity().setResult(getActivity().RESULT_OK, intent);
    }

    /**
     * Resolves the voice source in three steps: the path of a saved voice file, then the stored
     * voice URL if voiceUtil accepts it, and otherwise a URL fetched from the message get API.
     * Because Observable.just evaluates its argument when the chain is built, the file-exists
     * check runs on the calling thread, not the subscribeOn thread.
     */
    private Observable<String> initPlayerObservable(final MessageDataModel messageDataModel) {
        Log.d(TAG, "Start initPlayerObservable");

        final String displayName = messageDataModel.title;
        // The display name and formatted receive time, together with the id, identify the saved
        // voice file.
        final String receiveTime = ReceiveTimeUtil.dateToString(messageDataModel.receiveTime);

        return Observable.just(voiceUtil.isExistsVoiceFile(messageDataModel.messageId, displayName, receiveTime))
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean isExistsVoiceFile) {
                        Observable<String> observable;

                        if (isExistsVoiceFile) {
                            Log.d(TAG, "Voice file is exists");
                            File voiceFile = voiceUtil.getVoiceFile(
                                    messageDataModel.messageId, displayName, receiveTime
                            );

                            observable = Observable.just(voiceFile.getAbsolutePath());
                        } else {
                            Log.d(TAG, "Stream voice file");

                            if (voiceUtil.checkVoiceUrlValid(messageDataModel.voiceUrl)) {
                                observable = Observable.just(messageDataModel.voiceUrl);
                            } else {
                                RestAdapter adapter = adapterUtil.createApiAdapter(true,
                                        "===API messageget===");

                                observable = adapter.create(MessageGetApi.class)
                                        .getMessage(messageDataModel.messageId)
                                        .onErrorResumeNext(new Func1<Throwable, Observable<MessageGetResponseModel>>() {
                                            @Override
                                            public Observable<MessageGetResponseModel> call(Throwable e) {
                                                String message = ApiObservableErrorUtil.getRetrofitErrorMessage(getActivity(),
                                                        e, R.string.text_message_get_message_error);
                                                return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(message), null));
                                            }
                                        })
                                        .flatMap(new Func1<MessageGetResponseModel, Observable<String>>() {
                                            @Override
                                            public Observable<String> call(MessageGetResponseModel messageGetResponseModel) {
                                                Observable<String> observable;

                                                // Only the result code "OK" yields a URL; any other
                                                // code becomes an error with the localized API
                                                // message, and the response model is attached as the
                                                // last cause.
                                                if (messageGetResponseModel.resultCode.equals("OK")) {
                                                    observable = Observable.just(messageGetResponseModel.message.voiceUrl);
                                                } else {
                                                    String message = ApiObservableErrorUtil.getApiErrorMessage(getActivity(),
                                                            messageGetResponseModel.resultCode, R.string.text_message_get_message_error);
                                                    observable = Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(message), messageGetResponseModel));
                                                }

                                                return observable;
                                            }
                                        });
                            }
                        }
                        return observable;
                    }
                });
    }

    private Observable<MessageDataModel> initMessageObservable() {
        Log.d(TAG, "Start initMessageObservable");

        // Observable.just takes mMessageData when the chain is built; when it is null, the message
        // is fetched by mMessageId through messageUtil.
        return Observable.just(mMessageData).flatMap(
                new Func1<MessageDataModel, Observable<MessageDataModel>>() {
                    @Override
                    public Observable<MessageDataModel> call(MessageDataModel messageDataModel) {
                        Observable<MessageDataModel> observable;

                        if (messageDataModel != null) {
                            Log.d(TAG, "Use intent data");
                            observable = Observable.just(messageDataModel) ;
                        } else {
                            Log.d(TAG, "Get message get API data");
                            observable = messageUtil.getMessageObservable(mMessageId);
                        }

                        return observable;
                    }
                });
    }

    /**
     * Marks the message as read on the server. Failures are only logged and do not change the
     * screen.
     */
    private void readMessage(long messageId) {
        Log.d(TAG, "Start readMessage");

        RestAdapter adapter = adapterUtil.createApiAdapter(true,
                "===API messageread===");

        subscriptions.add(adapter.create(MessageReadApi.class)
                .readMessage(messageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageReadResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: message read", e);
                    }

                    @Override
                    public void onNext(MessageReadResponseModel messageReadResponseModel) {
                        Log.d(TAG, "Start onNext");
                        Log.d(TAG, String.format("Result code is %s", messageReadResponseModel.resultCode));
                    }
                }));
    }

    /**
     * The button is hidden for numbers checkNumber rejects. For other numbers it reads register
     * when the stored contact ids do not resolve to an existing contact, and open when they do.
     */
    private void setContactsButton(String number, long contactsId, String lookupKey) {
        Log.d(TAG, "Start setContactsButton");
        if (!checkNumber(number)) {
            playerView.setOpenContactsVisibility(View.INVISIBLE);
        } else {
            playerView.setOpenContactsVisibility(View.VISIBLE);
            Uri contactUri = contactsLogic.getContactUri(contactsId, lookupKey);
            if (!contactsLogic.isContactExist(contactUri)) {
                playerView.setOpenContactsText(getString(R.string.text_regist_contacts));
            } else {
                playerView.setOpenContactsText(getString(R.string.text_open_contacts));
            }
        }
    }

    /**
     * Same proximity rule as onPause: playback keeps going while the screen is off by proximity.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "Start onStop");
        if (!isOffDisplay) {
            playerView.stopHeadsetDeviceWatch();
            playerView.pause();
        }
        super.onStop();
    }

    /**
     * Subscriptions are cancelled first so that no pending callback touches the views that are
     * being destroyed; then the observer and the player are stopped.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        subscriptions.unsubscribe();
        contentResolver.unregisterContentObserver(contentObserver);
        playerView.stopPlayback();
        super.onDestroyView();
    }

    /**
     * Opens the stored contact if it still exists; otherwise it falls through to adding a new
     * contact. Nothing happens before a message is set, or when no app handles the view intent.
     */
    public void openContacts() {
        Log.d(TAG, "Start openContacts");
        if (mMessageData != null) {
            Uri contactUri = contactsLogic.getContactUri(mMessageData.contactsId, mMessageData.lookupKey);

            if (!contactsLogic.isContactExist(contactUri)) {
                openNewContacts();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (IntentCheckUtil.isImplicitIntet(getContext(), intent)) {
                    startActivity(intent);
                }
            }
        }
    }

    public void openNewContacts() {
        Log.d(TAG, "Start openNewContacts");
        if (mMessageData != null) {

            String number = mMessageData.number;
            // The country code is stripped to a local form: in the US +15551234567 becomes
            // 5551234567; elsewhere +81312345678 becomes 0312345678. Numbers without that prefix
            // are passed on unchanged.
            if (destinationCountryUtil.isCountryUS()) {
                if (number.startsWith("+1")) {
                    number = mMessageData.number.replaceFirst("\\+1", "");
                }
            } else {
                if (number.startsWith("+81")) {
                    number = mMessageData.number.replaceFirst("\\+81", "0");
                }
            }

            // ACTION_INSERT_OR_EDIT lets the user either create a contact or add the number to an
            // existing one.
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (IntentCheckUtil.isImplicitIntet(getContext(), intent)) {
                startActivity(intent);
            } else {
                showSnackBarError(getString(R.string.text_message_error_contacts));
            }
        }
    }

    @Click (R.id.button_message_call)
    public void buttonMessageCallClicked() {
        Log.d(TAG, "Start buttonMessageResutnClicked");

        // Shows a snackbar for numbers that checkNumber rejects, or when the chosen call app could
        // not be started.
        if (mMessageData != null) {

            String telNumber = mMessageData.number;

            if (!checkNumber(telNumber)) {
                showSnackBarError(getString(R.string.text_message_error_call_number));
            } else {
                if (!startTellSettingApp(telNumber)) {
                    showSnackBarError(getString(R.string.text_message_error_call));
                }
            }
        }
    }

    /**
     * The tel_app preference picks the TellSetting, whose startTelApp reports with false that it
     * could not start a call for this number.
     */
    private boolean startTellSettingApp(String telNumber){
        Log.d(TAG, "Start startTellSettingApp");

        String tellSettingKey = preferences.tel_app().get();

        TellSetting tellSetting = TellSettingData.getSettingDataByKey(tellSettingKey);

        return tellSetting.startTelApp(getContext(), telNumber);
    }

    @Click (R.id.button_message_sms)
    public void buttonMessageSmsClicked() {
        Log.d(TAG, "Start buttonMessageSmsClicked");

        if (mMessageData != null) {

            String telNumber = mMessageData.number;

            if (!checkNumber(telNumber)) {
                // A rejected number becomes "", so the URI is sms: and the composer opens without
                // a recipient.
                telNumber = "";
            }

            String sms = String.format("sms:%s", telNumber);

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(sms));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (IntentCheckUtil.isImplicitIntet(getContext(), intent)) {
                startActivity(intent);
            } else {
                showSnackBarError(getString(R.string.text_message_error_sms));
            }
        }
    }

    @Click (R.id.button_message_mail)
    public void buttonMessageMailClicked() {
        Log.d(TAG, "Start buttonMessageMailClicked");
        // The number of addresses decides the path: a rejected number or no addresses opens an
        // empty mailto, one address is used directly, and two or more open a selection dialog.
        if (mMessageData != null) {
            if (!checkNumber(mMessageData.number)) {
                startMailApp("");
            } else {
                final ArrayList<ContactsLogic.ContactsEMailData> contactsEMailData = contactsLogic.getContactsEMailDataByPhoneNumber(
                        mMessageData.number, R.mipmap.unknown);

                if (contactsEMailData.isEmpty()) {
                    startMailApp("");
                } else if (contactsEMailData.size() == 1) {
                    ContactsLogic.ContactsEMailData data = contactsEMailData.get(0);
                    String address = data.eMailData.address;
                    startMailApp(address);
                } else {
                    showMailAddressSelectDialog(contactsEMailData, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Log.d(TAG, "Start onItemClick");
                            // mDialog is the dialog built just before this listener can fire, so
                            // dismissing it closes the list that was tapped.
                            mDialog.dismiss();
                            ContactsLogic.ContactsEMailData data = contactsEMailData.get(position);
                            String address = data.eMailData.address;
                            startMailApp(address);
                        }
                    });
                }
            }
        }
    }

    @Click (R.id.button_message_forward)
    public void buttonMessageForwardClicked() {
        Log.d(TAG, "Start buttonMessageForwardClicked");
        forwardMessage();
    }

    /**
     * Needs the fragment's root view, so it only works while the view exists.
     */
    private void showSnackBarError(final String error) {
        Log.d(TAG, "Start showSnackBarError");
        Snackbar.make(getView(), error, Snackbar.LENGTH_LONG).show();
    }

    private void showMailAddressSelectDialog(final ArrayList<ContactsLogic.ContactsEMailData> contactsEMailData, AdapterView.OnItemClickListener clickListener) {
        Log.d(TAG, "Start showMailAddressSelectDialog");

        // Must run before the ListView is attached so that the adapter already holds this list.
        mailAddressSelectAdapter.setContactsEMailData(contactsEMailData);
        ListView mailListView = new ListView(getActivity());
        mailListView.setAdapter(mailAddressSelectAdapter);
        mailListView.setOnItemClickListener(clickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AppTheme_MailForwardAlertDialog);

        builder.setTitle(R.string.text_message_mail_select);
        builder.setView(mailListView).create();

        // The positive slot carries the cancel label and only dismisses the dialog; with outside
        // touch disabled, buttons or a list item close it.
        builder.setPositiveButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.d(TAG, "Start onClick");
                dialog.dismiss();
            }
        });

        // Stored so the item click listener can dismiss this instance.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void forwardMessage() {
        Log.d(TAG, "Start forwardMessage");

        if (mMessageData != null) {
            // Disabled to block repeated taps while the file is fetched; onNext, onError and
            // onCompleted each enable it again.
            buttonForward.setEnabled(false);

            long messageId = mMessageData.messageId;
            final String displayName = mMessageData.title;
            String voiceUrl = mMessageData.voiceUrl;
            String receiveTime = ReceiveTimeUtil.dateToString(mMessageData.receiveTime);
            final String message = mMessageData.message;

            // The file-exists check runs when the chain is built; getVoiceFileFunc then produces
            // the File, either the saved one or one downloaded from voiceUrl.
            subscriptions.add(Observable.just(voiceUtil.isExistsVoiceFile(messageId, displayName, receiveTime))
                    .flatMap(voiceUtil.getVoiceFileFunc(messageId, displayName, receiveTime, voiceUrl))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<File>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "Start onCompleted");
                            buttonForward.setEnabled(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "Start onError");
                            buttonForward.setEnabled(true);
                            String message = e.getMessage();
                            showSnackBarError(message);
                        }

                        @Override
                        public void onNext(File downloadFile) {
                            Log.d(TAG, "Start onNext");
                            // ForwardMessageUtil returns false when it could not hand the message
                            // to another app, which shows the forward error.
                            if (!ForwardMessageUtil.forwardMessage(getContext(), displayName, message, downloadFile)) {
                                showSnackBarError(getString(R.string.text_timeline_forward_app_error));
                            }

                            buttonForward.setEnabled(true);
                        }
                    }));
        }
    }

    /**
     * An empty address gives mailto:, which opens the mail composer with no recipient.
     */
    private void startMailApp(String mailAddress) {
        Log.d(TAG, "Start startMailApp");

        String mail = String.format("mailto:%s", mailAddress);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(mail));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (IntentCheckUtil.isImplicitIntet(getContext(), intent)) {
            startActivity(intent);
        } else {
            showSnackBarError(getString(R.string.text_message_error_mail));
        }
    }

    /**
     * Rejects null or empty numbers and the two placeholder values: "Coin" and "Anonymous" give
     * false, and "0312345678" gives true.
     */
    private boolean checkNumber(String number) {

        if (TextUtils.isEmpty(number) ||
                number.equals("Coin") ||
                number.equals("Anonymous")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * For a MessageGetResponseModel attached as the last cause, three license result codes finish
     * the activity at once with no dialog, and any other code shows its localized API message.
     * Every other error shows the network-error text. Pressing OK also finishes the activity.
     */
    private void showErrorDialog(Throwable throwable) {
        Log.d(TAG, "Start showErrorDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AppTheme_MailForwardAlertDialog);

        Throwable cause = throwable.getCause();

        // addValueAsLastCause puts an OnNextValue in the cause chain; with a null value the
        // instanceof test below fails and the generic text is used.
        if (cause != null && cause instanceof OnErrorThrowable.OnNextValue) {
            OnErrorThrowable.OnNextValue nextValue = (OnErrorThrowable.OnNextValue) cause;
            if (nextValue.getValue() instanceof MessageGetResponseModel) {
                MessageGetResponseModel responseModel = (MessageGetResponseModel) nextValue.getValue();

                //試用期限切れの場合はアプリを終了
                if (responseModel.resultCode.equalsIgnoreCase("INFO_TEST_EXPIRED")) {
                    Log.d(TAG, "showErrorDialog: test expired");
                    getActivity().finish();
                    return;
                }

                //失効の場合はアプリを終了
                if (responseModel.resultCode.equalsIgnoreCase("INFO_LICENCE_INVALID")) {
                    Log.d(TAG, "showErrorDialog: expired");
                    getActivity().finish();
                    return;
                }

                //解約の場合はアプリを終了
                if (responseModel.resultCode.equalsIgnoreCase("INFO_LICENCE_TERMINATED")) {
                    Log.d(TAG, "showErrorDialog: terminated");
                    getActivity().finish();
                    return;
                }

                String message = ApiObservableErrorUtil.getApiErrorMessage(getContext(),
                        responseModel.resultCode, R.string.text_message_get_message_error);

                builder.setMessage(message);
            } else {
                builder.setMessage(R.string.text_network_error);
            }
        } else {
            builder.setMessage(R.string.text_network_error);
        }

        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Start onClick positive button");
                getActivity().finish();
            }
        });

        AlertDialog dialog = builder.create();
        // Touching outside does not close it, so the user has to press OK, which finishes the
        // activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Called when playback starts. While the lock is held the system turns the screen off when
     * something is near, and the listener keeps isOffDisplay up to date.
     */
    private void setWakeLock() {
        Log.d(TAG, "Start setmWakeLock");

        if (mWakeLock != null) {
            mWakeLock.acquire();
        }

        if (mSensor != null) {
            sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void releaseWakeLock() {
        Log.d(TAG, "Start releaseWakeLock");

        // Cleared first so that the next onPause or onStop pauses playback normally even if the
        // last reading was near.
        isOffDisplay = false;

        // isHeld guards against releasing a lock that was never acquired, for example after pause
        // was called without a start.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // With RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY the screen stays off until the object
                // moves away, instead of turning on against the face.
                mWakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
            } else {
                mWakeLock.release();
            }
        }

        if (mSensor != null) {
            sensorManager.unregisterListener(this, mSensor);
        }
    }

    /**
     * Builds a SpannableString with one TextClickSpan per date or time match for jpn-JPN or
     * eng-USA and sets phone autolinking on messageBodyMain as a side effect. Other codes get
     * plain text and no autolinks. Each span passes its text and langCode to
     * startCalendarContract.
     */
    private SpannableString setCalendarLink(String messageBodyStr, final String langCode) {

        OnLinkClickListener listener = new OnLinkClickListener() {
            @Override
            public void onLinkClick(String tag) {
                startCalendarContract(tag, langCode);
            }
        };

        String patternLanguage;
        Pattern pattern;
        SpannableString messageBody= new SpannableString(messageBodyStr);

        switch (langCode) {
            case "jpn-JPN":
                messageBodyMain.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                patternLanguage = CALENDER_PATTERN_JA;
                break;

            case "eng-USA":
                messageBodyMain.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                patternLanguage = CALENDER_PATTERN_US;
                break;

            default:
                // A mask of 0 clears any phone autolinking that an earlier message in another
                // language had set.
                messageBodyMain.setAutoLinkMask(0);
                return messageBody ;
        }

        // The pattern is compiled again on every call; the text is matched only once per message
        // update.
        pattern = Pattern.compile(patternLanguage);
        Matcher patternMatcher = pattern.matcher(messageBodyStr);

        while (patternMatcher.find()) {
            // A find() on an empty match still advances by one, so the loop moves on through the
            // text and only skips creating a span.
            if (patternMatcher.group().isEmpty() || patternMatcher.group().equals("の")) {
                continue;
            }

            int start = patternMatcher.start();
            int end = patternMatcher.end();
            String linkStr = patternMatcher.group();
            Log.d(TAG, String.format("match string: %s", linkStr));

            // A leading の is cut from both the text and the span range, for example の3時 links only
            // 3時; a trailing one is cut the same way, for example 3月5日の links 3月5日.
            if (patternMatcher.group().startsWith("の")) {
                linkStr = patternMatcher.group().substring(1);
                start = patternMatcher.start() + 1;
            } else if (patternMatcher.group().endsWith("の")) {
                linkStr = patternMatcher.group().substring(0, patternMatcher.group().length() - 1);
                end = patternMatcher.end() - 1;
            }
            Log.d(TAG, String.format("link string: %s", linkStr));
            TextClickSpan span = new TextClickSpan(linkStr, listener);
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at its edges.
            messageBody.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return messageBody;
    }

    /**
     * Static, so a span does not hold the fragment itself; it calls the listener with the text it
     * was created with.
     */
    private static class TextClickSpan extends ClickableSpan {

        private OnLinkClickListener mListener;
        private String mText;

        public TextClickSpan(String text, OnLinkClickListener listener) {
            mText = text;
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (mListener != null) {
                mListener.onLinkClick(mText);
            }
        }
    }

    /**
     * CalendarLinkUtil turns the link text and language code into a start time, which is passed to
     * the calendar app's insert-event screen. When no app can take the intent a snackbar is shown.
     */
    private void startCalendarContract(String linkStr, String langCode) {
        Log.d(TAG, String.format("Start startCalendarContract: %s, code: %s", linkStr, langCode));

        Calendar beginTime = CalendarLinkUtil.getBeginTime(linkStr, langCode);

        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);

        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (IntentCheckUtil.isImplicitIntet(getContext(), intent)) {
            startActivity(intent);
        } else {
            showSnackBarError(getString(R.string.text_message_error_calendar));
        }

        Log.d(TAG, "End startCalendarContract");
    }

    /**
     * Logs the tap to analytics and then fetches the available recognition languages before
     * showing the dialog.
     */
    @Override
    public void onLanguageClicked() {
        Log.d(TAG, "Start languageClicked");

        gaUtil.sendButtonEvent(getString(R.string.text_ga_screen_message),
                getString(R.string.text_ga_button_message_language));

        getAsrLanguagesByApi();
    }

    private void getAsrLanguagesByApi() {
        Log.d(TAG, "Start getAsrLanguagesByApi");

        subscriptions.add(multiLanguageUtil.getAsrLanguagesObservable(TAG).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AsrLanguagesGetResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: getAsrLanguages API", e);
                        SnackbarUtil.showSnackbar(getView(), e.getMessage());
                        // The language name becomes clickable again so the user can retry after a
                        // failed fetch.
                        languageView.setLanguageNameClickable(true);
                    }

                    @Override
                    public void onNext(AsrLanguagesGetResponseModel responseModel) {
                        Log.d(TAG, "Start onNext");
                        showLanguageSettingDialog(responseModel);
                    }
                }));
    }

    /**
     * Opens the language dialog with the message's current code preselected.
     */
    private void showLanguageSettingDialog(AsrLanguagesGetResponseModel responseModel) {
        Log.d(TAG, "Start showLanguageSettingDialog");
        LanguageSelectDialogFragment dialog = LanguageSelectDialogFragment_
                .builder()
                .languageCode(mMessageData.code)
                .languages(responseModel)
                .build();

        // The target fragment is this fragment, which implements the dialog's OnClickListener for
        // the recognition and cancel callbacks.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), TAG_LANGUAGE_SELECE);
    }

    /**
     * Picking the language the message is already in only re-enables the name and sends nothing.
     * Any other choice logs the tap, shows the progress state and requests recognition.
     */
    @Override
    public void onRecognitionClicked(String selectCode, Boolean permanent) {
        Log.d(TAG, String.format("Start onRecognitionClicked selectCode: %s, permanent: %s",
                selectCode, String.valueOf(permanent)));

        if (selectCode.equals(mMessageData.code)) {
            languageView.setLanguageNameClickable(true);
            return;
        }

        gaUtil.sendButtonEventWithLanguageCode(getString(R.string.text_ga_screen_message),
                getString(R.string.text_ga_button_message_recognition), selectCode);

        // The empty text is the same state setLanguageView uses while a recognition is pending.
        languageView.setProgressVisibility("");

        messageRecognizeByApi(mMessageData.messageId, selectCode, permanent);
    }

    @Override
    public void onCancelClicked() {
        Log.d(TAG, "Start onCancelClicked");
        languageView.setLanguageNameClickable(true);
    }

    /**
     * The API only queues the work. On success MessageRecognizeService is started with the queue
     * URL, temporary credentials and message id, and the result comes back through
     * messageRecognizeReceiver. On failure the language name is shown again.
     */
    private void messageRecognizeByApi(long messageid, String langCode, Boolean permanent) {
        Log.d(TAG, String.format("Start messageRecognizeByApi messageid: %d, langCode: %s, permanent: %s",
                messageid, langCode, String.valueOf(permanent)));

        subscriptions.add(messageRecognizeObservable(messageid, langCode, permanent).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageRecognizeResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: getAsrLanguages API", e);
                        SnackbarUtil.showSnackbar(getView(), e.getMessage());
                        changeLanguageLayout(mMessageData.ja, mMessageData.en);
                    }

                    @Override
                    public void onNext(MessageRecognizeResponseModel responseModel) {
                        Log.d(TAG, "Start onNext");
                        SqsQueueDataModel queueData = responseModel.queue;

                        MessageRecognizeService_.IntentBuilder_ builder = MessageRecognizeService_.intent(getContext())
                                .extra("queueUrl", queueData.url)
                                .extra("accessKey", queueData.credentials.access_key_id)
                                .extra("secretKey", queueData.credentials.secret_access_key)
                                .extra("sessionToken", queueData.credentials.session_token)
                                .extra("messageid", responseModel.messageid);

                        builder.start();
                    }
                }));
    }

    /**
     * Like the message get chain: Retrofit errors and non-"OK" result codes both become
     * ConnectExceptions with a localized message and a null attached value.
     */
    private Observable<MessageRecognizeResponseModel> messageRecognizeObservable(long messageid, String langCode, Boolean permanent) {
        Log.d(TAG, "Start messageRecognizeObservable");
        RestAdapter adapter = adapterUtil.createApiAdapter(true,
                "===API messagerecognize===");

        return adapter.create(MessageRecognizeApi.class).messagerecognize(messageid, langCode, permanent)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends MessageRecognizeResponseModel>>() {
                    @Override
                    public Observable<? extends MessageRecognizeResponseModel> call(Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: messagerecognize API");
                        String message = ApiObservableErrorUtil.getRetrofitErrorMessage(getContext(),
                                throwable, R.string.text_message_error_recognition);
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                new ConnectException(message), null));
                    }
                })
                .flatMap(new Func1<MessageRecognizeResponseModel, Observable<MessageRecognizeResponseModel>>() {
                    @Override
                    public Observable<MessageRecognizeResponseModel> call(MessageRecognizeResponseModel responseModel) {
                        Observable<MessageRecognizeResponseModel> observable;
                        if (!responseModel.resultCode.equals("OK")) {
                            Log.d(TAG, "API Result code is not OK");
                            String message = ApiObservableErrorUtil.getApiErrorMessage(getContext(),
                                    responseModel.resultCode, R.string.text_message_error_recognition);
                            observable = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                    new ConnectException(message), null));
                        } else {
                            observable = Observable.just(responseModel);
                        }
                        return observable;
                    }
                });
    }

    /**
     * Shows the country name for the given ja/en pair, which leaves the progress state.
     */
    private void changeLanguageLayout(String ja, String en) {
        String text = multiLanguageUtil.getDestinationCountryName(ja, en);
        languageView.setProgressVisibility(text);
    }

    /**
     * Receives the local AMAZON_SQS_ACTION broadcast. Results for other message ids are ignored.
     * Kind 0 applies new text, kind 1 shows the sent error message, kind 2 shows the generic
     * recognition error, and any other kind does nothing.
     */
    @Receiver(actions = "AMAZON_SQS_ACTION", local = true)
    public void messageRecognizeReceiver(@Receiver.Extra("messageid") long messageId,
                                     @Receiver.Extra("errorMessage") String errMessage,
                                     @Receiver.Extra("errorKind") int kind,
                                     @Receiver.Extra("messageCache") boolean cache,
                                     @Receiver.Extra("messageBody") String body,
                                     @Receiver.Extra("messageLanguageCode") String langCode,
                                     @Receiver.Extra("messageLanguageName") String[] ja_en) {
        Log.d(TAG, String.format("Start messageRecognizeReceiver message id: %d, kind: %d, cache: %s",
                messageId, kind, String.valueOf(cache)));

        if (messageId != mMessageData.messageId) {
            return;
        }

        switch (kind) {
            case 0:
                messageUpdateReceiver(messageId, cache, body, langCode, ja_en);
                break;

            case 1:
                messageErrorReceiver(errMessage);
                break;

            case 2:
                sqsErrorReceiver();
                break;
        }
    }

    private void sqsErrorReceiver() {
        Log.d(TAG, "Start sqsErrorReceiver");
        showSnackBarError(getString(R.string.text_message_error_recognition));
        changeLanguageLayout(mMessageData.ja, mMessageData.en);
    }

    private void messageErrorReceiver(String errMessage) {
        Log.d(TAG, "Start messageErrorReceiver");
        showSnackBarError(errMessage);
        changeLanguageLayout(mMessageData.ja, mMessageData.en);
    }
    /**
     * With cache true the text, code and names come from the message cache, and nothing changes if
     * the cache has no entry. Otherwise they come from the extras, with ja_en[0] the Japanese name
     * and ja_en[1] the English one.
     */
    private void messageUpdateReceiver(long messageId, boolean cache, String body,
                                   String langCode, String[] ja_en) {
        Log.d(TAG, "Start messageUpdateReceiver");
        String ja, en;
        if (cache) {
            MessageListApiDataModel cacheData = messageUtil.getDataFromMessageCache(messageId);
            if (cacheData == null) {
                return;
            }
            body = cacheData.message;
            langCode = cacheData.language.code;
            ja = cacheData.language.name.ja;
            en = cacheData.language.name.en;
        } else {
            ja = ja_en[0];
            en = ja_en[1];
        }

        // Writing into the shared message makes later language picks, saved state and contact
        // refreshes see the recognized text and code.
        mMessageData.ja = ja;
        mMessageData.en = en;
        mMessageData.code = langCode;
        mMessageData.message = body;

        // setMessageBody rebuilds the date links for the new language code, so an eng-USA result
        // gets the US pattern.
        setMessageBody(body, langCode);

        if (playerView != null) {
            playerView.setMessageTextView(messageBodyPlayer);
        }

        changeLanguageLayout(ja, en);
    }
}
