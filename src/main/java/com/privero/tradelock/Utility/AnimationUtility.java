/*
 * Fades a view in by animating its alpha to 1 over half a second.
 */
package com.privero.tradelock.Utility;

import android.view.View;

// simple view animations
public class AnimationUtility {
    private static AnimationUtility instance;

    public static AnimationUtility getInstance() {
        if (instance == null)
            instance = new AnimationUtility();
        return instance;
    }

    public void appearAnimation(View v) {
        v.animate().alpha(1f).setDuration(500);
    }
}
