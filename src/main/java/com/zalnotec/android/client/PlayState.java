/*
 * The controller's two reported states; Paused also means stopped or nothing loaded.
 */
package com.zalnotec.android.client;

public enum PlayState
{
    Playing,
    Paused
}
