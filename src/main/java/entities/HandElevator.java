package entities;

import camera.Camera;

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
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * A handle the hero holds on to. It moves toward its end only while the hero keeps working it
 * (B held), carrying him along, and goes back to its start once let go.
 */
public class HandElevator extends MyEntity<HandElevator.HandElevatorData> {
	private static final float SPEED = 2f;

	public static class HandElevatorData extends MyEntityData {
		@Element
		public final Vector2 end;

		public HandElevatorData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Element(name = "end") Vector2 end) {
			super(position, sid);
			this.end = end;
		}
	}

	public class HandElevatorActionToken implements IActor.IActionToken {
		public final HandElevator source;

		public HandElevatorActionToken(HandElevator source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			return true;
		}
	}

	/** The start, kept apart from the data position, which follows the moving body. */
	private final Vector2 start = new Vector2();
	private final ActionTokenContactHandler atch;
	private boolean working = false;

	public HandElevator(HandElevatorData d) {
		super(d, null);
		start.set(d.position);
		setRepresentation(new HandElevatorRepresentation());
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 1.5f, 2f, new Vector2(0, -1f), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new HandElevatorActionToken(this)));
	}

	/**
	 * Moves on toward the end during the next update.
	 */
	public void moveForward() {
		working = true;
	}

	public void letGo() {
		working = false;
	}

	public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		Box2DUtils.moveByVelocity(body, working ? d.end : start, SPEED);
		// Kept up only by a moveForward each update.
		working = false;
		atch.update(dTime);
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		start.add(dx, dy);
		d.end.add(dx, dy);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class HandElevatorRepresentation extends Representation {
		private final TextureRegion handle = TextureLoader.loadPacked("entities", "handElevator");
		private final TextureRegion rope = TextureLoader.loadPacked("entities", "rope");

		public HandElevatorRepresentation() {
			visualArea = new StaticVisualArea((start.x + d.end.x) / 2, (start.y + d.end.y) / 2,
					Math.abs(start.x - d.end.x) + 4, Math.abs(start.y - d.end.y) + 4);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The track is drawn as rope pieces every half unit from the start to the end.
			float len = start.dst(d.end);
			float rot = (float) Math.atan2(d.end.y - start.y, d.end.x - start.x);
			for (float f = 0; f <= len; f += 0.5f) {
				float x = start.x + (d.end.x - start.x) * (len == 0 ? 0 : f / len);
				float y = start.y + (d.end.y - start.y) * (len == 0 ? 0 : f / len);
				DrawUtils.draw(sb, rope, getPP(x, 0), getPP(y, 0), rot);
			}
			DrawUtils.draw(sb, handle, getPP(d.position.x, 0), getPP(d.position.y, 0), 0);
		}
	}
}
