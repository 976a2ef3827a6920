package com.zenvora.chat.Util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class TipHelper {

    /** Vibrates in the pattern (off, on, off, on... ms), over and over when repeat. */
    public static void Vibrate(Activity activity, long[] pattern, boolean repeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // The repeat index 1 restarts the pattern from its first on-period, which skips the
        // opening delay; -1 plays the pattern once.
        vib.vibrate(pattern, repeat ? 1 : -1);
    }
}
