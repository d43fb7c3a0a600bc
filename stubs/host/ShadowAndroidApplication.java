/*
 * Stand-in for the Android device's GL surface, input and audio. Robolectric has no EGL/OpenGL, so
 * this shadow of libGDX's AndroidApplication runs the game's listener in a libGDX desktop window
 * (LWJGL3) on its own thread, reporting ApplicationType.Android, and keeps the Activity lifecycle
 * calls that need the skipped Android backend from failing. It also installs the store stand-in.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {
	/** The thread that runs the window; it ends when the window closes. */
	public static volatile Thread window;

	@Implementation
	protected void initialize(final ApplicationListener listener, AndroidApplicationConfiguration androidConfig) {
		if (!PurchaseSystem.hasManager())
			PurchaseSystem.setManager(new UnpaidPurchaseManager());
		final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Platformer");
		config.setWindowedMode(960, 540);
		config.setBackBufferConfig(8, 8, 8, 8, 16, androidConfig.stencil, 0);
		window = new Thread(() -> new Lwjgl3Application(listener, config) {
			@Override
			public ApplicationType getType() {
				return ApplicationType.Android;
			}
		}, "gl-surface");
		window.start();
	}

	@Implementation
	protected void onResume() {
		reflector(ActivityReflector.class, realActivity).onResume();
	}

	@Implementation
	protected void onPause() {
		reflector(ActivityReflector.class, realActivity).onPause();
	}

	@Implementation
	protected void onDestroy() {
		reflector(ActivityReflector.class, realActivity).onDestroy();
	}

	@Implementation
	public void onWindowFocusChanged(boolean hasFocus) {
		reflector(ActivityReflector.class, realActivity).onWindowFocusChanged(hasFocus);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onResume();

		@Direct
		void onPause();

		@Direct
		void onDestroy();

		@Direct
		void onWindowFocusChanged(boolean hasFocus);
	}
}
