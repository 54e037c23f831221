/*
 * Runs a live wallpaper that cycles through background drawables picked by screen orientation and
 * changes them with a fade or a slide. Falling sprites, an optional overlay and tap sounds are
 * drawn on top. ImageEngine drives everything through one Handler runnable: draw() paints a frame
 * and reposts itself about every 20 ms while the wallpaper is visible, and the lifecycle callbacks
 * and swipes restart it. draw() and the touch handler share imageCurrent, imageNext, next_id,
 * isDrawImageCircle, transition and changePeriod. onSurfaceChanged must run before drawing,
 * because it sets the display size, chooses the portrait or landscape list and loads the first two
 * images.
 */
package com.garlaro.valentinesfeb14hdlwp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

public class LiveWallpaperService extends WallpaperService {

	ConnectionDetector cd;

	@Override
	public Engine onCreateEngine() {
		return new ImageEngine(this);
	}

	class ImageEngine extends Engine {

		private boolean resourcesLoaded;

		/**
		 * Index into imageList of imageNext once the first pair is loaded. The ternary at each
		 * lookup folds it back into range: with 5 images, -1 maps to 4 and 5 maps to 0.
		 */
		private int next_id = 0;

		private ArrayList<Sprite> sprites;

		/**
		 * True while the still imageCurrent is shown; false while drawTransition moves toward
		 * imageNext.
		 */
		private boolean isDrawImageCircle = true;

		/**
		 * Milliseconds accumulated by the transition drawing methods, reset to 0 when a transition
		 * completes.
		 */
		private long transitionTime = 0;

		/**
		 * Fade alpha gained per accumulated millisecond, so full alpha 255 is reached after 2040
		 * ms.
		 */
		private float speedChange = (float) 1 / 8;

		/**
		 * Slide distance in pixels per accumulated millisecond; on a 720 px wide screen a slide
		 * finishes after 240 ms.
		 */
		private float speedSlideChange = 3;

		private int displayWidth;

		private int displayHeight;

		private Context context;

		private Resources resources;

		private ArrayList<String> imageList;

		private ArrayList<String> imagePortraitList;

		private ArrayList<String> imageLandscapeList;

		private Bitmap imageCurrent;

		private Bitmap imageNext;

		/**
		 * 1 fades, 2 slides the next image in from the right, 3 slides it in from the left, and
		 * any other value fades.
		 */
		private int transition;

		private Random randomGenerator = new Random();

		private SharedPreferences prefs;

		/**
		 * Time the current still image started, compared with changePeriod in drawImage.
		 */
		private long startDraw;

		/**
		 * Milliseconds a still image stays up, taken from the "period" preference in seconds.
		 * Swipes set it to 0 so the transition starts on the next frame.
		 */
		private int changePeriod;

		private Bitmap overlayBitmap;

		private final Handler handler = new Handler();

		/**
		 * Every call to draw() is scheduled through this one instance, so removeCallbacks can
		 * cancel any pending frame.
		 */
		private final Runnable iteration = new Runnable() {
			public void run() {
				draw();
			}
		};

		/**
		 * Set from onOffsetsChanged and used to shift the touch x when testing sprite regions.
		 */
		private int xPixelOffset;

		private AudioManager audioManager;

		private int soundCurrent;

		/**
		 * X position of the last ACTION_DOWN, compared on ACTION_UP to detect a swipe of more than
		 * 100 px.
		 */
		private float mLastTouchX;

		/**
		 * Set once a swipe fires, so one gesture changes the image at most once; cleared on each
		 * ACTION_DOWN.
		 */
		private boolean moved;

		/**
		 * With no registration id the device registers with GCM. If it has an id the server has
		 * not yet confirmed, the id is sent to the server on a background task.
		 */
		private void Initialize() {
			cd = new ConnectionDetector(getApplicationContext());
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());
			final String regId = GCMRegistrar
					.getRegistrationId(getApplicationContext());
			if (regId.equals("")) {
				// register with GCM
				GCMRegistrar.register(getApplicationContext(),
						"YOUR_GCM_SENDER_ID");
			} else {
				// device is already registered on GCM Server
				if (GCMRegistrar
						.isRegisteredOnServer(getApplicationContext())) {
					// Skips registration.
				} else {
					// Try to register again, but not in the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsyncTask instead of a raw thread.
					final Context context = getApplicationContext();
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							ServerUtilities.register(
									context,
									getResources().getString(R.string.name),
									getResources().getString(R.string.category),
									regId);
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

		/**
		 * Kept so onDestroy can cancel a registration that is still running; onPostExecute clears
		 * it.
		 */
		private AsyncTask<Void, Void, Void> mRegisterTask;

		/**
		 * Only reads preferences and sorts drawable names here; bitmaps wait for onSurfaceChanged,
		 * where the display size is known.
		 */
		public ImageEngine(Context context) {
			this.context = context;
			imageList = new ArrayList<String>();
			imagePortraitList = new ArrayList<String>();
			imageLandscapeList = new ArrayList<String>();
			prefs = PreferenceManager
					.getDefaultSharedPreferences(LiveWallpaperService.this);

			transition = Integer.valueOf(prefs.getString("transition", "1"));

			// Stored as a string of seconds: "10" gives 10000 ms.
			changePeriod = (Integer.valueOf(prefs.getString("period", "10")) * 1000);

			resources = Resources.getAnInstance();

			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			// Reflection over the generated drawable ids. Names containing "ground" but not
			// "blank_stub" go to the portrait list if they contain "portrait", otherwise to the
			// landscape list if they contain "landscape"; all others are skipped. List order
			// follows getFields(), whose order Java does not specify.
			fields = R.drawable.class.getFields();
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().contains("ground")
						&& !fields[i].getName().contains("blank_stub")) {
					if (fields[i].getName().contains("portrait")) {
						imagePortraitList.add(fields[i].getName());
					} else {
						if (fields[i].getName().contains("landscape")) {
							imageLandscapeList.add(fields[i].getName());
						}
					}
				}
			}

			startDraw = System.currentTimeMillis();

			// Without this, onTouchEvent receives no taps or swipes.
			setTouchEventsEnabled(true);
		}

		private Field[] fields;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			Initialize();
			handler.post(iteration);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// xOffset, from 0 to 1, scrolls the fixed-image mode in draw(); xPixelOffset feeds the
			// sprite hit regions.
			this.xOffset = xOffset;
			this.xPixelOffset = xPixelOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {

			final int action = event.getAction();

			if (isVisible()) {
				float spriteCenterX;
				float spriteCenterY;
				float xOffsetMotion;
				switch (action) {

				case MotionEvent.ACTION_DOWN: {
					xOffsetMotion = xPixelOffset;

					// A sound plays only when sounds are enabled and the tap falls in the middle
					// area, from one third to 60% of each dimension.
					if (event.getX() > (displayWidth / 3)
							&& event.getX() < (displayWidth * 0.60)
							&& event.getY() > (displayHeight / 3)
							&& event.getY() < (displayHeight * 0.60)
							&& prefs.getBoolean("soundsEnabled", true)) {
						// play sound
						float maxVolume = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

						int levelVolume = prefs.getInt("volumeLevel", 50);

						// levelVolume / 10 is integer division. A level of 50 gives 5, then 5 *
						// maxVolume / 100, so with maxVolume 15 the volume is 0.75.
						float volume = (levelVolume / 10) * maxVolume
								/ 100;

						// Sounds play only after LoadResources reported success.
						if (resourcesLoaded)
							soundCurrent = resources.soundPool.play(
									resources.soundsIDs[randomGenerator
											.nextInt(resources.soundsIDs.length)],
									volume, volume, 1, 0, 1f);

					}

					moved = false;
					mLastTouchX = event.getX();

					// push sprites near the touch point away from it
					if (sprites != null && sprites.size() > 0)
						for (Sprite object : sprites) {
							// above-left of the touch point
							spriteCenterX = (object.getWidth() / 2) + object
									.getXPosition();
							spriteCenterY = (object.getHeight() / 2) + object
									.getYPosition();

							// Each quadrant box reaches displayWidth + displayHeight/5 px from the
							// touch point, except below-right, which reaches only 200 px down. A
							// sprite whose center falls in a box gets a counter of 20 and x/y
							// directions pointing away from the touch; sprites outside all four
							// boxes are left alone.
							if (spriteCenterX > (event.getX() - xOffsetMotion - (displayWidth + (displayHeight / 5)))
									&& spriteCenterX < (event.getX() - xOffsetMotion)
									&& spriteCenterY > (event.getY() - (displayWidth + (displayHeight / 5)))
									&& spriteCenterY < event.getY()) {
								object.setTempCounter(20);
								object.setTempYDirection(-1);
								object.setTempXDirection(-1);
								// above-right of the touch point
							} else {
								if (spriteCenterX < (event.getX() - xOffsetMotion + (displayWidth + (displayHeight / 5)))
										&& spriteCenterX > (event.getX() - xOffsetMotion)
										&& spriteCenterY > (event.getY() - (displayWidth + (displayHeight / 5)))
										&& spriteCenterY < event.getY()) {
									object.setTempCounter(20);
									object.setTempYDirection(-1);
									object.setTempXDirection(1);
								} else {
									// below-right of the touch point
									if (spriteCenterX < (event.getX() - xOffsetMotion + (displayWidth + (displayHeight / 5)))
											&& spriteCenterX > (event.getX() - xOffsetMotion)
											&& spriteCenterY < event.getY()
													+ 200
											&& spriteCenterY > event.getY()) {
										object.setTempCounter(20);
										object.setTempYDirection(1);
										object.setTempXDirection(1);
										// below-left of the touch point
									} else {

										if (spriteCenterX > (event.getX() - xOffsetMotion - (displayWidth + (displayHeight / 5)))
												&& spriteCenterX < (event.getX() - xOffsetMotion)
												&& spriteCenterY < event.getY()
														+ (displayWidth + (displayHeight / 5))
												&& spriteCenterY > event.getY()) {
											object.setTempCounter(20);
											object.setTempYDirection(1);
											object.setTempXDirection(-1);
										}
									}
								}
							}

						}
					break;
				}

				case MotionEvent.ACTION_UP: {
					// Swipes change images only in slideshow mode, when "listNames" is below 0.
					if (Integer.valueOf(prefs.getString("listNames", "-1")) < 0) {
						if (prefs.getBoolean("slidingEnabled", true) && !moved) {
							// A leftward swipe brings in imageNext, already at next_id, from the
							// right.
							if (event.getX() - mLastTouchX < -100) {
								// The pending frame is dropped so this state change lands before
								// the next draw. changePeriod 0 then makes drawImage start the
								// transition at once.
								handler.removeCallbacks(iteration);
								imageNext = resources.getBitmap(
										context,
										imageList
												.get((next_id < 0 ? (imageList
														.size() + next_id)
														: (next_id > imageList
																.size() ? (next_id - imageList
																.size())
																: (next_id == imageList
																		.size() ? 0
																		: next_id)))),
										displayWidth, displayHeight);

								transition = 2;
								moved = true;
								isDrawImageCircle = true;
								changePeriod = 0;
								handler.post(iteration);
							} else {
								if (event.getX() - mLastTouchX > 100) {
									handler.removeCallbacks(iteration);
									// Steps back two because next_id is one past the current
									// image. With 5 images, current 0 and next_id 1: 1 - 2 = -1
									// becomes 4, image 4 slides in from the left, and after it
									// lands next_id wraps to 0.
									if ((next_id - 2) < 0) {
										next_id = imageList.size()
												+ (next_id - 2);
									} else {
										next_id = next_id - 2;
									}
									imageNext = resources.getBitmap(
											context,
											imageList
													.get((next_id < 0 ? (imageList
															.size() + next_id)
															: (next_id > imageList
																	.size() ? (next_id - imageList
																	.size())
																	: (next_id == imageList
																			.size() ? 0
																			: next_id)))),
											displayWidth, displayHeight);
									transition = 3;
									moved = true;
									isDrawImageCircle = true;
									changePeriod = 0;
									handler.post(iteration);
								}
							}
						}
					}

					break;
				}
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
					canvas.drawColor(Color.TRANSPARENT);
					// Fixed-image mode draws a double-width bitmap shifted by xOffset: width 720,
					// bitmap 1440 and xOffset 0.5 draw it at x = -360.
					if (Integer.valueOf(prefs.getString("listNames", "-1")) > -1) {
						canvas.drawBitmap(imageCurrent,
								-(xOffset * (imageCurrent.getWidth() - displayWidth)),
								0, null);
					} else {
						if (!isDrawImageCircle) {
							// When the transition completes, imageNext becomes current and the
							// following image is loaded. transition and period are reread from
							// preferences, undoing any swipe override.
							if ((drawTransition(canvas))) {
								transitionTime = 0;
								isDrawImageCircle = true;

								imageCurrent = imageNext;
								// next_id is the index of imageNext: it steps on before the
								// following image is loaded.
								if ((next_id + 1) == imageList.size()) {
									next_id = 0;
								} else {
									next_id++;
								}
								imageNext = resources
										.getBitmap(
												context,
												imageList
														.get((next_id < 0 ? (imageList
																.size() + next_id)
																: (next_id > imageList
																		.size() ? (next_id - imageList
																		.size())
																		: (next_id == imageList
																				.size() ? 0
																				: next_id)))),
												displayWidth, displayHeight);

								transition = Integer.valueOf(prefs.getString(
										"transition", "1"));
								changePeriod = Integer.valueOf(prefs
										.getString("period", "10")) * 1000;
							}
						} else {
							drawImage(canvas);
						}
					}

					// sprites stays null until addObjects runs, which happens in
					// onVisibilityChanged with animations enabled.
					if (sprites != null) {
						renderLayer(canvas);
					}
					if (prefs.getBoolean("overlay", false)) {
						// Centers the overlay on the screen whatever its size.
						canvas.drawBitmap(
								overlayBitmap,
								-(overlayBitmap.getWidth() - displayWidth) / 2,
								-(overlayBitmap.getHeight() - displayHeight) / 2,
								null);
					}
				}
			} finally {
				// Posting in finally hands the locked canvas back to the surface even when drawing
				// throws.
				try {
					if (canvas != null)
						holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Aims at one frame per 20 ms: a frame that took 7 ms waits 13 ms, and one that took
			// over 20 ms reposts with no delay.
			long time_left = 20 - (System.currentTimeMillis() - time_started);
			if (time_left < 0)
				time_left = 0;

			// Clears duplicate posts from the other callbacks so at most one iteration is queued.
			// While hidden none stays queued until onVisibilityChanged posts again.
			handler.removeCallbacks(iteration);
			if (isVisible()) {
				handler.postDelayed(iteration, time_left);
			}
		}

		/**
		 * Wraps each sprite that has left the screen while moving outward, placing it just past
		 * the opposite edge at a random spot along that edge, then draws it.
		 */
		private void renderLayer(Canvas canvas) {
			for (Sprite object : sprites) {
				if (object.getYPosition() > displayHeight
						&& object.getYDelta() > 0) {
					object.setYPosition(-object.getHeight());
					object.setXPosition(randomGenerator.nextInt(displayWidth));
				} else {
					if (object.getYPosition() < -object.getHeight()
							&& object.getYDelta() < 0) {
						object.setYPosition(displayHeight);
						object.setXPosition(randomGenerator
								.nextInt(displayWidth));
					}
				}

				if (object.getXPosition() > (displayWidth)
						&& object.getXDelta() > 0) {
					object.setXPosition(-object.getWidth());
					object.setYPosition(randomGenerator.nextInt(displayHeight));
				} else {
					if (object.getXPosition() < -object.getWidth()
							&& object.getXDelta() < 0) {
						object.setXPosition(displayWidth);
						object.setYPosition(randomGenerator
								.nextInt(displayHeight));
					}
				}
				object.render(canvas, 0);
			}
		}

		/**
		 * Rebuilds the list from scratch: for each loaded sprite type i it adds the count from
		 * preference "animation" + i, 10 by default.
		 */
		private void addObjects() {
			sprites = new ArrayList<Sprite>();

			for (int i = 0; i < resources.sprites.size(); i++) {
				for (int j = 0; j < prefs.getInt("animation" + i, 10); j++) {
					sprites.add(new Sprite(getApplicationContext(), i,
							resources.sprites.get(i),
							resources.spritesParameters.get(i), displayWidth,
							displayHeight, 0));
				}
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				// Preferences are reread so settings changes apply when the wallpaper reappears.
				prefs = PreferenceManager
						.getDefaultSharedPreferences(LiveWallpaperService.this);

				transition = Integer.valueOf(prefs.getString("transition", "1"));

				if (Integer.valueOf(prefs.getString("listNames", "-1")) > -1) {
					imageCurrent = resources.getBitmap(context, imageLandscapeList.get(Integer.valueOf(prefs.getString("listNames", "-1"))), (displayWidth * 2), displayHeight);
				}

				if (prefs.getBoolean("overlay", false)) {
					overlayBitmap = resources.getBitmap(
							getApplicationContext(), "overlay", displayWidth,
							displayHeight);
				}

				if (prefs.getBoolean("animationsEnabled", true)) {
					// Loads resources here only when no sprite bitmaps exist yet.
					if (resources.sprites == null) {
						resourcesLoaded = resources.LoadResources(
								getApplicationContext(), displayWidth,
								displayHeight);
					}
					addObjects();
				} else {
					if (sprites != null) {
						sprites.clear();
					}
				}

				handler.post(iteration);
			} else {
				handler.removeCallbacks(iteration);
			}
		}

		private float xOffset;

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			displayWidth = width;
			displayHeight = height;
			resourcesLoaded = resources.LoadResources(getApplicationContext(),
					displayWidth, displayHeight);

			prefs = PreferenceManager
					.getDefaultSharedPreferences(LiveWallpaperService.this);
			transition = Integer.valueOf(prefs.getString("transition", "1"));

			// Orientation
			if (width < height) {
				imageList = imagePortraitList;
			} else {
				imageList = imageLandscapeList;
			}

			prefs = PreferenceManager
					.getDefaultSharedPreferences(LiveWallpaperService.this);
			transition = Integer.valueOf(prefs.getString("transition", "1"));

			// "listNames" indexes the landscape list. That image is loaded at twice the display
			// width so it can scroll with the home screen offset.
			if (Integer.valueOf(prefs.getString("listNames", "-1")) > -1) {
				imageCurrent = resources.getBitmap(context, imageLandscapeList
						.get(Integer.valueOf(prefs.getString("listNames", "-1"))), (displayWidth * 2),
						displayHeight);
			} else {
				// next_id starts at 0, so the first pair shows images 0 and 1, and next_id then
				// holds imageNext's index. A single image pairs with itself.
				imageCurrent = resources.getBitmap(getApplicationContext(), imageList
						.get(next_id), displayWidth, displayHeight);
				next_id = (next_id + 1) == imageList.size() ? 0
						: (next_id + 1);
				imageNext = resources.getBitmap(context, imageList
						.get(next_id), displayWidth, displayHeight);
			}

			if (prefs.getBoolean("overlay", false)) {
				overlayBitmap = resources.getBitmap(getApplicationContext(),
						"overlay", displayWidth, displayHeight);
			}

			// Sprites are only cleared here; creating them is left to onVisibilityChanged.
			if (!prefs.getBoolean("animationsEnabled", true)) {
				if (sprites != null) {
					sprites.clear();
				}
			}

			handler.post(iteration);
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Stops the render loop once the surface is gone.
			handler.removeCallbacks(iteration);
		}

		@Override
		public void onDestroy() {
			// Stops the last tap sound; soundCurrent stays 0 if none was played.
			resources.soundPool.stop(soundCurrent);
			System.gc();
			handler.removeCallbacks(iteration);

			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}

			// The preview engine skips the GCM cleanup.
			if (!isPreview())
				GCMRegistrar.onDestroy(getApplicationContext());

		}

		/**
		 * Shows the still image. Once more than changePeriod ms have passed since startDraw it
		 * flags the transition, which begins on the following frame; with a 10000 ms period that
		 * is just after startDraw + 10000.
		 */
		private void drawImage(Canvas canvas) {
			canvas.drawBitmap(imageCurrent, 0, 0, null);
			long current_time = System.currentTimeMillis();
			if (current_time - startDraw > changePeriod) {
				startDraw = current_time;
				isDrawImageCircle = false;
			}
		}

		/**
		 * Returns true once the chosen transition has fully covered the screen with imageNext.
		 */
		private boolean drawTransition(Canvas canvas) {
			boolean isTransitionFinish = true;
			switch (transition) {
			case 1:
				isTransitionFinish = drawFadeTransition(canvas);
				break;
			case 2:
				isTransitionFinish = drawRightSlideTransition(canvas);
				break;
			case 3:
				isTransitionFinish = drawLeftSlideTransition(canvas);
				break;
			default:
				isTransitionFinish = drawFadeTransition(canvas);
			}
			return isTransitionFinish;
		}

		private boolean drawFadeTransition(Canvas canvas) {
			long t1 = System.currentTimeMillis();
			// 800 accumulated ms gives alpha 100, so imageCurrent is drawn at 155 and imageNext at
			// 100.
			int alpha = (int) Math.ceil(transitionTime * speedChange);
			if (alpha > 255)
				alpha = 255;
			Paint paint1 = new Paint();
			paint1.setAlpha(255 - alpha);
			Paint paint2 = new Paint();
			paint2.setAlpha(alpha);

			canvas.drawBitmap(imageCurrent, 0, 0, paint1);
			canvas.drawBitmap(imageNext, 0, 0, paint2);

			long t2 = System.currentTimeMillis();

			// transitionTime advances only by the time the two draws take, not by the time between
			// frames.
			transitionTime += t2 - t1;

			return alpha == 255;
		}

		private boolean drawRightSlideTransition(Canvas canvas) {
			long t1 = System.currentTimeMillis();
			int sliding = (int) Math.ceil(transitionTime * speedSlideChange);
			if (sliding > displayWidth)
				sliding = displayWidth;

			canvas.drawBitmap(imageCurrent, 0, 0, null);
			// imageNext enters from the right edge: width 720 and sliding 300 put it at x = 420.
			canvas.drawBitmap(imageNext, displayWidth - sliding, 0, null);

			long t2 = System.currentTimeMillis();

			transitionTime += t2 - t1;

			return sliding == displayWidth;
		}

		private boolean drawLeftSlideTransition(Canvas canvas) {
			long t1 = System.currentTimeMillis();
			int sliding = (int) Math.ceil(transitionTime * speedSlideChange);

			if (sliding > displayWidth)
				sliding = displayWidth;
			canvas.drawBitmap(imageCurrent, 0, 0, null);

			// imageNext enters from the left edge: width 720 and sliding 300 put it at x = -420.
			canvas.drawBitmap(imageNext, -displayWidth + sliding, 0,
					null);
			long t2 = System.currentTimeMillis();

			transitionTime += t2 - t1;

			return sliding == displayWidth;
		}
	}
}
