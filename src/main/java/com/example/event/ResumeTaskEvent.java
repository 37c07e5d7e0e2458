/*
 * A task id and a value for the 1120 command, handed to updateTaskProgress.
 */
package com.example.event;

public class ResumeTaskEvent
{
	public int id, value;
}
