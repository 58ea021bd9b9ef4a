/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver, which no registry serves: it hands
 * the broadcasts of Google's service on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
