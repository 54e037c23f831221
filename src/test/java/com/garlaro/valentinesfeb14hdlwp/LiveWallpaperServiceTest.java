package com.garlaro.valentinesfeb14hdlwp;

import static com.garlaro.valentinesfeb14hdlwp.WallpaperHost.HEIGHT;
import static com.garlaro.valentinesfeb14hdlwp.WallpaperHost.WIDTH;
import static com.garlaro.valentinesfeb14hdlwp.WallpaperHost.engine;
import static com.garlaro.valentinesfeb14hdlwp.WallpaperHost.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import registration.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

	// The placeholders' colours: each background's ground, and the shape on its right half.
	static final int PORTRAIT1 = Color.rgb(200, 30, 60), PORTRAIT1_SHAPE = Color.rgb(120, 10, 30);
	static final int PORTRAIT2 = Color.rgb(240, 120, 170), PORTRAIT2_SHAPE = Color.rgb(160, 60, 110);
	static final int PORTRAIT3 = Color.rgb(250, 210, 220);
	static final int LANDSCAPE1 = Color.rgb(120, 40, 160);
	static final int LANDSCAPE2 = Color.rgb(240, 140, 30), LANDSCAPE2_SHAPE = Color.rgb(150, 80, 10);
	/**
	 * HEART and FLOWER are the two sprites' colours, and OVERLAY is the centred overlay's colour.
	 */
	static final int OVERLAY = Color.rgb(255, 215, 0), HEART = Color.WHITE, FLOWER = Color.rgb(40, 200, 80);

	private Application app;

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Tests that check sprites set this back to true themselves.
		prefs.edit().putBoolean("animationsEnabled", false).commit();
	}

	private static int pixel(WallpaperHost.Screen screen, int x, int y) {
		// Forcing the alpha byte to opaque lets a bitmap pixel compare equal to Color.rgb values,
		// which always carry full alpha.
		return screen.bitmap.getPixel(x, y) | 0xff000000;
	}

	private static boolean shows(WallpaperHost.Screen screen, int colour) {
		// Samples every second pixel on both axes, a quarter of the screen, so a shape narrower
		// than 2 pixels could go unseen.
		for (int x = 0; x < WIDTH; x += 2)
			for (int y = 0; y < HEIGHT; y += 2)
				if (pixel(screen, x, y) == colour)
					return true;
		return false;
	}

	private static void frames(int count) {
		// Each call runs exactly one queued main-looper task, which the tests count as one frame.
		for (int i = 0; i < count; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/** Runs frames until the pixel at (x, y) shows the colour, for up to 20 s of real time. */
	private static boolean frameUntil(WallpaperHost.Screen screen, int x, int y, int colour) {
		// Bounded by 20 s of real time, so a colour that never appears makes the caller's
		// assertTrue fail instead of hanging the test.
		for (long end = System.currentTimeMillis() + 20000; pixel(screen, x, y) != colour
				&& System.currentTimeMillis() < end;)
			frames(1);
		return pixel(screen, x, y) == colour;
	}

	private static void touch(LiveWallpaperService.ImageEngine engine, int action, float x, float y) {
		// downTime and eventTime 0, metaState 0; only the action and the coordinates matter to the
		// engine here.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void swipe(LiveWallpaperService.ImageEngine engine, float fromX, float toX) {
		// A swipe is just a down and an up, with no move events in between, at y 10; its length is
		// toX minus fromX.
		touch(engine, MotionEvent.ACTION_DOWN, fromX, 10);
		touch(engine, MotionEvent.ACTION_UP, toX, 10);
	}

	@Test
	public void slideshowCyclesThroughThePortraitImages() throws Exception {
		// Transition 2 slides images in from the right, as the transition test below checks.
		prefs.edit().putString("period", "0").putString("transition", "2").commit();
		WallpaperHost.Screen screen = show(engine(false), WIDTH, HEIGHT);
		// (0, 5) lies in the left half, where each portrait's plain ground shows.
		assertEquals(PORTRAIT1, pixel(screen, 0, 5));
		assertTrue(frameUntil(screen, 0, 5, PORTRAIT2));
		// Runs frames while the pixel still shows PORTRAIT2, so the next assertion sees the first
		// colour that replaces it.
		for (long end = System.currentTimeMillis() + 20000; pixel(screen, 0, 5) == PORTRAIT2
				&& System.currentTimeMillis() < end;)
			frames(1);
		assertEquals("the third image follows the second", PORTRAIT3, pixel(screen, 0, 5));
		assertTrue(frameUntil(screen, 0, 5, PORTRAIT1));
	}

	@Test
	public void aLandscapeSurfaceShowsTheLandscapeList() throws Exception {
		// Swapping the sides gives a 640 x 360 surface, which counts as landscape.
		WallpaperHost.Screen screen = show(engine(false), HEIGHT, WIDTH);
		assertEquals(LANDSCAPE1, pixel(screen, 5, 5));
	}

	@Test
	public void eachTransitionDrawsItsOwnWayAndUnknownOnesFade() throws Exception {
		// "9" is not a known transition, so the expected fallback is fade.
		String[][] cases = { { "1", "fade" }, { "2", "from the right" }, { "3", "from the left" }, { "9", "fade" } };
		for (String[] c : cases) {
			prefs.edit().putString("period", "0").putString("transition", c[0]).commit();
			LiveWallpaperService.ImageEngine engine = engine(false);
			WallpaperHost.Screen screen = show(engine, WIDTH, HEIGHT);
			// Frames run until either edge has changed clearly; a fade changes both at once.
			int left = 0, right = 0;
			// Stops when either edge's blue channel has moved by 40 or more. For example,
			// PORTRAIT1's blue is 60 and PORTRAIT2's is 170, a change of 110. The left edge is
			// compared with the ground and the right edge with the shape. If both have moved, the
			// result is a fade; if only one has, the next image entered from that side.
			for (long end = System.currentTimeMillis() + 20000; Math.max(left, right) < 40
					&& System.currentTimeMillis() < end; frames(1)) {
				left = Math.abs(Color.blue(pixel(screen, 1, 5)) - Color.blue(PORTRAIT1));
				right = Math.abs(Color.blue(pixel(screen, WIDTH - 2, 5)) - Color.blue(PORTRAIT1_SHAPE));
			}
			assertEquals("transition " + c[0], c[1],
					left > 0 && right > 0 ? "fade" : left > 0 ? "from the left" : "from the right");
			// Hiding the engine stops its frames, so they don't run into the next case's looper
			// tasks.
			WallpaperHost.setVisible(engine, false);
		}
	}

	@Test
	public void swipesSlideTheNextAndThePreviousImageIn() throws Exception {
		// A long period keeps the timed slideshow quiet, so any change here comes from the swipes.
		prefs.edit().putString("period", "100").commit();
		LiveWallpaperService.ImageEngine engine = engine(false);
		WallpaperHost.Screen screen = show(engine, WIDTH, HEIGHT);
		// A 50-pixel swipe must change nothing, while the 200-pixel swipes below do.
		swipe(engine, 300, 250);
		WallpaperHost.run(Duration.ofSeconds(1));
		assertEquals("a short swipe changes nothing", PORTRAIT1_SHAPE, pixel(screen, WIDTH - 2, 5));

		swipe(engine, 300, 100);
		assertTrue(frameUntil(screen, WIDTH - 2, 5, PORTRAIT2));
		// Entering from the right, the new image's left half, its ground, leads. So the right edge
		// turns PORTRAIT2 while the left edge still shows the old ground.
		assertEquals("the next image enters from the right", PORTRAIT1, pixel(screen, 5, 5));
		assertTrue(frameUntil(screen, 0, 5, PORTRAIT2));

		swipe(engine, 100, 300);
		// Entering from the left, the previous image's right half leads, so its shape colour
		// reaches x 5 first while the right edge still shows the old shape.
		assertTrue(frameUntil(screen, 5, 5, PORTRAIT1_SHAPE));
		assertEquals("the previous image enters from the left", PORTRAIT2_SHAPE, pixel(screen, WIDTH - 2, 5));
		assertTrue(frameUntil(screen, WIDTH - 1, 5, PORTRAIT1_SHAPE));
		assertEquals(PORTRAIT1, pixel(screen, 5, 5));
	}

	@Test
	public void aFixedImageScrollsWithTheHomeScreen() throws Exception {
		// List "1" starts with the LANDSCAPE2 image, shown here on a portrait surface.
		prefs.edit().putString("listNames", "1").commit();
		LiveWallpaperService.ImageEngine engine = engine(false);
		WallpaperHost.Screen screen = show(engine, WIDTH, HEIGHT);
		assertEquals(LANDSCAPE2, pixel(screen, WIDTH - 20, 5));
		// xPixels of -WIDTH scrolls the image one screen width left, so x 20 now shows what was at
		// WIDTH + 20, the shape.
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -WIDTH, 0);
		frames(1);
		assertEquals(LANDSCAPE2_SHAPE, pixel(screen, 20, 5));
	}

	@Test
	public void spritesMoveReenterAndArePushedByATouch() throws Exception {
		// Three of the first sprite kind and none of the second, which the next asserts read as
		// three hearts and no flowers.
		prefs.edit().putBoolean("animationsEnabled", true).putInt("animation0", 3).putInt("animation1", 0).commit();
		LiveWallpaperService.ImageEngine engine = engine(false);
		WallpaperHost.Screen screen = show(engine, WIDTH, HEIGHT);
		// The engine's sprite list is private, so it is read by reflection.
		List<Sprite> sprites = ReflectionHelpers.getField(engine, "sprites");
		assertEquals(3, sprites.size());
		assertTrue(shows(screen, HEART));
		assertFalse(shows(screen, FLOWER));

		Sprite sprite = sprites.get(0);
		// One pixel above the top edge. The next frame wraps the sprite to the bottom and applies
		// the heart's y delta of -3, giving 640 - 3 = 637.
		sprite.setYPosition(-sprite.getHeight() - 1);
		frames(1);
		assertEquals("moving up, it re-enters at the bottom", HEIGHT - 3, sprite.getYPosition());

		sprite.setXPosition(200);
		sprite.setYPosition(300);
		// Touching the sprite's bottom-right corner pushes it up and to the left, away from the
		// touch point.
		touch(engine, MotionEvent.ACTION_DOWN, 200 + sprite.getWidth(), 300 + sprite.getHeight());
		frames(20);
		// The push moves 20 frames x PUSH_STEP 8 = 160 pixels on each axis, giving x 40 and y 140.
		// The heart's own deltas are not applied while it is pushed.
		assertEquals("pushed up and left for 20 frames", 200 - 20 * 8, sprite.getXPosition());
		assertEquals(300 - 20 * 8, sprite.getYPosition());
		frames(1);
		// Once the counter runs out, the y delta of -3 applies again: 140 - 3 = 137.
		assertEquals("then on its way again", 300 - 20 * 8 - 3, sprite.getYPosition());
	}

	@Test
	public void hiddenItStopsAndVisibleItRereadsTheOptions() throws Exception {
		prefs.edit().putBoolean("animationsEnabled", true).commit();
		LiveWallpaperService.ImageEngine engine = engine(false);
		WallpaperHost.Screen screen = show(engine, WIDTH, HEIGHT);
		assertTrue(shows(screen, HEART) && shows(screen, FLOWER));

		WallpaperHost.setVisible(engine, false);
		// Painting the bitmap black makes any frame drawn while hidden show up at (5, 5).
		screen.bitmap.eraseColor(Color.BLACK);
		WallpaperHost.run(Duration.ofSeconds(1));
		assertEquals(Color.BLACK, pixel(screen, 5, 5));

		prefs.edit().putBoolean("animationsEnabled", false).commit();
		// Becoming visible again should reread animationsEnabled, so one frame already draws
		// without sprites.
		WallpaperHost.setVisible(engine, true);
		frames(1);
		assertEquals(PORTRAIT1, pixel(screen, 5, 5));
		assertFalse("no sprites once turned off", shows(screen, HEART) || shows(screen, FLOWER));
	}

	@Test
	public void onlyATapInTheCentralBoxPlaysASound() throws Exception {
		prefs.edit().putInt("volumeLevel", 55).commit();
		LiveWallpaperService.ImageEngine engine = engine(false);
		show(engine, WIDTH, HEIGHT);
		ShadowSoundPool pool = shadowOf(Resources.getAnInstance().soundPool);
		// Four taps: a corner, 70% across, the centre, and then the centre again with sounds off;
		// only the third should play.
		touch(engine, MotionEvent.ACTION_DOWN, 10, 10);
		touch(engine, MotionEvent.ACTION_DOWN, WIDTH * 0.7f, HEIGHT / 2);
		touch(engine, MotionEvent.ACTION_DOWN, WIDTH / 2, HEIGHT / 2);
		prefs.edit().putBoolean("soundsEnabled", false).commit();
		touch(engine, MotionEvent.ACTION_DOWN, WIDTH / 2, HEIGHT / 2);

		List<ShadowSoundPool.Playback> chime = pool.getResourcePlaybacks(R.raw.chime);
		List<ShadowSoundPool.Playback> bell = pool.getResourcePlaybacks(R.raw.bell);
		// Exactly one playback in total, of either sound.
		assertEquals(1, chime.size() + bell.size());
		float max = app.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// The expected volume is 5% of the system stream's maximum for a volumeLevel of 55.
		assertEquals(5 * max / 100, (chime.isEmpty() ? bell : chime).get(0).leftVolume, 0.001f);
	}

	@Test
	public void theOverlayIsDrawnCentredOverEverything() throws Exception {
		prefs.edit().putBoolean("overlay", true).putBoolean("animationsEnabled", true).commit();
		WallpaperHost.Screen screen = show(engine(false), WIDTH, HEIGHT);
		// Two seconds of frames let the sprites move, and the overlay must still be on top at the
		// centre.
		WallpaperHost.run(Duration.ofSeconds(2));
		assertEquals(OVERLAY, pixel(screen, WIDTH / 2, HEIGHT / 2));
		// x 2 lies outside the overlay, so the background or a sprite shows there instead.
		assertNotEquals(OVERLAY, pixel(screen, 2, HEIGHT / 2));
	}

	@Test
	public void enginesRegisterThenSendToTheServerOnceThenSkip() throws Exception {
		// Uses the port from server_url, so the app's POSTs reach this server.
		RegistrationServer server = new RegistrationServer(URI.create(app.getString(R.string.server_url)).getPort());
		try {
			LiveWallpaperService.ImageEngine first = engine(false);
			first.onCreate(first.getSurfaceHolder());
			String regId = GCMRegistrar.getRegistrationId(app);
			assertNotEquals("", regId);

			LiveWallpaperService.ImageEngine second = engine(false);
			second.onCreate(second.getSurfaceHolder());
			// The second engine finds an id that is not yet on the server and starts
			// mRegisterTask. awaitBackground waits until the field is cleared.
			WallpaperHost.awaitBackground(second);
			// Exactly one registration with these values shows the id was sent once.
			assertEquals(List.of(Map.of("name", "Live Wallpaper", "category", "Holidays", "regId", regId)),
					server.registrations);
			assertTrue(GCMRegistrar.isRegisteredOnServer(app));

			LiveWallpaperService.ImageEngine third = engine(false);
			third.onCreate(third.getSurfaceHolder());
			// The third engine sees the on-server flag and starts no task.
			assertNull(ReflectionHelpers.getField(third, "mRegisterTask"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void onDestroyStopsTheFramesAndAPendingRegistration() throws Exception {
		// A fresh id not yet on the server makes each engine start the server send.
		GCMRegistrar.register(app, "sender");
		// A server that takes the registration and never answers keeps it pending.
		try (ServerSocket silent = new ServerSocket(URI.create(app.getString(R.string.server_url)).getPort())) {
			// Both the home-screen engine and the preview engine must stop.
			for (boolean preview : new boolean[] { false, true }) {
				LiveWallpaperService.ImageEngine engine = engine(preview);
				WallpaperHost.Screen screen = show(engine, WIDTH, HEIGHT);
				AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(engine, "mRegisterTask");
				engine.onDestroy();
				screen.bitmap.eraseColor(Color.BLACK);
				WallpaperHost.run(Duration.ofSeconds(1));
				// The pending task is cancelled, and the black pixel shows that no frame ran after
				// onDestroy.
				assertTrue(task.isCancelled());
				assertEquals(Color.BLACK, pixel(screen, 5, 5));
			}
		}
	}
}
