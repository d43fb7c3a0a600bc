package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import debug.DSM;

/**
 * The two atlases "entities" and "minimap" (at <name>/<name>.atlas) and cached single textures.
 * GL objects are created, and the texture cache is used, only on the thread that loaded the atlases
 * (the GL thread); other threads wait for it.
 */
public final class TextureLoader {

	private static final String[] ATLASES = {"entities", "minimap"};
	private static final Map<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();
	private static final Map<String, Texture> textures = new HashMap<String, Texture>();
	private static Thread glThread = null;

	private TextureLoader() {
	}

	public static void loadAtlases(IActionResolver ar) {
		glThread = Thread.currentThread();
		if(DSM.isPackTextures()) {
			ar.packTextures(DSM.getAbsoluteAssetsPath());
		}
		for(String name : ATLASES) {
			atlases.put(name, new TextureAtlas(FileUtils.internal(name + "/" + name + ".atlas")));
		}
	}

	public static void reloadAtlases(IActionResolver ar) {
		unloadAtlases();
		loadAtlases(ar);
	}

	public static void unloadAtlases() {
		for(TextureAtlas a : atlases.values()) {
			a.dispose();
		}
		atlases.clear();
	}

	/**
	 * The named region, or null (logged) if the atlas has none of that name.
	 */
	public static TextureRegion loadPacked(String atlas, String region) {
		TextureRegion r = atlases.get(atlas).findRegion(region);
		if(r == null) {
			Gdx.app.error("TextureLoader", "No region " + region + " in atlas " + atlas);
		}
		return r;
	}

	public static TextureAtlas getEntityAtlas() {
		return atlases.get("entities");
	}

	public static Texture load(final String internalPath) {
		return onGLThread(new Callable<Texture>() {
			@Override
			public Texture call() {
				Texture t = textures.get(internalPath);
				if(t == null) {
					t = new Texture(FileUtils.internal(internalPath));
					textures.put(internalPath, t);
				}
				return t;
			}
		});
	}

	public static void unload() {
		for(Texture t : textures.values()) {
			t.dispose();
		}
		textures.clear();
	}

	/**
	 * Runs c on the GL thread and waits for its result.
	 */
	static <T> T onGLThread(Callable<T> c) {
		try {
			if(glThread == null || glThread == Thread.currentThread()) {
				return c.call();
			}
			FutureTask<T> task = new FutureTask<T>(c);
			Gdx.app.postRunnable(task);
			return task.get();
		} catch(Exception e) {
			throw new GdxRuntimeException(e);
		}
	}
}
