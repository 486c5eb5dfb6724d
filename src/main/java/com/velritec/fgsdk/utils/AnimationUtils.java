/*
 * Builds a fade-out that animates alpha from fully opaque to fully transparent over the duration
 * the caller gives, in milliseconds.
 */
package com.velritec.fgsdk.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {

    /** A fade-out over the given milliseconds. */
    public static Animation createAnimation(long duration) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        return animation;
    }
}
