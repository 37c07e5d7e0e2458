/*
 * The in-memory playlist: adding keeps duplicates, while removing drops every entry with the same
 * id.
 */
package com.example.model;

import java.util.ArrayList;

public class Playlist
{
	public final ArrayList<LocalTrack> items = new ArrayList<LocalTrack>();

	public void addItem(LocalTrack item)
	{
		items.add(item);
	}

	public void removeItem(LocalTrack item)
	{
		items.removeIf(t -> t.id == item.id);
	}
}
