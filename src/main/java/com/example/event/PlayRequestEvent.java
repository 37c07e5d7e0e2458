package com.example.event;

/** A track to play, downloaded first when it is not stored. */
public class PlayRequestEvent extends AddDownloadEvent
{
}
