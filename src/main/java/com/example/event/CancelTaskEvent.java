/*
 * Names, by media id, the download task that the 1110 command cancels.
 */
package com.example.event;

public class CancelTaskEvent
{
	public int id;
}
