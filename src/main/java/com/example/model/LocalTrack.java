/*
 * A media item stored on the device, with the file path that playback opens.
 */
package com.example.model;

public class LocalTrack extends MediaItem
{
	public String path;
}
