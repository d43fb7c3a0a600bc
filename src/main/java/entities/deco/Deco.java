/*
 * A static background decoration whose look is picked by a type and a variant stored in its map
 * data. The two numbers build the texture name, the negative z value places it behind entities
 * with higher z, and it is never dead, so it stays as long as the map holds it.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * A decoration behind everything else, e.g. a plant on the ground. The editor scatters them.
 */
public class Deco extends MyEntity<Deco.DecoData> {

	/**
	 * Saved data: type and variant together select one packed texture.
	 */
	public static class DecoData extends MyEntityData {
		@Attribute
		private final int type;
		@Attribute
		private final int variant;

		public DecoData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "type") int type, @Attribute(name = "variant") int variant) {
			super(position, sid);
			this.type = type;
			this.variant = variant;
		}
	}

	public Deco(DecoData d) {
		super(d, null);
		setRepresentation(new DecoRepresentation());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		// Never dies, so it is not removed the way mortal entities are.
		return false;
	}

	@Override
	public int getZ() {
		// A z of -10 sorts it behind entities that keep a higher z.
		return -10;
	}

	private class DecoRepresentation extends Representation {
		/**
		 * The name joins type and variant, e.g. type 2 and variant 1 give "deco2_1".
		 */
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "deco" + d.type + "_" + d.variant);

		public DecoRepresentation() {
			// A fixed 4 by 4 area at the data position, since the decoration does not move.
			visualArea = new StaticVisualArea(d.position, 4, 4);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			DrawUtils.draw(sb, tr, getPP(d.position.x, 0), getPP(d.position.y, 0), 0);
		}
	}
}
