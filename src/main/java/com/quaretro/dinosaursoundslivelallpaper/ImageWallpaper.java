/*
 * Runs a live wallpaper that shows the .jpg images found in the app's assets one at a time,
 * switching after a period set in preferences with a cross-fade or a slide, and lets a horizontal
 * swipe jump forward or back. A Handler re-posts one Runnable that calls draw() about every 20 ms
 * while the wallpaper is visible. Each draw() either shows the current image or advances a
 * transition, then paints any sprites and, in preview, a notice on top. Taps in the screen centre
 * play a random raw sound, and taps near sprites push them away. On creation the engine also
 * starts GCMRegistrar registration.
 */
package com.quaretro.dinosaursoundslivelallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

public class ImageWallpaper extends WallpaperService {
	ConnectionDetector cd;

	@Override
	public Engine onCreateEngine() {
		return new ImageEngine(this);
	}

	/**
	 * Holds all per-surface state. Once onSurfaceChanged has run, next_id is the index of the
	 * image held in nextImage, and isDrawImageCircle chooses between showing currentImage (true)
	 * and stepping a transition (false).
	 */
	class ImageEngine extends Engine {
		private int display_width, display_height;
		private Bitmap currentImage, nextImage;
		private Context context;
		private boolean visible = true;
		private ArrayList<String> image_list = new ArrayList<String>();
		private final Handler handler = new Handler();
		private int next_id = 0;
		private boolean isDrawImageCircle = true;
		/**
		 * TRANSITION picks the effect: 1 is cross-fade, 2 is slide from the right, 3 is slide from
		 * the left, and any other value falls back to cross-fade. CHANGE_PERIOD is in
		 * milliseconds.
		 */
		private int TRANSITION, CHANGE_PERIOD;
		private long startDraw;
		private boolean moved = false;
		/**
		 * Milliseconds accumulated by the current transition; it is reset to 0 when a transition
		 * completes.
		 */
		private long transitionTime = 0;
		private Bitmap notice;
		/**
		 * speed_change is alpha units per millisecond of transitionTime, and speed_slide_change is
		 * pixels per millisecond.
		 */
		private float speed_change = 0.125f, speed_slide_change = 3f;
		private float mLastTouchX, mScaleFactor = 1.f;
		private SharedPreferences prefs;
		private SharedPreferences.Editor prefEditor;
		private Random random_generator = new Random();
		private ArrayList<Sprite> sprites;
		private SoundPool soundPool;
		private int[] soundID;
		private int sound_current;
		private Field[] fields;
		private boolean sounds_loaded;
		private AsyncTask<Void, Void, Void> mRegisterTask;
		
		private final Runnable iteration = new Runnable() {
			public void run() {
				draw();
			}
		};

		public ImageEngine(Context context) {
			this.context = context;	
			prefs = PreferenceManager.getDefaultSharedPreferences(ImageWallpaper.this);
			// Both preferences are stored as strings, and the period is given in seconds, so the
			// default "2" becomes 2000 ms.
			TRANSITION = Integer.valueOf(prefs.getString("transition", "1"));
			CHANGE_PERIOD = Integer.valueOf(prefs.getString("period", "2")) * 1000;
			try {
				String[] list = context.getAssets().list("");
				for(int i = 0; i<list.length; i++){
					// Any asset whose name contains ".jpg" anywhere is accepted, not only names
					// that end with it.
					if(list[i].contains(".jpg")){
						image_list.add(list[i]);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			startDraw = System.currentTimeMillis();
			setTouchEventsEnabled(true);
			// With a maximum of one stream, a new play() takes over the single stream, so at most
			// one sound plays at a time.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
		    	@Override
		    	public void onLoadComplete(SoundPool soundPool, int sampleId,
		    			int status) {
		    		// The flag turns true on the first completed load whatever its status, so
		    		// play() may be tried before every sample has loaded.
		    		sounds_loaded = true;
		    	}
		    });
			// Every field of R.raw is loaded, and soundID[i] matches field order.
			fields = R.raw.class.getFields();
			soundID = new int[fields.length];

			for(int i = 0; i<fields.length; i++){
				try {
					soundID[i] = soundPool.load(getApplicationContext(), fields[i].getInt(null), 1);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * If no registration id exists yet, registration is requested. Otherwise, when the server
		 * does not have the id, a background task sends the app name, category and id. The task
		 * clears its reference when done, so onDestroy cancels it only while it is still running.
		 */
		private void Initialize() {
			cd = new ConnectionDetector(getApplicationContext());
			// Make sure the device has the proper dependencies.
	        GCMRegistrar.checkDevice(getApplicationContext());

	        // Make sure the manifest was properly set.
	        GCMRegistrar.checkManifest(getApplicationContext());
	        
	        final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
	        if (regId.equals("")) {
	          GCMRegistrar.register(getApplicationContext(), CommonUtilities.SENDER_ID);
	        } else {
	          if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
	            mRegisterTask = new AsyncTask<Void, Void, Void>() {
	                @Override
	                protected Void doInBackground(Void... params) {
	                    ServerUtilities.register(getApplicationContext(), getResources().getString(R.string.name), 
	                    		getResources().getString(R.string.category), regId);
	                    return null;
	                }
	                @Override
	                protected void onPostExecute(Void result) {
	                    mRegisterTask = null;
	                }
	            };
	            mRegisterTask.execute(null, null, null);
	          }
	        }
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			// The first frame is queued before registration starts, so the draw loop does not wait
			// on the GCMRegistrar checks.
			handler.post(iteration);
			Initialize();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			final int action = event.getAction();
			if(isVisible()){
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The first touch in preview records "noticed", and after that draw() stops
					// painting the notice overlay.
					if(isPreview() && !prefs.getBoolean("noticed", false)){
						prefEditor = prefs.edit();
						prefEditor.putBoolean("noticed", true);
						prefEditor.commit();
					}
					// Only a tap in the middle third of the screen plays a sound. Volume is the
					// media stream's current/max ratio, from 0 to 1, the stream the pool plays on.
					if(event.getX() > display_width / 3 && event.getX() < display_width * 0.66 && event.getY() > display_height / 3 
							 && event.getY() < display_height * 0.66 && prefs.getBoolean("sounds",true)){
						
						AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
						float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						float volume = actualVolume / maxVolume;
						
						if (sounds_loaded) {
							// The stream id is kept so that onDestroy can stop whatever is still
							// playing.
							sound_current = soundPool.play(soundID[random_generator.nextInt(soundID.length)], volume, volume, 1, 0, 1f);
						}
					}
					// Cleared on every press so that each gesture can trigger at most one swipe on
					// release.
					moved = false;
					mLastTouchX = event.getX();
						if(sprites != null){
							// Push sprites near the touch point away, depending on the quadrant they are in
							for(Sprite sprite: sprites){
								// Each branch tests whether the sprite's centre lies in one 200-px
								// square beside the touch point (up-left, up-right, down-right,
								// down-left) and sets temporary gravity and wind signs pointing
								// away from the touch, with a counter of 30. A centre lying
								// exactly on the touch's x or y matches no branch.
								if((sprite.getXPos() + sprite.getWidth() / 2) > event.getX() - 200f && (sprite.getXPos() + sprite.getWidth() / 2) < event.getX()
										&& (sprite.getYPos() + sprite.getHeight() / 2) > event.getY() - 200f && (sprite.getYPos() + sprite.getHeight() / 2) < event.getY()){
									sprite.setTempCounter(30);
									sprite.setTempGravityDirection(-1);
									sprite.setTempWindDirection(-1);
								} else if((sprite.getXPos() + sprite.getWidth() / 2) < event.getX() + 200f && (sprite.getXPos() + sprite.getWidth() / 2) > event.getX()
										&& (sprite.getYPos() + sprite.getHeight() / 2) > event.getY() - 200f && (sprite.getYPos() + sprite.getHeight() / 2) < event.getY()){
									sprite.setTempCounter(30);
									sprite.setTempGravityDirection(-1);
									sprite.setTempWindDirection(1);
								} else if((sprite.getXPos() + sprite.getWidth() / 2) < event.getX() + 200f && (sprite.getXPos() + sprite.getWidth() / 2) > event.getX()
										&& (sprite.getYPos() + sprite.getHeight() / 2) < event.getY() + 200f && (sprite.getYPos() + sprite.getHeight() / 2) > event.getY()){
									sprite.setTempCounter(30);
									sprite.setTempGravityDirection(1);
									sprite.setTempWindDirection(1);
								} else if((sprite.getXPos() + sprite.getWidth() / 2) > event.getX() - 200f && (sprite.getXPos() + sprite.getWidth() / 2) < event.getX()
										&& (sprite.getYPos() + sprite.getHeight() / 2) < event.getY() + 200f && (sprite.getYPos() + sprite.getHeight() / 2) > event.getY()){
									sprite.setTempCounter(30);
									sprite.setTempGravityDirection(1);
									sprite.setTempWindDirection(-1);
								}
							}
						}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					if(!moved){
						// Finger moved more than 100 px to the left: the image at next_id slides
						// in from the right. Setting CHANGE_PERIOD to 0 makes the next drawImage()
						// start the transition at once. draw() restores both values from
						// preferences when the transition ends.
						if ((event.getX() - mLastTouchX) < -100) {
							// Pending frames are removed before re-posting, so two draw loops
							// never run side by side.
							handler.removeCallbacks(iteration);
							nextImage = Drawables.getBitmap(context, image_list.get(correctPosition(next_id)), display_width, display_height);
							TRANSITION = 2;
							moved = true;
							isDrawImageCircle = true;
							CHANGE_PERIOD = 0;
							handler.post(iteration);
						} else if((event.getX() - mLastTouchX) > 100){
							handler.removeCallbacks(iteration);
							// The current image is next_id - 1, so the previous one is next_id -
							// 2, wrapped by hand. For example, with 5 images and next_id 1 (image
							// 0 is showing), next_id becomes 4. After the slide, draw() advances
							// it to 0, which points back at image 0.
							if(next_id - 2 < 0){
								next_id = image_list.size() + (next_id - 2);
							} else {
								next_id -= 2;
							}
							nextImage = Drawables.getBitmap(context, image_list.get(correctPosition(next_id)), display_width, display_height);
							TRANSITION = 3;
							moved = true;
							isDrawImageCircle = true;
							CHANGE_PERIOD = 0;
							handler.post(iteration);
						}
					}
					break;
				}
			}
			super.onTouchEvent(event);
		}
		
		private void draw() {
			long time_started = System.currentTimeMillis();
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;							
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					// Transition mode: when the effect reports it has finished, the next image
					// becomes current, next_id advances with wrap-around, the following image is
					// loaded, and preferences are read again to undo any swipe override.
					if (!isDrawImageCircle) {
						if(drawTransition(canvas)){
							transitionTime = 0;
							isDrawImageCircle = true;
							currentImage = nextImage;
							if (next_id + 1 == image_list.size()) {
								next_id = 0;
							} else next_id++;
							nextImage = Drawables.getBitmap(context, image_list.get(correctPosition(next_id)), display_width, display_height);
							TRANSITION = Integer.valueOf(prefs.getString("transition", "1"));
							CHANGE_PERIOD = Integer.valueOf(prefs.getString("period", "2")) * 1000;	
						}
					} else {
						// The display phase. drawImage() switches to transition mode once
						// CHANGE_PERIOD has elapsed.
						drawImage(canvas);
			    		canvas.scale(mScaleFactor, mScaleFactor);
					}
					if(sprites != null){
						renderLayer(canvas);
					}
					if(isPreview() && !prefs.getBoolean("noticed", false)){
						canvas.drawBitmap(notice, 0, 0, null);
					}
				}
			} finally {
				// The canvas is unlocked in finally, so it is posted even if drawing throws.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			// Aim for one frame every 20 ms
			long time_to_wait = (20 - (System.currentTimeMillis() - time_started));
			// A frame that took longer than 20 ms is followed by the next one right away, not with
			// a negative delay.
			if (time_to_wait < 0) {
				time_to_wait = 0;
			}
			// The loop re-schedules itself only while visible. onVisibilityChanged posts it again
			// when the wallpaper returns.
			handler.removeCallbacks(iteration);
			if(isVisible()) {		
				handler.postDelayed(iteration, time_to_wait);
			}
		}
		
		private void renderLayer(Canvas canvas){
			for(Sprite sprite: sprites){
				// Sprites that leave the screen in their direction of travel re-enter from the
				// opposite edge at a random position along that edge, so the layer never empties.
				if(sprite.getYPos() > display_height && sprite.getGravityDirection() > 0){
					sprite.setYPos(-sprite.getHeight());
					sprite.setXPos(random_generator.nextInt(display_width));
				} else if(sprite.getYPos() < 0 && sprite.getGravityDirection() < 0){
					sprite.setYPos(display_height);
					sprite.setXPos(random_generator.nextInt(display_width));
				}
				if(sprite.getXPos() > display_width && sprite.getWind() > 0){
					sprite.setXPos(-sprite.getWidth());
					sprite.setYPos(random_generator.nextInt(display_height));
				} else if(sprite.getXPos() < -sprite.getWidth() && sprite.getWind() < 0){
					sprite.setXPos(display_width);
					sprite.setYPos(random_generator.nextInt(display_height));
				}
				sprite.render(canvas, 0);
			}
		}
		
		private void addObjects() {
			Sprite sprite;
			// The list is rebuilt on each call, so every time the wallpaper becomes visible the
			// sprites start again from their getPoint positions. Each sprite bitmap gets the
			// "sprites" preference count of copies (default 5).
			sprites = new ArrayList<Sprite>();
			for(int i = 0; i < Drawables.sprites.size(); i++){
				for(int j = 0; j < prefs.getInt("sprites",5); j++){
						sprite = new Sprite(getApplicationContext(), i, prefs, Drawables.sprites.get(i), getPoint(i), 0.f);	
						sprites.add(sprite);
				}
			}
		}
		
		private Point getPoint(int id){
			Point point;
			try{
				// Each PositionOfSprite entry holds "x/y" as percentage offsets from the centre.
				String[] array = getResources().getStringArray(R.array.PositionOfSprite)[id].split("/");
				if(isPreview()){
					// In preview the x offset is a percentage of the full width. The sprite is
					// centred on one frame, whose width is the bitmap width divided by its
					// FramesInSprites count. For example, with width 1080 and x "10": 1080/2 + 108
					// - frameWidth/2.
					int xPos = (Integer.valueOf(array[0])) * display_width/100;
					xPos = (display_width / 2) + xPos - Drawables.sprites.get(id).getWidth() / Integer.valueOf(getApplicationContext().getResources().getStringArray(R.array.FramesInSprites)[id]) / 2;				
					int yPos = (Integer.valueOf(array[1])) * display_height/100;
					yPos = (display_height / 2) + yPos - Drawables.sprites.get(id).getHeight() / 2;
							
					point = new Point(xPos, yPos);
				} else {
					// Outside preview the x offset is a percentage of half the width, measured
					// from a quarter of the width. For example, with width 1080 and x "10": 270 +
					// 54 - frameWidth/2.
					int xPos = (Integer.valueOf(array[0]) *  (display_width / 2)) / 100;
					xPos = display_width / 4 + xPos - Drawables.sprites.get(id).getWidth() / Integer.valueOf(getApplicationContext().getResources().getStringArray(R.array.FramesInSprites)[id]) / 2;				
					int yPos = (Integer.valueOf(array[1])) * display_height/100;
					yPos = (display_height / 2) + yPos - Drawables.sprites.get(id).getHeight() / 2;
							
					point = new Point(xPos, yPos);
				}
			} catch (Exception e){
				point = new Point(random_generator.nextInt(display_width),random_generator.nextInt(display_height));
			}
			return point;
		}
		
		/**
		 * Wraps an index by at most one list length. With 5 images: -2 becomes 3, 5 becomes 0, and
		 * 6 becomes 1.
		 */
		private int correctPosition(int position){
			if(position < 0){
				position = image_list.size() + position;
			} else if(position > image_list.size()){
				position = position - image_list.size();
			} else if(position == image_list.size()){
				position = 0;
			}			  
			return position;
		}
		
		private void drawImage(Canvas canvas){
			canvas.drawBitmap(currentImage, 0, 0, null);		
			long current_time = System.currentTimeMillis();
			// With the default 2000 ms period, the switch happens on the first frame drawn more
			// than 2 s after startDraw.
			if (current_time - startDraw > CHANGE_PERIOD) {
				startDraw = current_time;
				isDrawImageCircle = false;
			}
		}
		
		private boolean drawTransition(Canvas canvas){
			boolean isTransitionFinished;
			switch (TRANSITION) {
			case 1:
				isTransitionFinished = drawCrossFadeTransition(canvas);
				break;
			case 2:
				isTransitionFinished = drawRightSlideTransition(canvas);
				break;
			case 3:
				isTransitionFinished = drawLeftSlideTransition(canvas);
				break;
			default:
				isTransitionFinished = drawCrossFadeTransition(canvas);
				break;
			}
			return isTransitionFinished;
		}

		private boolean drawCrossFadeTransition(Canvas canvas) {
			long t1 = System.currentTimeMillis();
			// Alpha is ceil(transitionTime × 0.125), capped at 255, so the fade completes once
			// 2040 ms have accumulated.
			int dt = (int) Math.ceil(transitionTime * speed_change);
			if (dt > 255) {
				dt = 255;
			}
			Paint paintImage1 = new Paint();
			paintImage1.setAlpha(255 - dt);
			Paint paintImage2 = new Paint();
			paintImage2.setAlpha(dt);
			canvas.drawBitmap(currentImage, 0, 0, paintImage1);
			canvas.drawBitmap(nextImage, 0, 0, paintImage2);
			long t2 = System.currentTimeMillis();
			// transitionTime grows only by the time spent inside this call, not by the time
			// between frames.
			transitionTime += (t2 - t1);
			return dt == 255;
		}
		
		private boolean drawRightSlideTransition(Canvas canvas){
			long t1 = System.currentTimeMillis();
			// The offset grows 3 px per accumulated millisecond. On a 1080-px-wide screen, the
			// slide ends after 360 ms.
			int dt = (int) Math.ceil(transitionTime * speed_slide_change);
			if (dt > display_width) {
				dt = display_width;
			}
			canvas.drawBitmap(currentImage, 0, 0, null);
			// The next image's left edge starts at the right border and moves left until it
			// reaches 0.
			canvas.drawBitmap(nextImage, display_width-dt, 0, null);
			long t2 = System.currentTimeMillis();
			transitionTime += (t2 - t1);
			return dt == display_width;
		}
		
		private boolean drawLeftSlideTransition(Canvas canvas){
			long t1 = System.currentTimeMillis();
			int dt = (int) Math.ceil(transitionTime * speed_slide_change);
			if (dt > display_width) {
				dt = display_width;
			}
			canvas.drawBitmap(currentImage, 0, 0, null);
			// The next image starts one full width to the left and moves right until it reaches 0.
			canvas.drawBitmap(nextImage, -display_width+dt, 0, null);
			long t2 = System.currentTimeMillis();
			transitionTime += (t2 - t1);
			return dt == display_width;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Preferences are read again on each show, so changes made in settings take effect
				// when the wallpaper reappears.
				TRANSITION = Integer.valueOf(prefs.getString("transition", "1"));
				CHANGE_PERIOD = Integer.valueOf(prefs.getString("period", "2")) * 1000;	
				if(prefs.getBoolean("spriteEnable",false)){
					// The shared sprite bitmaps are built once, using the current surface size.
					if(Drawables.sprites == null){
						Drawables.InitializeBitmaps(getApplicationContext(), display_height, display_width);
					} 
					addObjects();
				} else {
					if(sprites != null){
						sprites.clear();
					}
				}
				handler.post(iteration);
			} else {
				 handler.removeCallbacks(iteration);
			}
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			display_width = width;
			display_height = height;	
			if(isPreview() && !prefs.getBoolean("noticed", false)){
				notice = Drawables.getNotice(getApplicationContext(), display_width, display_height);
			}
			// Sets up the next_id invariant: the current image is at next_id, the next image is
			// loaded from next_id + 1, and next_id then moves to it.
			currentImage = Drawables.getBitmap(context, image_list.get(next_id), width, height);
			nextImage = Drawables.getBitmap(context, image_list.get(correctPosition(next_id + 1)), width, height);
			next_id = correctPosition(next_id + 1);
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onDestroy() {
			handler.removeCallbacks(iteration);
			// The playing stream is stopped before the pool is released.
			soundPool.stop(sound_current);
			soundPool.release();
			System.gc();
			if (mRegisterTask != null) {
	            mRegisterTask.cancel(true);
	        }
			// Registrar cleanup runs only for the real wallpaper engine, not for a preview
			// instance.
			if(!isPreview()) {
				GCMRegistrar.onDestroy(getApplicationContext());
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// The flag is cleared and the pending frame is removed, so no draw() runs against a
			// destroyed surface.
			this.visible = false;
			handler.removeCallbacks(iteration);
		}
	}
}
