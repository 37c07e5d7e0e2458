/*
 * Names, by media id, the track whose playback the 1122 command cancels.
 */
package com.example.event;

public class CancelPlayEvent
{
	public int id;
}
