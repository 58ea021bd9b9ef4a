package com.quaretro.dinosaursoundslivelallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for the wallpaper engine, as ../shared/NOTES.md describes, and records
 * what each frame draws on the surface.
 */
class WallpaperHost {
    /** One drawBitmap call: the colour drawn (at the centre of the source), where and how. */
    static final class Draw {
        final Bitmap bitmap;
        final int colour, x, y, alpha;
        final Rect src, dst;
        final float rotation;

        Draw(Bitmap bitmap, Rect src, Rect dst, Paint paint, float rotation) {
            this.bitmap = bitmap;
            this.src = src;
            this.dst = dst;
            this.colour = bitmap.getPixel(src.centerX(), src.centerY()) & 0xffffff;
            this.x = dst.left;
            this.y = dst.top;
            this.alpha = paint == null ? 255 : paint.getAlpha();
            this.rotation = rotation;
        }
    }

    /** The surface's canvas. Each full-screen draw takes a millisecond, as on a device. */
    static final class RecordingCanvas extends Canvas {
        /** Full pictures, and parts of sprite strips, drawn in the last frame. */
        final List<Draw> draws = new ArrayList<>(), sprites = new ArrayList<>();
        private float rotation;

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(src);
            dst.offset((int) left, (int) top);
            draws.add(new Draw(bitmap, src, dst, paint, 0));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            sprites.add(new Draw(bitmap, new Rect(src), new Rect(dst), paint, rotation));
        }

        @Override
        public void rotate(float degrees) {
            rotation += degrees;
        }

        @Override
        public void restore() {
            rotation = 0;
        }
    }

    final WallpaperService.Engine engine;
    final RecordingCanvas canvas = new RecordingCanvas();
    int width, height;

    WallpaperHost(boolean preview) throws Exception {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
        Drawables.sprites = null;
        engine = Robolectric.setupService(ImageWallpaper.class).onCreateEngine();
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(wrapperClass);
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        ReflectionHelpers.setField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas", canvas);
    }

    /** Creates the engine on a surface of the given size and shows it. */
    WallpaperHost start(int width, int height) {
        this.width = width;
        this.height = height;
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
        setVisible(true);
        return this;
    }

    void setVisible(boolean visible) {
        ReflectionHelpers.setField(engine, "mVisible", visible);
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    /** Runs the main looper's next task, one frame, and returns the pictures it drew. */
    List<Draw> frame() {
        canvas.draws.clear();
        canvas.sprites.clear();
        shadowOf(Looper.getMainLooper()).runOneTask();
        return new ArrayList<>(canvas.draws);
    }

    /** Runs frames until one draws only a full-screen picture of that colour, at most for 20 s. */
    List<List<Draw>> framesUntilShowing(int colour) {
        List<List<Draw>> frames = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            List<Draw> frame = frame();
            frames.add(frame);
            if (frame.size() == 1 && frame.get(0).colour == colour && frame.get(0).x == 0) {
                return frames;
            }
        }
        throw new AssertionError("picture " + Integer.toHexString(colour) + " never came");
    }

    /** The colour of a picture or strip frame in the assets. */
    static int colourOf(String asset, int x) throws Exception {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            return android.graphics.BitmapFactory.decodeStream(in).getPixel(x, 0) & 0xffffff;
        }
    }

    void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        engine.onTouchEvent(event);
        event.recycle();
    }

    void swipe(float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, fromX, height / 2f);
        touch(MotionEvent.ACTION_UP, toX, height / 2f);
    }
}
