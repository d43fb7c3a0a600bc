package I18n;

import com.badlogic.gdx.utils.I18NBundle;

import java.util.MissingResourceException;

import utils.FileUtils;

/**
 * Menu and dialog texts from i18n/menu*.properties and i18n/dialog*.properties, loaded on first use.
 * An unknown key is returned as it is.
 */
public final class I18nManager {

	private static I18NBundle menu = null;
	private static I18NBundle dialog = null;

	private I18nManager() {
	}

	public static synchronized String getMenu(String key) {
		if(menu == null) {
			menu = I18NBundle.createBundle(FileUtils.internal("i18n/menu"));
		}
		return get(menu, key);
	}

	public static synchronized String getDialog(String id) {
		if(dialog == null) {
			dialog = I18NBundle.createBundle(FileUtils.internal("i18n/dialog"));
		}
		return get(dialog, id);
	}

	private static String get(I18NBundle b, String key) {
		try {
			return b.get(key);
		} catch(MissingResourceException e) {
			return key;
		}
	}

	public static synchronized void clear() {
		menu = null;
		dialog = null;
	}
}
