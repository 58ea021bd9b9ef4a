package com.quaretro.dinosaursoundslivelallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @SuppressWarnings("deprecation")
    @Test
    public void settingsStoreEachValueThatTheWallpaperFollows() throws Exception {
        WallpaperHost host = new WallpaperHost(false).start(480, 800);
        host.frame();
        assertTrue(host.canvas.sprites.isEmpty());
        host.setVisible(false);

        // the picker reads the settings activity from the wallpaper's meta-data
        ResolveInfo service = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        WallpaperInfo info = new WallpaperInfo(context, service);
        Intent open = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
        Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();

        ((ListPreference) settings.findPreference("transition")).setValue("3");
        ((ListPreference) settings.findPreference("period")).setValue("10");
        ((ListPreference) settings.findPreference("gravity")).setValue("-1");
        ((ListPreference) settings.findPreference("wind")).setValue("1");
        ((CheckBoxPreference) settings.findPreference("sounds")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("spriteEnable")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("rotation")).setChecked(true);
        View objects = settings.findPreference("sprites").getView(null, settings.getListView());
        ((SeekBar) ((ViewGroup) objects.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0)).setProgress(3);
        assertEquals("3", ((TextView) objects.findViewById(R.id.seekBarPrefValue)).getText().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("3", prefs.getString("transition", null));
        assertEquals("10", prefs.getString("period", null));
        assertEquals("-1", prefs.getString("gravity", null));
        assertEquals("1", prefs.getString("wind", null));
        assertFalse(prefs.getBoolean("sounds", true));
        assertTrue(prefs.getBoolean("rotation", false));
        assertEquals(3, prefs.getInt("sprites", 0));

        shadowOf(Looper.getMainLooper()).idle();
        host.setVisible(true);
        host.frame();
        assertEquals(6, host.canvas.sprites.size());
    }
}
