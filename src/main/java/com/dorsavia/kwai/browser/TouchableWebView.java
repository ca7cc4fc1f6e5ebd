/*
 * A WebView that records where each touch went down, in view coordinates, so other code can read
 * the last press position through getClickX and getClickY.
 */
package com.dorsavia.kwai.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class TouchableWebView extends WebView implements View.OnTouchListener {

    public float clickX;

    public float getClickY() {
        return clickY;
    }

    public float clickY;

    public TouchableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public float getClickX() {
        return clickX;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickX = event.getX();
            clickY = event.getY();
        }
        // Returning false leaves the event to the WebView's own handling, so scrolling and taps
        // still work.
        return false;
    }
}
