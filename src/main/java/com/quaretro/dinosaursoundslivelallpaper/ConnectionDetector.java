package com.quaretro.dinosaursoundslivelallpaper;

import android.content.Context;

public class ConnectionDetector 
{
	private Context context;

	public ConnectionDetector(Context context)
	{
		this.context = context;
	}
}
