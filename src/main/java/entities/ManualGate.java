/*
 * A gate on its own kinematic body, sliding between its closed position and HEIGHT units above it,
 * while a static crank sensor stays at the foot. An actor calls moveForward for each update it
 * works the crank. update then drives the gate body toward openPosition at RISE_SPEED, or else
 * back to d.position at twice that speed, and clears the flag, so the gate sinks as soon as the
 * calls stop. Because the gate body is separate from the entity's own body, move_ and destroy
 * handle it as well.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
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
 * A gate the hero cranks open. It rises only while he works it (B held) and sinks back once he
 * lets go.
 */
public class ManualGate extends MyEntity<ManualGate.ManualGateData> {
	private static final float WIDTH = 1f;
	private static final float HEIGHT = 4f;
	private static final float RISE_SPEED = 1f;
	private static final float SINK_SPEED = 2f;

	public static class ManualGateData extends MyEntityData {
		public ManualGateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}

	public class ManualGateActionToken implements IActor.IActionToken {
		public final ManualGate source;

		public ManualGateActionToken(ManualGate source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			return true;
		}
	}

	private final Body gateBody;
	private final Vector2 openPosition;
	private final ActionTokenContactHandler atch;
	private boolean working = false;

	public ManualGate(ManualGateData d) {
		super(d, null);
		// HEIGHT above the closed position; a gate at (5, 2) opens to (5, 6).
		openPosition = MathUtils.offsetVector2(d.position, 0, HEIGHT);
		setRepresentation(new ManualGateRepresentation());
		// Kinematic, so it moves only by the velocity update sets and is not pushed by what it
		// collides with.
		gateBody = Box2DUtils.createBody(d.position, BodyDef.BodyType.KinematicBody, 0, true);
		// A solid 1 by 4 box on the moving body, filtered against Hero, Chunk, Boomerang and Wisp,
		// and not a sensor like the crank.
		Box2DUtils.createPolygonFixture(gateBody, WIDTH, HEIGHT, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero, FC.Chunk, FC.Boomerang, FC.Wisp}, false, this);
		// The crank sits at the foot of the gate, reachable from both sides.
		Fixture sensor = Box2DUtils.createPolygonFixture(body, WIDTH + 2.5f, 0.1f, new Vector2(0, -HEIGHT / 2 + 0.5f), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new ManualGateActionToken(this)));
	}

	/**
	 * Raises the gate a bit further during the next update.
	 */
	public void moveForward() {
		working = true;
	}

	public void letGo() {
		working = false;
	}

	public Vector2 getVelocity() {
		// The velocity of the moving gate body, not of the static entity body.
		return gateBody.getLinearVelocity();
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (working) {
			Box2DUtils.moveByVelocity(gateBody, openPosition, RISE_SPEED);
		} else {
			Box2DUtils.moveByVelocity(gateBody, d.position, SINK_SPEED);
		}
		// Cleared every update, so only a call made before each update keeps the gate rising;
		// rising 1 unit per second, a full opening takes about 4 seconds of steady work.
		working = false;
		atch.update(dTime);
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		openPosition.add(dx, dy);
		// The gate body is shifted by the same delta, keeping its current height within the
		// travel.
		gateBody.setTransform(gateBody.getPosition().x + dx, gateBody.getPosition().y + dy, gateBody.getAngle());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		// The gate body was created apart from the entity body, so it is destroyed here as well.
		SL.get(Simulator.class).destroyBody(gateBody, true);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public int getZ() {
		return 10;
	}

	private class ManualGateRepresentation extends Representation {
		private final TextureRegion gate = TextureLoader.loadPacked("entities", "manualGate");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "manualGateGlow");

		public ManualGateRepresentation() {
			// Centred HEIGHT / 2 above the position and 2 * HEIGHT + 2 = 10 tall, enough to cover
			// the gate both closed and fully open.
			visualArea = new StaticVisualArea(d.position.x, d.position.y + HEIGHT / 2, 4, HEIGHT * 2 + 2);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			DrawUtils.draw(sb, gate, getPP(gateBody.getPosition().x, 0), getPP(gateBody.getPosition().y, 0), 0);
			float highlight = atch.getHighlightPercentage();
			if (highlight > 0) {
				sb.setColor(1, 1, 1, highlight);
				// The glow stays at the crank: -HEIGHT * 4 + 4 = -12 pixels, which at 8 pixels a
				// unit matches the sensor's 1.5 units below the position, while the gate sprite
				// follows gateBody.
				DrawUtils.draw(sb, glow, getPP(d.position.x, 0), getPP(d.position.y, -HEIGHT * 4 + 4), 0);
				sb.setColor(Color.WHITE);
			}
		}
	}
}
