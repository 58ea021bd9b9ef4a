/*
 * Decodes bitmaps from the asset root into static state: InitializeBitmaps fills the public
 * sprites list from every asset whose name contains "sprite", scaling each to a percentage of the
 * display height read from two parallel string arrays. getBitmap and getNotice each decode a
 * single asset, scale it to cover a requested size and crop the centre. The stream field and both
 * Options objects are shared across these methods, and sprites holds nothing until
 * InitializeBitmaps has run.
 */
package com.quaretro.dinosaursoundslivelallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Drawables 
{
	private static InputStream is;

    public static ArrayList<Bitmap> sprites;
	private static BitmapFactory.Options options = new BitmapFactory.Options();	
	private static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	
	public static void InitializeBitmaps(Context context, int display_height, int display_width)
	{

		options.inPurgeable = true;
		// These options only read outWidth and outHeight without allocating pixels.
		bitmapOptions.inJustDecodeBounds = true;

		sprites = new ArrayList<Bitmap>();	
		
		try
		{
			// The listing order sets id, the index into SizeOfSprites and FramesInSprites, so
			// those arrays need one entry per sprite asset, blank_stub included, because id
			// advances for both kinds.
			String[] list = context.getAssets().list("");
            int id = 0;

			for (int i = 0; i < list.length; i++)
			{
				if (list[i].contains("sprite"))
				{
					is = context.getAssets().open(list[i]);
					
					if (!list[i].contains("blank_stub"))
					{						
						BitmapFactory.decodeStream(is, null, bitmapOptions);

                        int size_of_sprite = Integer.parseInt(context.getResources().getStringArray(R.array.SizeOfSprites)[id]);
                        int size_of_frame = Integer.parseInt(context.getResources().getStringArray(R.array.FramesInSprites)[id]);

                        // shrink the width until it divides evenly into the frames
                        for (int j = 0; j < 101; j++)
                        {
                            // Height is display_height times the size percentage over 100, and
                            // width keeps the asset's aspect ratio minus j, all in integer
                            // arithmetic. For example, display height 1000, size 50 and a 400x200
                            // asset give 500 high and 1000 wide; with 3 frames, j=0 gives 1000/3,
                            // which is not whole, and j=1 gives 999/3=333, so the width is 999.
                            if (isInt((double)(display_height * size_of_sprite / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j) / size_of_frame))
                            {
                                sprites.add(
                                        Bitmap.createScaledBitmap(
                                                BitmapFactory.decodeStream(is, null, options),
                                                display_height * size_of_sprite / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j,
                                                display_height * size_of_sprite / 100,
                                                true));
                                // Stops at the first fitting width, so each asset adds at most one
                                // bitmap; if no j from 0 to 100 fits, nothing is added and later
                                // sprites shift down one index against id.
                                break;
                            }
                        }
						
						is.close();
					}
					else
					{
						// The blank stub is added at its own size, without scaling.
						sprites.add(BitmapFactory.decodeStream(is, null, options));
						is.close();
					}
					id++;
				}
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}			
	}

    public static Bitmap getBitmap(Context context, String name, int reqWidth, int reqHeight)
    {
        Bitmap b = null;
        try
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPurgeable = true;

            InputStream InStr = context.getAssets().open(name);
            b =  BitmapFactory.decodeStream(InStr, null, o);
            InStr.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Scales so the bitmap covers the requested area, then crops the centre. For example, a
        // 1080x1920 request (ratio 0.5625) and a 1000x1000 asset (ratio 1) take the else branch,
        // giving 1920x1920, and the crop starts at x=(1920-1080)/2=420, y=0.
        float new_screen_ratio = (float)reqWidth / reqHeight;
        float bm_ratio = (float) b.getWidth() / b.getHeight();
        Bitmap cropped_bm = null;

        if (new_screen_ratio > bm_ratio)
        {
            cropped_bm = Bitmap.createScaledBitmap(b, reqWidth, (int) (reqWidth / bm_ratio), true);
        }
        else
        {
            cropped_bm = Bitmap.createScaledBitmap(b, (int) (reqHeight * bm_ratio), reqHeight, true);
        }

        b = Bitmap.createBitmap(cropped_bm, (cropped_bm.getWidth() - reqWidth) / 2, (cropped_bm.getHeight() - reqHeight) / 2, reqWidth, reqHeight);

        return b;
    }

    private static boolean isInt(double d)
    {
        // Casting drops the fraction, so 333.0 returns true and 333.33 returns false.
        int i = (int)d;
        return d - i == 0.0;
    }

    public static Bitmap getNotice(Context context, int display_width, int display_height)
    {
        Bitmap notice = null;

        try
        {
            String[] list = context.getAssets().list("");

            for (int i = 0; i < list.length; i++)
            {
                if (list[i].contains("notice.png"))
                {
                    is = context.getAssets().open(list[i]);

                    BitmapFactory.decodeStream(is, null, bitmapOptions);

                    // Ratio from the bounds-only decode; the notice is scaled to the display
                    // height and cropped horizontally around its centre.
                    float bitmap_ratio = (float) bitmapOptions.outWidth / bitmapOptions.outHeight;

                    notice = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    notice = Bitmap.createScaledBitmap(notice, (int)(bitmap_ratio * display_height), display_height, true);
                    // The vertical offset is always 0 here, because the scaled height already
                    // equals display_height.
                    notice = Bitmap.createBitmap(notice, (int)(bitmap_ratio * display_height - display_width) / 2, (notice.getHeight() - display_height) / 2, display_width, display_height);

                    // Returns the first asset whose name contains notice.png; with none found the
                    // method returns null.
                    return notice;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return notice;
    }
}
