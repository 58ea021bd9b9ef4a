/*
 * Handles GCM callbacks: registration and unregistration are forwarded to ServerUtilities with the
 * app's name and category strings, and each message's "price" extra becomes a status-bar
 * notification that opens About. The message text is cut at "_VERSION_", the part before
 * "_ENDMESSAGE_" becomes the notification text with plus signs as spaces, and the part after it
 * becomes the address handed to About.
 */
package com.quaretro.dinosaursoundslivelallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService 
{

    public GCMIntentService() 
    {
        // The base service uses this sender id for registration.
        super(CommonUtilities.SENDER_ID);        
    }

    @Override
    protected void onRegistered(Context context, String registrationId) 
    {        
        ServerUtilities.register(context, getResources().getString(R.string.name), getResources().getString(R.string.category), registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) 
    {
        ServerUtilities.unregister(context, getResources().getString(R.string.name), getResources().getString(R.string.category), registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) 
    {
        String message = intent.getExtras().getString("price");
        generateNotification(context, message);
    }
   
    @Override
    public void onError(Context context, String errorId) 
    {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) 
    {
        return super.onRecoverableError(context, errorId);
    }

    
    @SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message) 
    {
    	//пропускаем пустое сообщение
    	if ((message != null) && (!message.trim().isEmpty()))
    	{
    		// For example, "New+pack_ENDMESSAGE_u_VERSION_3" gives mes[0]="New+pack_ENDMESSAGE_u",
    		// the description "New pack" and urls "u"; without "_ENDMESSAGE_", urls is empty and
    		// About keeps its default page.
    		String[] mes = message.split("_VERSION_");
        	
            String[] mas = mes[0].split("_ENDMESSAGE_");
            String message_description = mas[0].replace('+', ' ');
            String urls = mas.length > 1 ? mas[1] : "";
            	
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	
           
			Intent intent = new Intent(context, About.class);
			// About reads this extra as the page address to load.
			intent.putExtra("message", urls);
			//закрываем активности над About, открытый About создаётся заново с новым url
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	
			int icon = R.drawable.launcher;                   
			long when = System.currentTimeMillis();              
        	
			Notification notification = new Notification(icon, context.getResources().getString(R.string.name), when);
        	
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so a tap always opens the address from the latest message.
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);                 
        	
			notification.setLatestEventInfo(context, context.getResources().getString(R.string.name), message_description, pendingNotificationIntent);
        	
			//уведомление убирается после нажатия
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			                
        	// The fixed id 0 makes each new notification replace the previous one instead of
        	// stacking.
        	notificationManager.notify(0, notification);
    	}

    }

}
