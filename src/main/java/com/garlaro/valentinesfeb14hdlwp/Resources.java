/*
 * A single shared instance loads the wallpaper's sprite bitmaps, each sprite's per-frame movement
 * and its sounds, and exposes them as public fields, which stay null until LoadResources runs.
 * LoadResources scales every sprite to the same square size and replaces the SoundPool and sound
 * ids. It returns false if a sprite fails to decode or any sound gets id 0. getBitmap separately
 * looks up a drawable by its resource name and scales it to the width and height it is given.
 */
package com.garlaro.valentinesfeb14hdlwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

public class Resources {

	// Sprite images and, for each, its movement per frame: { x delta, y delta }.
	private static final int[] SPRITE_IMAGES = { R.drawable.sprite_heart,
			R.drawable.sprite_flower };

	/**
	 * Needs one row per entry of SPRITE_IMAGES, in the same order, because LoadResources reads
	 * both arrays with the same index.
	 */
	private static final int[][] SPRITE_PARAMETERS = { { 1, -3 }, { -2, 2 } };

	/**
	 * Its length is also the SoundPool's stream limit and the size of soundsIDs.
	 */
	private static final int[] SOUNDS = { R.raw.chime, R.raw.bell };

	private static Resources instance;

	public SoundPool soundPool;

	public int[] soundsIDs;

	public ArrayList<Bitmap> sprites;

	public ArrayList<int[]> spritesParameters;

	/**
	 * synchronized, so threads that call it at once still share one instance.
	 */
	public static synchronized Resources getAnInstance() {
		if (instance == null) {
			instance = new Resources();
		}
		return instance;
	}

	public Bitmap getBitmap(Context context, String name, int width, int height) {
		int id = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		return Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(context.getResources(), id), width,
				height, true);
	}

	// Sprites are scaled to an eighth of the shorter display side.
	public boolean LoadResources(Context context, int width, int height) {
		// For example, a 360 x 640 surface gives 45-pixel squares; a side under 8 gives 0.
		int size = Math.min(width, height) / 8;
		ArrayList<Bitmap> loadedSprites = new ArrayList<Bitmap>();
		ArrayList<int[]> loadedParameters = new ArrayList<int[]>();
		for (int i = 0; i < SPRITE_IMAGES.length; i++) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(),
					SPRITE_IMAGES[i]);
			if (image == null) {
				return false;
			}
			loadedSprites.add(Bitmap.createScaledBitmap(image, size, size, true));
			loadedParameters.add(SPRITE_PARAMETERS[i]);
		}
		// The lists are only assigned once every image has decoded, so an early false return keeps
		// the previous sprites.
		sprites = loadedSprites;
		spritesParameters = loadedParameters;

		// Releases the pool from an earlier load before it is replaced, which frees its loaded
		// sounds.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(SOUNDS.length, AudioManager.STREAM_SYSTEM, 0);
		soundsIDs = new int[SOUNDS.length];
		boolean loaded = true;
		for (int i = 0; i < SOUNDS.length; i++) {
			// load gives 0 on failure; a nonzero id only starts an asynchronous load and does not
			// mean the sound is ready to play.
			soundsIDs[i] = soundPool.load(context, SOUNDS[i], 1);
			loaded = loaded && soundsIDs[i] != 0;
		}
		return loaded;
	}
}
