/*
 * A track id and a value, passed to the download manager's 1121 command.
 */
package com.example.event;

public class PlayStateEvent
{
	public int id, value;
}
