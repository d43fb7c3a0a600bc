/*
 * The upper station of a sky elevator. Its Cabin shuttles between the station's y and SHAFT_BOTTOM
 * at -2, below the sector, and as a sector leaver it exits downward by distToBasket sectors. Cabin
 * is also used by the lower station: moveTo sets a target, update steps y toward it at a fixed
 * speed, and isAt is true only when the cabin is stopped at a height. The control methods, the
 * token gated on isAtTop and the deferred arrival work as in the lower station, except that
 * arrivals start at SHAFT_BOTTOM and are linked through setSkyElevatorMain.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISectorLeaver;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Direction4;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * The upper station of a sky elevator. Its cabin runs down a shaft below the sector to the basket
 * station distToBasket sectors lower, and brings arrivals from there up.
 */
public class SkyElevatorMain extends MyEntity<SkyElevatorMain.SkyElevatorMainData> implements ISectorLeaver, ISpawnpoint {
	/** Where the cabin leaves and enters the sector, below its bottom. */
	private static final float SHAFT_BOTTOM = -2f;

	public static class SkyElevatorMainData extends MyEntityData {
		@Attribute
		public final int distToBasket;
		@Attribute
		public final float minimapXOffset;

		public SkyElevatorMainData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "distToBasket") int distToBasket, @Attribute(name = "minimapXOffset") float minimapXOffset) {
			super(position, sid);
			this.distToBasket = distToBasket;
			this.minimapXOffset = minimapXOffset;
		}
	}

	public class SkyElevatorMainActionToken implements IActor.IActionToken {
		public final SkyElevatorMain source;

		public SkyElevatorMainActionToken(SkyElevatorMain source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			return isAtTop();
		}
	}

	/**
	 * The cabin of a sky elevator: rides between two heights at a fixed speed. Its y is the hero's
	 * centre when he stands in it.
	 */
	static class Cabin {
		/**
		 * Speed in units per second. A ride from a station at y 10 to SHAFT_BOTTOM covers 12 units
		 * in 2 seconds.
		 */
		private static final float SPEED = 6f;
		/**
		 * y, velocityY and open are read and written directly by both stations. open only chooses
		 * the cabin texture.
		 */
		float y;
		float velocityY = 0;
		boolean open = false;
		private float targetY;
		private boolean moving = false;

		Cabin(float y) {
			this.y = y;
		}

		void moveTo(float targetY) {
			// A call while the cabin is moving replaces the target at once, so the cabin can turn
			// around mid-ride.
			this.targetY = targetY;
			moving = true;
		}

		void stop() {
			moving = false;
			velocityY = 0;
		}

		boolean isAt(float y) {
			// A moving cabin that passes through y doesn't count as arrived. The 0.01 tolerance
			// absorbs float error in y.
			return !moving && Math.abs(this.y - y) < 0.01f;
		}

		void update(float dTime) {
			if (!moving) {
				// A stopped cabin always reports zero speed, so readers of velocityY see no
				// leftover motion.
				velocityY = 0;
				return;
			}
			float diff = targetY - y;
			// With dTime 0.1 the largest step is 0.6. If diff is 0.4, the cabin lands: velocityY
			// becomes 4, y equals the target and it stops. If diff is 3, velocityY is 6 and y
			// rises by 0.6.
			if (Math.abs(diff) <= SPEED * dTime) {
				// The last step lands exactly, and the next one stands still.
				velocityY = dTime > 0 ? diff / dTime : 0;
				y = targetY;
				moving = false;
			} else {
				velocityY = Math.signum(diff) * SPEED;
				y += velocityY * dTime;
			}
		}
	}

	private final Cabin cabin;
	private final ActionTokenContactHandler atch;
	private final SpawnInfo spawnInfo;
	private boolean arriving = false;

	public SkyElevatorMain(SkyElevatorMainData d) {
		super(d, null);
		cabin = new Cabin(d.position.y);
		// Arrivals start in the cabin at the bottom of the shaft and ride up.
		spawnInfo = new SpawnInfo(new Vector2(d.position.x, SHAFT_BOTTOM), Hero.AppearType.Instantly, true, d.sid) {
			@Override
			public void onSpawn() {
				arriving = true;
			}
		};
		setRepresentation(new SkyElevatorMainRepresentation());
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 2f, 2f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new SkyElevatorMainActionToken(this)));
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (arriving) {
			// The hero joins the entity list only after onSpawn.
			Hero h = SL.get(EntityManager.class).getFirst(Hero.class);
			if (h != null) {
				arriving = false;
				// The cabin jumps to the bottom of the shaft where the hero spawned, so its ride
				// up carries the hero from there.
				cabin.y = SHAFT_BOTTOM;
				h.setSkyElevatorMain(this);
			}
		}
		// Updated after the arrival snap, so a target set on this frame moves from SHAFT_BOTTOM.
		cabin.update(dTime);
		atch.update(dTime);
	}

	public void moveUp() {
		cabin.moveTo(d.position.y);
	}

	public void moveDown() {
		cabin.moveTo(SHAFT_BOTTOM);
	}

	public void wait_() {
		cabin.stop();
	}

	public boolean isAtTop() {
		return cabin.isAt(d.position.y);
	}

	public float getVelocityY() {
		return cabin.velocityY;
	}

	public float getBasketPositionY() {
		return cabin.y;
	}

	public void open() {
		cabin.open = true;
	}

	public void close() {
		cabin.open = false;
	}

	@Override
	public SpawnInfo getSpawnInfo() {
		return spawnInfo;
	}

	@Override
	public Direction4 getLeaveDirection() {
		return Direction4.Down;
	}

	@Override
	public Vector2 getLeavePosition() {
		return getPosition();
	}

	@Override
	public LeaveType getLeaveType() {
		return LeaveType.Instantly;
	}

	@Override
	public boolean requiresHeroOnGround() {
		return false;
	}

	@Override
	public int getSectorDX() {
		return 0;
	}

	@Override
	public int getSectorDY() {
		// The sector change is negative because the basket station lies distToBasket sectors
		// lower.
		return -d.distToBasket;
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class SkyElevatorMainRepresentation extends Representation {
		private final TextureRegion station = TextureLoader.loadPacked("entities", "skyElevatorMain");
		private final TextureRegion cabinTR = TextureLoader.loadPacked("entities", "skyElevatorCabin");
		private final TextureRegion cabinOpen = TextureLoader.loadPacked("entities", "skyElevatorCabinOpen");

		public SkyElevatorMainRepresentation() {
			// The visual area spans from the shaft bottom to the station. For a station at y 10,
			// the centre is at 4 and the height is 12 + 8 = 20.
			visualArea = new StaticVisualArea(d.position.x, (d.position.y + SHAFT_BOTTOM) / 2, 6, d.position.y - SHAFT_BOTTOM + 8);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			DrawUtils.draw(sb, station, getPP(d.position.x, 0), getPP(d.position.y, 8), 0);
			DrawUtils.draw(sb, cabin.open ? cabinOpen : cabinTR, getPP(d.position.x, 0), getPP(cabin.y, 4), 0);
		}
	}
}
