package com.example.pmyihangWuLing;

import android.app.Activity;

/** The short-message screen that the navigation screen's sms icon opens. */
public class CShortNewsActivity extends Activity
{
}
