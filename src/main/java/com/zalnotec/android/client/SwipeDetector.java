package com.zalnotec.android.client;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener
{
    private static final int MIN_DISTANCE = 100;

    private float downX;
    private float downY;
    private boolean swipeDetected = false;

    public boolean swipeDetected()
    {
        return swipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swipeDetected = false;
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                swipeDetected = Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY);
                break;
        }

        // The list still handles the touch, so onItemClick follows and reads the result.
        return false;
    }
}
