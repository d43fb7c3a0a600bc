package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;

import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.CycleStrategy;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Value;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

import debug.DSM;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * An asset file or directory; from the absolute assets folder when the debug settings ask for it.
	 */
	public static FileHandle internal(String path) {
		if(DSM.isLoadExternalFile()) {
			return Gdx.files.absolute(DSM.getAbsoluteAssetsPath() + path);
		}
		return Gdx.files.internal(path);
	}

	/**
	 * Writes Vector2 as attributes x and y, e.g. <position x="10.0" y="5.0"/>.
	 */
	private static class Vector2Converter implements Converter<Vector2> {
		@Override
		public Vector2 read(InputNode node) throws Exception {
			return new Vector2(Float.parseFloat(node.getAttribute("x").getValue()),
					Float.parseFloat(node.getAttribute("y").getValue()));
		}

		@Override
		public void write(OutputNode node, Vector2 v) {
			node.setAttribute("x", String.valueOf(v.x));
			node.setAttribute("y", String.valueOf(v.y));
		}
	}

	/**
	 * Polymorphic values carry a class attribute. With cycles (the sector, savegame, settings and IAP
	 * files the game writes) an object referred to twice is written once (id/ref attributes) and read
	 * back as the same object; hand-written scripts are read without, so their "id" attributes stay data.
	 */
	public static Serializer getSerializer(boolean cycles) {
		Registry registry = new Registry();
		try {
			registry.bind(Vector2.class, new Vector2Converter());
		} catch(Exception e) {
			throw new IllegalStateException(e);
		}
		final Strategy strategy = cycles ? new CycleStrategy("id", "ref") : new TreeStrategy();
		return new Persister(new RegistryStrategy(registry, strategy) {
			/**
			 * An array value reports its entry type, so the Vector2 converter would be handed a whole
			 * Vector2[]; arrays are left to the wrapped strategy, their entries still meet the converter.
			 */
			@Override
			public Value read(Type type, NodeMap<InputNode> node, Map map) throws Exception {
				if(type.getType().isArray()) {
					return strategy.read(type, node, map);
				}
				return super.read(type, node, map);
			}
		});
	}
}
