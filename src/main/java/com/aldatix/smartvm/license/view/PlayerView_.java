package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayerView_
    extends PlayerView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PlayerView_(Context context) {
        super(context);
        init_();
    }

    public PlayerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PlayerView build(Context context) {
        PlayerView_ instance = new PlayerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.message_player, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences = new AppPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gaUtil = GoogleAnalyticsUtil_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PlayerView build(Context context, AttributeSet attrs) {
        PlayerView_ instance = new PlayerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        buttonPlay = ((ImageButton) hasViews.findViewById(R.id.button_play));
        seekbar = ((SeekBar) hasViews.findViewById(R.id.seekBar_player));
        faceImage = ((CircleImageView) hasViews.findViewById(R.id.imageView_face_icon));
        openContacts = ((TextView) hasViews.findViewById(R.id.textView_open_contacts));
        speakerButton = ((Button) hasViews.findViewById(R.id.button_speaker));
        if (buttonPlay!= null) {
            buttonPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerView_.this.onClickPlay();
                }
            });
        }
        if (openContacts!= null) {
            openContacts.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerView_.this.onClickOpenContacts();
                }
            });
        }
        if (speakerButton!= null) {
            speakerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerView_.this.onClickSpeakerButton();
                }
            });
        }
        if (seekbar!= null) {
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    PlayerView_.this.onProgressChanged(seekBar, progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        initView();
    }

}
