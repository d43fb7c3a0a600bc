package utils;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

/**
 * Polls keys; the first query of a key in a frame takes its state, so every query in that frame agrees.
 */
public final class InputUtils {

	private static class KeyState {
		long frameId = -1;
		boolean prev = false;
		boolean cur = false;
	}

	private static final Map<Integer, KeyState> keys = new HashMap<Integer, KeyState>();

	private InputUtils() {
	}

	/**
	 * True in the frame in which the key is up after having been down.
	 */
	public static boolean isKeyReleased(int keycode) {
		KeyState s = keys.get(keycode);
		if(s == null) {
			s = new KeyState();
			keys.put(keycode, s);
		}
		long frame = Gdx.graphics.getFrameId();
		if(s.frameId != frame) {
			s.frameId = frame;
			s.prev = s.cur;
			s.cur = Gdx.input.isKeyPressed(keycode);
		}
		return s.prev && !s.cur;
	}
}
