/*
 * Callback taking the Playlist that a caller reports as changed.
 */
package com.zalnotec.android.content;

public interface OnCurrentPlaylistChangedListener
{
	public void OnCurrentPlaylistChanged(Playlist playlist);
}
