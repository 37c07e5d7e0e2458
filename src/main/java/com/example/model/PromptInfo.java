/*
 * Plain data for a server prompt; MainHandler passes x and y on to navigation.
 */
package com.example.model;

/** A prompt from the server. x and y are the destination scaled by 100000, as end_x/end_y. */
public class PromptInfo
{
	public String content;
	public String detail;
	public int x;
	public int y;
}
