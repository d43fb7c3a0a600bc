package servicelocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Service locator: one instance per service class, registered by the screen and looked up by everything else.
 */
public final class SL {

	private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private static boolean hardened = false;

	private SL() {
	}

	public static synchronized <T> void register(Class<T> c, T service) {
		if(hardened) {
			throw new IllegalStateException("SL is hardened, cannot register " + c.getName());
		}
		services.put(c, service);
	}

	public static synchronized <T> T get(Class<T> c) {
		return c.cast(services.get(c));
	}

	public static synchronized void harden() {
		hardened = true;
	}

	public static synchronized void clear() {
		services.clear();
		hardened = false;
	}
}
