package testsupport;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * A libGDX desktop window (Mesa under Xvfb in CI) that tests use as the game's GL context. It is
 * started once per test JVM; {@link #run} executes code on its GL thread and waits for the result.
 */
public final class GdxTestApp {
	private static boolean started = false;

	private GdxTestApp() {
	}

	public static synchronized void start() {
		if (started)
			return;
		final CountDownLatch ready = new CountDownLatch(1);
		Thread thread = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(800, 480);
			config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
			config.disableAudio(true);
			new Lwjgl3Application(new ApplicationAdapter() {
				@Override
				public void create() {
					ready.countDown();
				}
			}, config);
		}, "gdx-test");
		thread.setDaemon(true);
		thread.start();
		try {
			if (!ready.await(60, TimeUnit.SECONDS))
				throw new IllegalStateException("the test window did not start");
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	/** Runs the call on the GL thread and returns its result; what it throws is thrown here. */
	public static <T> T run(Callable<T> call) {
		start();
		FutureTask<T> task = new FutureTask<>(call);
		Gdx.app.postRunnable(task);
		try {
			return task.get(120, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new IllegalStateException(cause);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void run(Runnable r) {
		run(() -> {
			r.run();
			return null;
		});
	}
}
