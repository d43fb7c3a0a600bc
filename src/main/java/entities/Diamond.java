/*
 * A collectible diamond worth 1, 2, 5 or 10 according to its type, which also serves as a spawn
 * point one unit below itself. While uncollected it owns a hero contact handler, a glow particle
 * effect and a light keyed by its sid. collect removes the light, plays effects, notifies
 * registered callbacks, credits the hero and then sets the flag that retires the handler and the
 * glow. Diamonds created as already collected skip all three registrations and draw nothing of
 * their own.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import java.util.ArrayList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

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

public class Diamond extends MyEntity<Diamond.DiamondData> implements ISpawnpoint {


	private boolean isCollected = false;
	private final List<IOnCollectedCallback> onCollectedCallbacks = new ArrayList<Diamond.IOnCollectedCallback>();
	private final SpawnInfo spawnInfo;

	public Diamond(DiamondData d, boolean alreadyCollected) {
		super(d, null);

		isCollected = alreadyCollected;

		// Spawn point offset by (0, -1) from the diamond, appearing instantly and facing as the
		// data says; it does nothing extra on spawn.
		spawnInfo =  new SpawnInfo(MathUtils.offsetVector2(d.position, 0, -1), Hero.AppearType.Instantly, d.facingRight, d.sid) {
			@Override
			public void onSpawn() {
			}
		};

		setRepresentation(new DiamondRepresentation());

		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0,
				FC.Enemy, new FC[]{FC.Hero}, true, this);

		// The handler removes itself once isCollected is true, so the hero collects through
		// contact only once.
		if (!isCollected) {
			SL.get(Simulator.class).getContactListener().addHandler(
					new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
						@Override
						public boolean removeMe() {
							return isCollected;
						}

						@Override
						public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
							collect(e);
						}
					});
		}

		if (!alreadyCollected) {
			SL.get(ParticleManager.class).add("diamondGlow1",
					d.position.x, d.position.y,
					new ParticleManager.RemoveChecker() {
						@Override
						public boolean shouldRemove() {
							return isCollected;
						}
					},
					new ParticleManager.PauseChecker() {
						@Override
						public boolean isPaused() {
							return false;
						}
					});
		}

		if (!alreadyCollected) {
			// The light is keyed by sid, which collect uses to remove it again.
			SL.get(Darkness.class).addLight(d.position.x, d.position.y,
					Darkness.LightSize.Medium, "lightDiamond", d.sid);
		}
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	public void collect(Hero h) {
		// Callers must not collect twice; an already-collected diamond never registers the contact
		// handler.
		assert !isCollected;

		SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);
		SL.get(Darkness.class).removeLight(d.sid);

		SoundManager.playOmnipresentSound("diamondCollect", 1f);

		for (IOnCollectedCallback ocb : onCollectedCallbacks) {
			ocb.onCollected();
		}

		h.addDiamond(this);

		// Set last, so callbacks and the hero's addDiamond still see the diamond as uncollected.
		isCollected = true;
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public SpawnInfo getSpawnInfo() {
		return spawnInfo;
	}

	public boolean isTemporary() {
		return d.isTemporary;
	}

	public int getMoneyWorth() {
		return d.getMoneyWorth();
	}

	public void addOnCollectedCallback(IOnCollectedCallback ocb) {
		onCollectedCallbacks.add(ocb);
	}


	public DiamondData.Type getType() {
		return d.type;
	}


	public static class DiamondData extends MyEntityData {

		@Attribute public final Type type;
		@Attribute public final boolean facingRight;
		@Attribute(required = false) public final Boolean isTemporary;

		public DiamondData(
				@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid,
				@Attribute(name = "facingRight") boolean facingRight,
				@Attribute(name = "type") Type type,
				@Attribute(name = "isTemporary", required = false) Boolean isTemporary) {
			super(position, sid);
			this.type = type;
			this.facingRight = facingRight;
			// A missing isTemporary attribute counts as false, so isTemporary() can unbox it.
			this.isTemporary = isTemporary != null ? isTemporary : false;
		}

		/**
		 * Maps the type to its face value, so Five gives 5; the result stays 0 only if no case
		 * matches.
		 */
		public int getMoneyWorth() {
			int i = 0;
			switch(type) {
				case One:
					i = 1;
					break;
				case Two:
					i = 2;
					break;
				case Five:
					i = 5;
					break;
				case Ten:
					i = 10;
					break;
			}
			return i;
		}

		public static enum Type {
			One,
			Two,
			Five,
			Ten,
		}
	}

	private class DiamondRepresentation extends Representation {

		private float rot = 0f;

		private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
		private final TextureRegion diamond;

		public DiamondRepresentation() {
			// 3 by 4 visual area around the position; the texture colour follows the type: green,
			// blue, yellow or red for One through Ten.
			visualArea = new StaticVisualArea(d.position, 3, 4);

			switch(d.type) {
				case One:
					diamond = TextureLoader.loadPacked("entities", "diamondGreen");
					break;
				case Two:
					diamond = TextureLoader.loadPacked("entities", "diamondBlue");
					break;
				case Five:
					diamond = TextureLoader.loadPacked("entities", "diamondYellow");
					break;
				case Ten:
					diamond = TextureLoader.loadPacked("entities", "diamondRed");
					break;
				default:
					diamond = null;
			}
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);

			if (!isCollected) {

				// Bobbing and pulsing are driven by rot. At rot 0, dy is 0 and the shine is 35 by
				// 35; it shrinks to 23 when cos(2.5 rot) reaches -1, while dy swings between -1.8
				// and 1.8.
				float dy = (float) Math.sin(rot) * 1.8f;

				float w = 29 + (float) Math.cos(rot * 2.5f) * 6f;
				float h = 29 + (float) Math.cos(rot * 2.5f) * 6f;
				// The shine is centred on the position by offsetting half its size, and it moves
				// with the bob.
				DrawUtils.drawStretched(sb, shine,
						getPP(d.position.x, 0 - w / 2),
						getPP(d.position.y, dy - h / 2),
						w, h);

				// The diamond texture is drawn at fixed offsets -3 and -4, plus the same bob
				// offset.
				DrawUtils.draw(sb, diamond,
						getPP(d.position.x, 0 - 3),
						getPP(d.position.y, -4 + dy));
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			if (!isCollected) {
				// The animation clock stops advancing once the diamond is collected.
				rot += dTime;
			}
		}
	}


	public interface IOnCollectedCallback {
		public void onCollected();
	}
}
