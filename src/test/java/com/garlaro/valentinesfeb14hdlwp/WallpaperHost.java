package com.garlaro.valentinesfeb14hdlwp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start (README): Android's wallpaper manager, played by Robolectric. Like the wallpaper
 * picker it runs a preview engine, then the home-screen engine on a portrait screen, lets the
 * engine's own frames run and writes the last frame to target/wallpaper.png. Only the host's part
 * is here; the tests share it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	static final int WIDTH = 360;

	static final int HEIGHT = 640;

	/** The window's surface: draws into a bitmap. */
	static class Screen extends Surface {
		final Bitmap bitmap;

		Screen(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public boolean isValid() {
			return true;
		}
	}

	/** Binds the service and creates an engine, for the home screen or a preview. */
	static LiveWallpaperService.ImageEngine engine(boolean preview) throws Exception {
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		LiveWallpaperService.ImageEngine engine = (LiveWallpaperService.ImageEngine) service.onCreateEngine();
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object wrapper = unsafeField.getType().getMethod("allocateInstance", Class.class).invoke(unsafeField.get(null),
				Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
		return engine;
	}

	/** Creates the engine's surface, sized width x height, shows it and draws the first frame. */
	static Screen show(LiveWallpaperService.ImageEngine engine, int width, int height) {
		Screen screen = new Screen(width, height);
		ReflectionHelpers.setField(engine.getSurfaceHolder(), "mSurface", screen);
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		setVisible(engine, true);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	static void setVisible(LiveWallpaperService.ImageEngine engine, boolean visible) {
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	/** Runs the engine's frames that fall due in the given time. */
	static void run(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Runs the main looper until the background registration is done, at most 10 s. */
	static void awaitBackground(LiveWallpaperService.ImageEngine engine) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (ReflectionHelpers.getField(engine, "mRegisterTask") != null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		LiveWallpaperService.ImageEngine preview = engine(true);
		show(preview, WIDTH, HEIGHT);
		run(Duration.ofSeconds(1));
		setVisible(preview, false);
		preview.onDestroy();

		LiveWallpaperService.ImageEngine home = engine(false);
		Screen screen = show(home, WIDTH, HEIGHT);
		awaitBackground(home);
		System.out.println("registration id " + GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication())
				+ ", on the server: " + GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
		run(Duration.ofSeconds(3));
		File out = new File("target/wallpaper.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("last frame written to " + out.getAbsolutePath());
	}
}
