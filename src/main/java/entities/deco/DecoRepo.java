package entities.deco;

import com.badlogic.gdx.math.Vector2;

import entities.MyEntity;

import map.Map;

import utils.MathUtils;

/**
 * Knows the decorations there are: VARIANTS looks of each type.
 */
public class DecoRepo {
	private static final int VARIANTS = 3;

	/**
	 * A new decoration of the type with a random look. The map is the editor's current one.
	 */
	public static MyEntity.MyEntityData createRandomData(int type, Vector2 position, Map map) {
		return new Deco.DecoData(position, 0, type, MathUtils.randomInteger(0, VARIANTS - 1));
	}
}
