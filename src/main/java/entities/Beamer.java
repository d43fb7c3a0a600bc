/*
 * A static entity whose sensor offers the hero an action token while the cabin is unoccupied and
 * the sector's first BeamerConsole is enabled in the save. Callers drive it through open, close
 * and initiateBeaming. Each update eases the door toward open or closed, and a timer fires the
 * beam callback once. It also serves as a spawnpoint with the Beamer appear type, at its own
 * position and sid.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

/**
 * A cabin the hero walks into to beam to the beamer of another sector. It can be used once the
 * sector's console is switched on. Arrivals by beam appear here.
 */
public class Beamer extends MyEntity<Beamer.BeamerData> implements ISpawnpoint {
	/**
	 * The door moves 4 per second within the 0 to 1 range, so a full open or close takes 0.25 s.
	 */
	private static final float DOOR_SPEED = 4f;

	public static class BeamerData extends MyEntityData {
		@Attribute
		public final String name;

		public BeamerData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "name") String name) {
			super(position, sid);
			this.name = name;
		}
	}

	public interface OnBeamCB {
		void onBeam();
	}

	public class BeamerActionToken implements IActor.IActionToken {
		public final Beamer source;

		public BeamerActionToken(Beamer source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			BeamerConsole c = SL.get(EntityManager.class).getFirst(BeamerConsole.class);
			// Only the first console found counts. With no console, the beamer cannot be used.
			return !occupied && c != null && SaveManager.isBeamerEnabled(c.getSID());
		}
	}

	private final ActionTokenContactHandler atch;
	private final SpawnInfo spawnInfo;
	private final Timer beamTimer = new Timer(1f, true);
	/**
	 * Non-null while a beam is pending.
	 */
	private OnBeamCB onBeamCB = null;
	/** 0 = closed, 1 = open */
	private float door = 0f;
	private boolean opening = false;
	private boolean occupied = false;

	public Beamer(BeamerData d) {
		super(d, null);
		// onSpawn does nothing here.
		spawnInfo = new SpawnInfo(d.position, Hero.AppearType.Beamer, true, d.sid) {
			@Override
			public void onSpawn() {
			}
		};
		setRepresentation(new BeamerRepresentation());
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 2f, 1f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
		// The handler registered with the simulator's contact listener ties the hero-filtered
		// fixture to the token and supplies the glow highlight.
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new BeamerActionToken(this)));
	}

	public void open() {
		opening = true;
	}

	/**
	 * @param heroInside whether the hero is (to be) inside the closed cabin
	 */
	public void close(boolean heroInside) {
		opening = false;
		// An occupied cabin offers no token until close is called again with false.
		occupied = heroInside;
	}

	/**
	 * Plays the beam, then calls cb once.
	 */
	public void initiateBeaming(OnBeamCB cb) {
		onBeamCB = cb;
		// A second call before the timer ends replaces the callback and restarts the timer.
		beamTimer.reset();
		SL.get(ParticleManager.class).add("checkpointSpawn1", d.position.x, d.position.y);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Opening at dTime 0.05 adds 0.2. Clamping keeps door within 0 to 1.
		door = Math.max(0f, Math.min(1f, door + (opening ? dTime : -dTime) * DOOR_SPEED));
		if (onBeamCB != null) {
			beamTimer.update(dTime);
			if (beamTimer.isFinished()) {
				OnBeamCB cb = onBeamCB;
				// The field is cleared before the call, so cb can start a new beam without that
				// beam being lost.
				onBeamCB = null;
				cb.onBeam();
			}
		}
		// Advanced on each step. The highlight it gives drives the glow.
		atch.update(dTime);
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

	private class BeamerRepresentation extends Representation {
		private final TextureRegion cabin = TextureLoader.loadPacked("entities", "beamer");
		private final TextureRegion doorTR = TextureLoader.loadPacked("entities", "beamerDoor");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "beamerGlow");

		public BeamerRepresentation() {
			visualArea = new StaticVisualArea(d.position, 4, 5);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The cabin is drawn behind. The door and glow go in drawFront, so they cover what is
			// inside.
			DrawUtils.draw(sb, cabin, getPP(d.position.x, 0), getPP(d.position.y, 4), 0);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// The door slides up into the roof, so the hero inside is hidden while it is closed.
			if (door < 1f) {
				// At door 0.5 the door is drawn 8 high instead of 16, and its offset grows by 4.
				DrawUtils.drawStretched(sb, doorTR, getPP(d.position.x, 0), getPP(d.position.y, 4 + door * 8), 16, 16 * (1 - door), 0);
			}
			float highlight = atch.getHighlightPercentage();
			if (highlight > 0) {
				// Glow alpha follows the highlight. The batch colour is reset afterwards so later
				// sprites are not tinted.
				sb.setColor(1, 1, 1, highlight);
				DrawUtils.draw(sb, glow, getPP(d.position.x, 0), getPP(d.position.y, 4), 0);
				sb.setColor(Color.WHITE);
			}
		}
	}
}
