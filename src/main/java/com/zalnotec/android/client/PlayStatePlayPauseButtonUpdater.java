/*
 * Keeps a play/pause image button in step with the controller. It shows the pause icon while
 * playing and the play icon otherwise. It receives the current state as soon as it is registered.
 */
package com.zalnotec.android.client;

import android.widget.ImageButton;

public class PlayStatePlayPauseButtonUpdater implements MediaPlayerController.OnPlayStateChangedListener
{
    ImageButton buttonToUpdate;

    public PlayStatePlayPauseButtonUpdater(ImageButton buttonToUpdate)
    {
        this.buttonToUpdate = buttonToUpdate;
    }

    @Override
    public void onPlayStateChanged(PlayState playState)
    {
        // Playing shows the pause image because the button's next action would be to pause.
        switch (playState)
        {
            case Playing:
                buttonToUpdate.setImageResource(R.drawable.ic_media_control_pause);
                break;
            case Paused:
                buttonToUpdate.setImageResource(R.drawable.ic_media_control_play);
                break;
        }
    }
}
