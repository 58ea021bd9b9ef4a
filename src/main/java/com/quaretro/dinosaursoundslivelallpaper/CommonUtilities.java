package com.quaretro.dinosaursoundslivelallpaper;

/**
 * Constants common to other classes in the app.
 */
public final class CommonUtilities 
{
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Base URL of the GCM registration server.
     */
    static final String SERVER_URL = "http://promo-host.example/gcmserver/";
}
