package com.quaretro.dinosaursoundslivelallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import gcmserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startAppServer() throws IOException {
        server = new AppServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopAppServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Plays Google's service: the broadcast goes to the manifest's receiver, then to the service it starts. */
    private void broadcast(String action, String extra, String value) throws Exception {
        Intent intent = new Intent(action).addCategory(app.getPackageName()).putExtra(extra, value);
        String receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        ServiceController<GCMIntentService> service = Robolectric.buildService(
                GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Looper looper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(looper).idle();
    }

    @Test
    public void engineAsksForAnIdWhichIsThenRegisteredWithTheAppServer() throws Exception {
        new WallpaperHost(false).start(480, 800);
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("com.google.android.gsf", register.getPackage());
        assertEquals(CommonUtilities.SENDER_ID, register.getStringExtra("sender"));

        broadcast(REGISTRATION, "registration_id", "reg-1");
        String device = app.getString(R.string.name) + "/" + app.getString(R.string.category);
        assertEquals(device, server.devices.get("reg-1"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        broadcast(REGISTRATION, "unregistered", "com.quaretro.dinosaursoundslivelallpaper");
        assertTrue(server.devices.isEmpty());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void anIdTheAppServerDidNotTakeIsRegisteredWhenTheEngineStarts() throws Exception {
        broadcast(REGISTRATION, "registration_id", "");
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        server.stop();
        broadcast(REGISTRATION, "registration_id", "reg-2");
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));

        startAppServer();
        new WallpaperHost(false).start(480, 800);
        assertNull(shadowOf(app).getNextStartedService());
        long deadline = System.currentTimeMillis() + 10000;
        while (!GCMRegistrar.isRegisteredOnServer(app) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(server.devices.containsKey("reg-2"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void pushedMessagePostsANotificationThatOpensAboutWithTheUrl() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        broadcast("com.google.android.c2dm.intent.RECEIVE", "price",
                "New+dinosaurs_ENDMESSAGE_http://promo-host.example/new_VERSION_2");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New dinosaurs", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        About about = Robolectric.buildActivity(About.class, tapped).setup().get();
        WebView page = about.findViewById(R.id.promotion_web_view);
        assertEquals("http://promo-host.example/new", shadowOf(page).getLastLoadedUrl());

        manager.cancelAll();
        broadcast("com.google.android.c2dm.intent.RECEIVE", "price", " ");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
