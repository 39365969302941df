package com.zalnotec.android.client;

import android.view.View;

public class PreviousButtonOnClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        MediaPlayerController.getInstance().playPrevious();
    }
}
