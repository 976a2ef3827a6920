/*
 * A process-wide singleton that plays the system's default ringtone. play replaces any ringtone
 * still playing, and stop ends it.
 */
package com.zenvora.chat.uikit.common.util.media;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 提示音播放（抖一抖的铃声用系统默认铃声）
 */
public class AVChatSoundPlayer {

    public enum RingerTypeEnum {
        RING
    }

    private static AVChatSoundPlayer instance;

    private final Context context;
    private Ringtone ringtone;

    public static synchronized AVChatSoundPlayer instance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton never holds on to an
            // activity.
            instance = new AVChatSoundPlayer(context.getApplicationContext());
        }
        return instance;
    }

    private AVChatSoundPlayer(Context context) {
        this.context = context;
    }

    public synchronized void play(RingerTypeEnum type) {
        stop();
        // The type argument does not change the sound: RING is its only value, and the default
        // ringtone URI is always used.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(context, uri);
        // getRingtone can return null when no ringtone is available.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public synchronized void stop() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}
