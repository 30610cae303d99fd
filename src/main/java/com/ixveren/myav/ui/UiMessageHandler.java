/*
 * Main-thread handler that applies UI updates described by each message's Bundle. A positive beep
 * value plays the default notification sound on that audio stream. Otherwise the view with id
 * viewID is updated according to its class-name suffix, setting text, colour, alpha and optionally
 * a blinking animation. setActivity must be called before any message arrives, and setContext
 * before any beep message.
 */
package com.ixveren.myav.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

public class UiMessageHandler extends Handler {

    private Activity activity;

    Context context;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContext(Context context) { this.context = context; }

    /**
     * Plays the default notification sound once on the given stream; when that stream's volume is
     * zero, the player is released without being prepared.
     */
    public void playBeep(Context context, int stream) throws IOException {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, notification);
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if ( audioManager.getStreamVolume( stream) != 0 ) { //don't bother playing sound if volume not up
            mediaPlayer.setAudioStreamType(stream);
            mediaPlayer.setLooping(false);
            // prepare() loads the sound synchronously and can throw IOException, which is passed
            // to the caller.
            mediaPlayer.prepare();
            // The player is released once the beep has played.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mediaPlayer.start();
        } else {
            mediaPlayer.release();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle messageBundle = msg.getData();
        // Missing keys read as defaults: 0 for viewID and beep, 0f for alpha, false for blinker,
        // and null for the strings.
        int viewID = messageBundle.getInt("viewID");
        String color = messageBundle.getString("colour");// pass either hexadecimal e.q. '#RRGGBB' or name e.q. 'RED', ''
        String text = messageBundle.getString("text");
        Float newAlpha = messageBundle.getFloat("alpha");
        Boolean blink = messageBundle.getBoolean("blinker");
        int beepScheme = messageBundle.getInt("beep");

        View v = activity.findViewById(viewID);

        // A beep message updates no view, even when viewID is also set.
        if (beepScheme > 0) {
            try {
                playBeep(context, beepScheme); //console beep
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (v != null) {
            // The branch is chosen by the suffix of the runtime class name, e.g. class
            // android.widget.TextView takes the text branch; a view matching no suffix is left
            // unchanged.
            String ClassName = v.getClass().toString().trim();

            if (ClassName.endsWith("TextView")) {
                TextView currentTextView = (TextView) v;
                currentTextView.setText(text);
                // An empty colour string keeps the current text colour; any other value goes
                // through Color.parseColor.
                if (color.length() > 0) {
                    currentTextView.setTextColor(Color.parseColor(color));
                }
                if (blink) {
                    //current animation
                    Animation animation = new AlphaAnimation(newAlpha, 0.5F);  //Change alpha from given value to half visible
                    animation.setDuration(500);  // duration - a half second
                    animation.setInterpolator(new LinearInterpolator());  // do not alter animation rate
                    animation.setRepeatCount(20);  // repeat animation (forwards, then in reverse)
                    animation.setRepeatMode(Animation.REVERSE);
                    currentTextView.startAnimation(animation);  // Set view to appear blinking
                }
                else {
                    //cancel animation
                    currentTextView.clearAnimation();
                    // Without blinking, alpha is set directly, so a message with no alpha gives 0,
                    // a fully transparent view.
                    currentTextView.setAlpha(newAlpha);
                }
            }

            if (ClassName.endsWith("RelativeLayout")) {
                RelativeLayout currentRelativeLayout = (RelativeLayout) v;
                if (color.length() > 0) {
                    // The colour multiplies over the existing background drawable instead of
                    // replacing it.
                    currentRelativeLayout.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                }
                if (blink) {
                    Animation animation = new AlphaAnimation(newAlpha, 0.5F);  //Change alpha from given value to half visible
                    animation.setDuration(500);  // duration - a half second
                    animation.setInterpolator(new LinearInterpolator());  // do not alter animation rate
                    animation.setRepeatCount(20);  // repeat animation (forwards, then in reverse)
                    animation.setRepeatMode(Animation.REVERSE);
                    currentRelativeLayout.startAnimation(animation);  // Set view to appear blinking
                }
                else {
                    //cancel animation
                    currentRelativeLayout.clearAnimation();
                    currentRelativeLayout.setAlpha(newAlpha);
                }
            }

            // LinearLayout views take only colour and alpha; blinker is ignored, and the colour
            // replaces the background outright.
            if (ClassName.endsWith("LinearLayout")) {
                LinearLayout currentLinearLayout = (LinearLayout) v;
                if (color.length() > 0) {
                    currentLinearLayout.setBackgroundColor(Color.parseColor(color));
                }
                currentLinearLayout.setAlpha(newAlpha);
            }

        }
    }
}
