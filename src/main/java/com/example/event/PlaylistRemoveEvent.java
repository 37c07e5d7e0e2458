/*
 * Carries the local track that the 1119 command removes from the playlist.
 */
package com.example.event;

import com.example.model.LocalTrack;

public class PlaylistRemoveEvent
{
	public LocalTrack item;
}
