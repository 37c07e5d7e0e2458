/*
 * Carries the local track that the 1118 command adds to the playlist.
 */
package com.example.event;

import com.example.model.LocalTrack;

public class PlaylistAddEvent
{
	public LocalTrack item;
}
