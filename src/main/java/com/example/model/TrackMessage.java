/*
 * Wraps a local track for MainHandler's 1102, which plays the track's path.
 */
package com.example.model;

public class TrackMessage
{
	public final LocalTrack track;

	public TrackMessage(LocalTrack track)
	{
		this.track = track;
	}
}
