/*
 * A fixed collectible that also serves as a spawn point one unit below its position. On the first
 * hero contact it plays a particle effect, hands itself to the hero through addSign and sets its
 * collected flag. The flag starts from the save data, so a sign that was already collected
 * registers no contact handler and draws nothing. Once the flag is set, the contact handler
 * reports that it can be removed.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * One of the five signs. Touching it collects it for good (which opens the way through its sign
 * gate) and makes it the spawn point.
 */
public class Sign extends MyEntity<Sign.SignData> implements ISpawnpoint {

	/**
	 * index picks both the save slot checked through SaveManager and the texture "sign" + (index +
	 * 1), so index 0 loads "sign1".
	 */
	public static class SignData extends MyEntityData {
		@Attribute
		public final int index;
		@Attribute
		public final boolean facingRight;

		public SignData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "index") int index, @Attribute(name = "facingRight") boolean facingRight) {
			super(position, sid);
			this.index = index;
			this.facingRight = facingRight;
		}
	}

	private boolean isCollected;
	private final SpawnInfo spawnInfo;

	public Sign(SignData d) {
		super(d, null);
		// This is read before the handler below is registered, so a sign collected in an earlier
		// session never listens for contact.
		isCollected = SaveManager.isSignCollected(d.index);
		// As for items, the hero spawns one unit below.
		spawnInfo = new SpawnInfo(MathUtils.offsetVector2(d.position, 0, -1), Hero.AppearType.Instantly, d.facingRight, d.sid) {
			@Override
			public void onSpawn() {
			}
		};
		setRepresentation(new SignRepresentation());
		// A sensor circle of radius 0.5 that only reacts to the hero category, so touching it
		// never blocks movement.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);
		if (!isCollected) {
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
				@Override
				public boolean removeMe() {
					// Once collect has set the flag, the contact listener may drop this handler.
					return isCollected;
				}

				@Override
				public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
					collect(e);
				}
			});
		}
	}

	private void collect(Hero h) {
		// The handler may fire again before it is removed, and this guard keeps addSign and the
		// particle effect from running twice.
		if (isCollected) {
			return;
		}
		SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);
		h.addSign(this);
		isCollected = true;
	}

	public int getIndex() {
		return d.index;
	}

	@Override
	public SpawnInfo getSpawnInfo() {
		return spawnInfo;
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class SignRepresentation extends Representation {
		private final TextureRegion sign = TextureLoader.loadPacked("entities", "sign" + (d.index + 1));
		private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
		private float rot = 0;

		public SignRepresentation() {
			visualArea = new StaticVisualArea(d.position, 2, 2);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			rot += dTime;
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			if (!isCollected) {
				// rot grows by dTime on every update, so the sign bobs between -1.8 and +1.8
				// (passed to getPP) with a period of 2π, about 6.3 seconds, while the shine behind
				// it turns by rot.
				float dy = (float) Math.sin(rot) * 1.8f;
				DrawUtils.draw(sb, shine, getPP(d.position.x, 0), getPP(d.position.y, dy), rot);
				DrawUtils.draw(sb, sign, getPP(d.position.x, 0), getPP(d.position.y, dy), 0);
			}
		}
	}
}
