package nubs.imakegames;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import nubs.Game;

/**
 * The Activity the Android host starts. It hands the game to libGDX's Android backend.
 */
public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Darkness draws through the stencil buffer.
		config.stencil = 8;
		config.useAccelerometer = false;
		config.useCompass = false;
		// Built here, on the main looper thread, so the resolver's Handler posts to it.
		initialize(new Game(new ActionResolverAndroid(this)), config);
	}
}
