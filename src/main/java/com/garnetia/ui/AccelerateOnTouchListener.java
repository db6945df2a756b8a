/*
 * Callback contract that passes an Android MotionEvent to an implementer and returns a boolean.
 */
package com.garnetia.ui;

import android.view.MotionEvent;

public interface AccelerateOnTouchListener {

    public boolean onTouchEvent(MotionEvent event);

}
