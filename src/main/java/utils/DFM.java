package utils;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import debug.DSM;

/**
 * Debug flag manager: each registered key toggles its flag when pressed (only if the debug settings
 * enable it).
 */
public final class DFM {

	private static final Map<Integer, String> keys = new HashMap<Integer, String>();
	private static final Set<String> active = new HashSet<String>();

	private DFM() {
	}

	public static void add(int keycode, String flag) {
		keys.put(keycode, flag);
	}

	public static void input() {
		if(!DSM.isEnableDfm()) {
			return;
		}
		for(Map.Entry<Integer, String> e : keys.entrySet()) {
			if(Gdx.input.isKeyJustPressed(e.getKey())) {
				if(!active.remove(e.getValue())) {
					active.add(e.getValue());
				}
			}
		}
	}

	public static boolean isActive(String flag) {
		return active.contains(flag);
	}
}
