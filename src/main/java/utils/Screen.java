package utils;

import music.MusicChoice;

/**
 * A state of the program as nubs.Game drives it: each frame input(), update(dTime), draw(...).
 * Returning another screen from input or update switches to it; returning null ends the program.
 */
public abstract class Screen {
	protected final IActionResolver ar;

	protected Screen(IActionResolver ar) {
		this.ar = ar;
	}

	public void setup() {
	}

	public abstract Screen input();

	public abstract Screen update(float dTime);

	public abstract void draw(MySpriteCache sc, MySpriteBatch sb, float dTime);

	public abstract void resize(int width, int height);

	public abstract void onPause();

	public abstract void onResume();

	public void cleanup() {
	}

	public void dispose() {
	}

	public MusicChoice getMusicChoice() {
		return null;
	}
}
