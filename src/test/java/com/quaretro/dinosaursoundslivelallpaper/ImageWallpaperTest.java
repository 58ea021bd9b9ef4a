package com.quaretro.dinosaursoundslivelallpaper;

import static com.quaretro.dinosaursoundslivelallpaper.WallpaperHost.colourOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.quaretro.dinosaursoundslivelallpaper.WallpaperHost.Draw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageWallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final int[] picture = new int[3];

    @Before
    public void readPictures() throws Exception {
        for (int i = 0; i < 3; i++) {
            picture[i] = colourOf("picture" + (i + 1) + ".jpg", 0);
        }
    }

    /**
     * Checks that the frames take the picture from one colour to the other and returns those
     * that draw both.
     */
    private static List<List<Draw>> transition(List<List<Draw>> frames, int from, int to) {
        List<List<Draw>> both = new ArrayList<>();
        for (List<Draw> frame : frames.subList(0, frames.size() - 1)) {
            assertEquals(from, frame.get(0).colour);
            if (frame.size() == 2) {
                assertEquals(to, frame.get(1).colour);
                both.add(frame);
            } else {
                assertEquals(1, frame.size());
            }
        }
        assertFalse(both.isEmpty());
        return both;
    }

    @Test
    public void slideshowBringsEachPictureInTurnWithTheChosenTransition() throws Exception {
        prefs.edit().putString("transition", "1").putString("period", "1").commit();
        long created = System.currentTimeMillis();
        WallpaperHost host = new WallpaperHost(false).start(480, 800);
        Draw first = host.frame().get(0);
        assertEquals(picture[0], first.colour);
        assertEquals(0, first.x);
        assertEquals(480, first.bitmap.getWidth());
        assertEquals(800, first.bitmap.getHeight());
        // read when a transition ends: the second change slides in from the right
        prefs.edit().putString("transition", "2").commit();

        while (System.currentTimeMillis() - created < 900) {
            assertEquals(1, host.frame().size());
        }
        List<List<Draw>> fade = transition(host.framesUntilShowing(picture[1]), picture[0], picture[1]);
        int alpha = 0;
        for (List<Draw> frame : fade) {
            assertEquals(255, frame.get(0).alpha + frame.get(1).alpha);
            assertTrue(frame.get(1).alpha >= alpha);
            alpha = frame.get(1).alpha;
        }
        prefs.edit().putString("transition", "3").commit();

        int x = 480;
        for (List<Draw> frame : transition(host.framesUntilShowing(picture[2]), picture[1], picture[2])) {
            assertTrue(frame.get(1).x <= x && frame.get(1).x >= 0);
            x = frame.get(1).x;
        }
        x = -480;
        for (List<Draw> frame : transition(host.framesUntilShowing(picture[0]), picture[2], picture[0])) {
            assertTrue(frame.get(1).x >= x && frame.get(1).x <= 0);
            x = frame.get(1).x;
        }

        host.engine.onDestroy();
        assertTrue(host.frame().isEmpty());
    }

    @Test
    public void swipesBringTheNextOrThePreviousPictureAtOnce() throws Exception {
        prefs.edit().putString("period", "60").commit();
        WallpaperHost host = new WallpaperHost(false).start(480, 800);
        assertEquals(picture[0], host.frame().get(0).colour);

        host.swipe(300, 250);
        assertEquals(1, host.frame().size());
        host.swipe(400, 200);
        List<List<Draw>> frames = transition(host.framesUntilShowing(picture[1]), picture[0], picture[1]);
        assertTrue(frames.get(0).get(1).x > 0);

        host.swipe(200, 400);
        frames = transition(host.framesUntilShowing(picture[0]), picture[1], picture[0]);
        assertTrue(frames.get(0).get(1).x < 0);
        host.swipe(200, 400);
        transition(host.framesUntilShowing(picture[2]), picture[0], picture[2]);
    }

    @Test
    public void turningTheScreenPastTheLastPictureWrapsToTheFirst() throws Exception {
        WallpaperHost host = new WallpaperHost(false).start(480, 800);
        for (int i = 1; i <= 3; i++) {
            host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), 0, i % 2 == 1 ? 800 : 480, i % 2 == 1 ? 480 : 800);
        }
        Draw shown = host.frame().get(0);
        assertEquals(picture[0], shown.colour);
        assertEquals(800, shown.bitmap.getWidth());
    }

    @Test
    public void tapInTheMiddleThirdPlaysASoundAtTheMediaVolume() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        float volume = 3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        WallpaperHost host = new WallpaperHost(false).start(480, 800);
        SoundPool pool = ReflectionHelpers.getField(host.engine, "soundPool");
        AudioAttributes attributes = ReflectionHelpers.getField(pool, "mAttributes");
        assertEquals(AudioManager.STREAM_MUSIC, attributes.getVolumeControlStream());
        ShadowSoundPool sounds = shadowOf(pool);

        host.touch(MotionEvent.ACTION_DOWN, 240, 400);
        assertEquals(0, playbacks(sounds).size());
        sounds.notifyResourceLoaded(R.raw.sound1, true);
        host.touch(MotionEvent.ACTION_DOWN, 240, 400);
        List<ShadowSoundPool.Playback> played = playbacks(sounds);
        assertEquals(1, played.size());
        assertEquals(volume, played.get(0).leftVolume, 0.001f);

        sounds.clearPlayed();
        host.touch(MotionEvent.ACTION_DOWN, 100, 400);
        host.touch(MotionEvent.ACTION_DOWN, 240, 600);
        prefs.edit().putBoolean("sounds", false).commit();
        host.touch(MotionEvent.ACTION_DOWN, 240, 400);
        assertEquals(0, playbacks(sounds).size());
    }

    @Test
    public void spritesAreCutIntoTheirFramesPlacedAnimatedAndMoved() throws Exception {
        prefs.edit().putBoolean("spriteEnable", true).putInt("sprites", 2).putString("gravity", "1")
                .putString("wind", "1").putBoolean("rotation", true).commit();
        WallpaperHost host = new WallpaperHost(false).start(480, 800);
        host.frame();
        List<Draw> first = new ArrayList<>(host.canvas.sprites);
        assertEquals(4, first.size());
        // strip 1: 3 frames, 10% of the height, at -20%/-10% from the centre (x over half the width)
        Draw strip1 = first.get(0);
        assertEquals(80, strip1.dst.height());
        assertEquals(80, strip1.src.width());
        // the first render already steps to the second frame
        assertEquals(colourOf("sprite1.png", 10), strip1.colour);
        assertTrue(strip1.x >= 32 + 2 && strip1.x <= 32 + 3 && strip1.y >= 280 + 2 && strip1.y <= 280 + 3);
        // strip 2: 2 frames, 20% of the height
        Draw strip2 = first.get(2);
        assertEquals(160, strip2.dst.height());
        assertEquals(80, strip2.src.width());
        assertEquals(colourOf("sprite2.png", 10), strip2.colour);

        host.frame();
        Draw moved = host.canvas.sprites.get(0);
        assertTrue(moved.y > strip1.y && moved.x > strip1.x);
        assertEquals(strip1.rotation + 1, moved.rotation, 0f);
        long deadline = System.currentTimeMillis() + 5000;
        while (host.canvas.sprites.get(0).src.left == 80 && System.currentTimeMillis() < deadline) {
            host.frame();
        }
        assertEquals(colourOf("sprite1.png", 20), host.canvas.sprites.get(0).colour);
    }

    @Test
    public void spritesComeBackOnTheOppositeEdgeAndFleeATouch() throws Exception {
        prefs.edit().putBoolean("spriteEnable", true).putInt("sprites", 1).putString("gravity", "1").commit();
        WallpaperHost host = new WallpaperHost(false).start(480, 800);
        host.frame();
        Draw before = host.canvas.sprites.get(0);
        host.touch(MotionEvent.ACTION_DOWN, before.dst.centerX() + 50, before.dst.centerY() + 50);
        host.frame();
        Draw pushed = host.canvas.sprites.get(0);
        assertTrue(pushed.y < before.y);

        int lastY = pushed.y;
        for (int i = 0; i < 1000 && host.canvas.sprites.get(0).y >= lastY - 10; i++) {
            lastY = host.canvas.sprites.get(0).y;
            host.frame();
        }
        Draw back = host.canvas.sprites.get(0);
        assertTrue(lastY > 800 - 10);
        assertTrue(back.y < 0);
    }

    @Test
    public void previewShowsTheNoticeUntilTheFirstTouch() throws Exception {
        int notice = colourOf("notice.png", 0);
        WallpaperHost host = new WallpaperHost(true).start(480, 800);
        List<Draw> frame = host.frame();
        Draw shown = frame.get(frame.size() - 1);
        assertEquals(notice, shown.colour);
        assertEquals(480, shown.bitmap.getWidth());
        assertEquals(800, shown.bitmap.getHeight());

        host.touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(prefs.getBoolean("noticed", false));
        assertEquals(1, host.frame().size());

        host.engine.onDestroy();
        prefs.edit().putBoolean("noticed", false).commit();
        host = new WallpaperHost(false).start(480, 800);
        assertEquals(picture[0], host.frame().get(0).colour);
        assertEquals(1, host.frame().size());
    }

    private static List<ShadowSoundPool.Playback> playbacks(ShadowSoundPool sounds) {
        List<ShadowSoundPool.Playback> all = new ArrayList<>();
        for (int id : new int[] {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5, R.raw.sound6}) {
            all.addAll(sounds.getResourcePlaybacks(id));
        }
        return all;
    }
}
