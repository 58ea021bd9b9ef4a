/*
 * An animated sprite sheet, cut horizontally into equal frames, is drawn on a Canvas and drifts on
 * each render call according to the gravity and wind preferences. The constructor reads per-sprite
 * speeds, frame count and frame delay from string arrays indexed by the sprite id. Each render
 * call advances the frame once its delay has passed, moves the position, optionally turns one
 * degree, then draws. Callers can set temporary directions and a counter; while the counter is
 * positive, each render moves at double speed in those directions and counts down. The position is
 * the Point passed in, and the position setters change that object in place.
 */
package com.quaretro.dinosaursoundslivelallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class Sprite {

 private int id;
 private int spriteWidth = 0;
 private int spriteHeight = 0;
 private Bitmap sprite;
 private int currentFrame; // which frame are we drawing
 private int frameCount; // number of frames in animation
 private Rect drawRect;

 private Point position;
 private int direction = 0;
 private int fallingspeed = 0;
 private int gravity = 0;
 private int tempGravityDirection = 0;
 private int tempWindDirection = 0;
 private int tempCounter = 0;
 private int windspeed = 0;
 private boolean rotation=false;
 private int angle=0;
 private Random randomGenerator = new Random();
 private long timer = 0;
 private long frameLifeTime = 0;

 public Sprite(Context c, int sprite_id, SharedPreferences pref,
   Bitmap sprite_bitmap, Point startPoint, float offset) {
  id = sprite_id;
  rotation=pref.getBoolean("rotation", false);
  // With the gravity preference at 0 the falling speed stays 0; otherwise it is the array value
  // plus 0 or 1 from nextInt(2). A failed lookup or parse leaves the field at its default of 0.
  if (Integer.valueOf(pref.getString("gravity", "0")) == 0) {
   fallingspeed = 0;
  } else {
   try {
    fallingspeed = Integer.valueOf(
      c.getResources().getStringArray(R.array.GravityPowers)[sprite_id])
      + randomGenerator.nextInt(2);
   } catch (Exception e) {
   }
  }
  if (Integer.valueOf(pref.getString("wind", "0")) == 0) {
   windspeed = 0;
  } else {
   try {
    windspeed = Integer.valueOf(
      c.getResources().getStringArray(R.array.WindPowers)[sprite_id])
      + randomGenerator.nextInt(2);
   } catch (Exception e) {
   }
  }
  // The raw preference values are kept, and render only uses their sign to pick a direction.
  direction = Integer.valueOf(pref.getString("wind", "0"));
  gravity = Integer.valueOf(pref.getString("gravity", "0"));
  try {
   frameCount = Integer
     .valueOf(c.getResources().getStringArray(R.array.FramesInSprites)[sprite_id]);
  } catch (Exception e) {
  }
  try {
   frameLifeTime = Long.valueOf(c.getResources().getStringArray(
     R.array.FrameDelay)[sprite_id]);
  } catch (Exception e) {
  }
  drawRect = new Rect(0, 0, 0, 0);
  timer = 0;
  currentFrame = 0;

  position = startPoint;
  sprite = sprite_bitmap;
  spriteHeight = sprite_bitmap.getHeight();
  // Frame width is the bitmap width divided by the frame count, rounded half up; for example, 250
  // px over 3 frames is 83.33, which gives 83.
  spriteWidth = round((double) sprite_bitmap.getWidth() / frameCount);
  drawRect = new Rect(0, 0, spriteWidth, spriteHeight);
 }

 /**
  * Rounds half up for non-negative input: 2.5 gives 3 and 2.4 gives 2.
  */
 private int round(double d) {
  int t = (int) d;
  if (d - t < 0.5)
   return t;
  else
   return t + 1;
 }

 public void render(Canvas canvas, int screen_width_offset) {
  long now = System.currentTimeMillis();
  // The frame advances at most once per call, even if several delays have elapsed, and wraps back
  // to 0 after the last frame.
  if (now > timer + frameLifeTime) {
   timer = now;
   currentFrame++;
   if (currentFrame >= frameCount) {
    currentFrame = 0;
   }
  }
  // update the left and right values of our source rectangle
  drawRect.left = currentFrame * spriteWidth;
  drawRect.right = drawRect.left + spriteWidth;
  if (tempCounter > 0) {
   // A zero or negative temporary gravity direction moves the sprite up, whereas a zero temporary
   // wind direction causes no horizontal move.
   if (tempGravityDirection > 0) {
    setYPos(getYPos() + fallingspeed * 2);
   } else {
    setYPos(getYPos() - fallingspeed * 2);
   }
   if (tempWindDirection > 0) {
    setXPos(getXPos() + windspeed * 2);
   } else if (tempWindDirection < 0) {
    setXPos(getXPos() - windspeed * 2);
   }
   --tempCounter;
  } else {
   if (gravity > 0) {
    setYPos(getYPos() + fallingspeed);
   } else if (gravity < 0) {
    setYPos(getYPos() - fallingspeed);
   }
   if (direction > 0) {
    setXPos(getXPos() + windspeed);
   } else if (direction < 0) {
    setXPos(getXPos() - windspeed);
   }
  }
  // The angle cycles from 0 to 359, one degree per render call.
  if(rotation){
	angle++;
	if(angle==360)
		angle=0;
  }
  // create a rect which is offset from the objects x/y
  Rect dest = new Rect(position.x + screen_width_offset, position.y,
    position.x + screen_width_offset + spriteWidth, position.y
      + spriteHeight);
  // Save and restore limit the rotation to this sprite's draw, so other drawing on the canvas is
  // not rotated.
  canvas.save();
  if(rotation)
	canvas.rotate(angle, position.x + screen_width_offset + spriteWidth/2, position.y + spriteHeight/2);
  canvas.drawBitmap(sprite, drawRect, dest, null);
  canvas.restore();
 }

 public int getId() {
  return this.id;
 }

 public Point getPosition() {
  return position;
 }

 public void setPosition(Point p) {
  position = p;
 }

 public int getYPos() {
  return position.y;
 }

 public int getXPos() {
  return position.x;
 }

 public void setYPos(int y) {
  position.y = y;
 }

 public void setXPos(int x) {
  position.x = x;
 }

 public int getWidth() {
  return spriteWidth;
 }

 public int getHeight() {
  return spriteHeight;
 }

 public void setTempGravityDirection(int tempDirection) {
  tempGravityDirection = tempDirection;
 }

 public int getGravityDirection() {
  return gravity;
 }

 public void setTempWindDirection(int tempDirection) {
  tempWindDirection = tempDirection;
 }

 /**
  * Sets how many render calls use the temporary directions at double speed.
  */
 public void setTempCounter(int c) {
  tempCounter = c;
 }

 public int getWind() {
  return direction;
 }

public boolean isRotation() {
	return rotation;
}

public void setRotation(boolean rotation) {
	this.rotation = rotation;
}

}
