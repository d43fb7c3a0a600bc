/*
 * The lower station of a sky elevator. It owns a Cabin that rides between the station's y and
 * shaftTop, two units above the map height, and as a sector leaver it exits upward by distToMain
 * sectors. moveUp, moveDown, wait_, open and close only set the cabin's target, stop it or choose
 * its texture, and the getters expose its position and speed. A sensor offers an action token only
 * while the cabin rests at the bottom. A hero spawned here appears at shaftTop; on a later update,
 * once that hero exists, the cabin jumps to shaftTop and is linked to the hero through
 * setSkyElevatorBasket.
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

import map.Map;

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
 * The lower station of a sky elevator. Its cabin rises above the sector top toward the main
 * station distToMain sectors higher, and brings arrivals from there down.
 */
public class SkyElevatorBasket extends MyEntity<SkyElevatorBasket.SkyElevatorBasketData> implements ISectorLeaver, ISpawnpoint {

	public static class SkyElevatorBasketData extends MyEntityData {
		@Attribute
		public final int distToMain;

		public SkyElevatorBasketData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "distToMain") int distToMain) {
			super(position, sid);
			this.distToMain = distToMain;
		}

		/**
		 * Always 0: this elevator only changes sectors vertically.
		 */
		public int getSectorDX() {
			return 0;
		}

		public int getSectorDY() {
			return distToMain;
		}
	}

	public class SkyElevatorBasketActionToken implements IActor.IActionToken {
		public final SkyElevatorBasket source;

		public SkyElevatorBasketActionToken(SkyElevatorBasket source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			// isAt also requires the cabin to be stopped, so the token is never offered while the
			// cabin passes the station mid-ride.
			return isAtBottom();
		}
	}

	/** Where the cabin leaves and enters the sector, above its top. */
	private final float shaftTop;
	private final SkyElevatorMain.Cabin cabin;
	private final ActionTokenContactHandler atch;
	private final SpawnInfo spawnInfo;
	private boolean arriving = false;

	public SkyElevatorBasket(SkyElevatorBasketData d, Map map) {
		super(d, null);
		// The shaft top is tied to the map: a map height of 20 gives shaftTop 22, above the
		// sector's top edge.
		shaftTop = map.getHeight() + 2;
		cabin = new SkyElevatorMain.Cabin(d.position.y);
		spawnInfo = new SpawnInfo(new Vector2(d.position.x, shaftTop), Hero.AppearType.Instantly, true, d.sid) {
			@Override
			public void onSpawn() {
				// Only a flag is set here, because the hero isn't in the entity list yet; update
				// finishes the arrival.
				arriving = true;
			}
		};
		setRepresentation(new SkyElevatorBasketRepresentation());
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 2f, 2f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new SkyElevatorBasketActionToken(this)));
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (arriving) {
			// The hero joins the entity list only after onSpawn.
			Hero h = SL.get(EntityManager.class).getFirst(Hero.class);
			if (h != null) {
				arriving = false;
				// The cabin jumps to the hero's spawn height, so its ride down starts where the
				// hero appeared.
				cabin.y = shaftTop;
				h.setSkyElevatorBasket(this);
			}
		}
		// The cabin steps after the arrival snap, so a target set on this frame moves from
		// shaftTop.
		cabin.update(dTime);
		atch.update(dTime);
	}

	public void moveUp() {
		cabin.moveTo(shaftTop);
	}

	public void moveDown() {
		cabin.moveTo(d.position.y);
	}

	public void wait_() {
		cabin.stop();
	}

	public boolean isAtBottom() {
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
		return Direction4.Up;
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
		return d.getSectorDX();
	}

	@Override
	public int getSectorDY() {
		return d.getSectorDY();
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class SkyElevatorBasketRepresentation extends Representation {
		private final TextureRegion station = TextureLoader.loadPacked("entities", "skyElevatorBasket");
		private final TextureRegion cabinTR = TextureLoader.loadPacked("entities", "skyElevatorCabin");
		private final TextureRegion cabinOpen = TextureLoader.loadPacked("entities", "skyElevatorCabinOpen");

		public SkyElevatorBasketRepresentation() {
			// The visual area covers the whole ride. For a station at y 5 and shaftTop 22, the
			// centre is at 13.5 and the height is 17 + 8 = 25.
			visualArea = new StaticVisualArea(d.position.x, (d.position.y + shaftTop) / 2, 6, shaftTop - d.position.y + 8);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			DrawUtils.draw(sb, station, getPP(d.position.x, 0), getPP(d.position.y, -8), 0);
			DrawUtils.draw(sb, cabin.open ? cabinOpen : cabinTR, getPP(d.position.x, 0), getPP(cabin.y, 4), 0);
		}
	}
}
