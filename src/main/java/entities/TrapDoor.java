/*
 * Static platform that flips between an active and an inactive phase of equal length and exposes a
 * rail segment that reports the current phase. The data wraps the phase offset, and the
 * constructor turns it into a starting flag and a timer value. Update drives the change timer,
 * whose delegate flips the flag. The representation reads the same flag and timer to choose its
 * animation, shake the door and play a wiggle.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.Timer;

public class TrapDoor extends MyEntity<TrapDoor.TrapDoorData> {
	public static class TrapDoorData extends MyEntityData {
		@Attribute
		private final float width;
		@Attribute
		private final float offset;
		@Attribute
		private final float time;

		public TrapDoorData(@Element(name="position") Vector2 position,
									@Attribute(name="width") float width,
									@Attribute(name="time") float time,
									@Attribute(name="offset") float offset,
									@Attribute(name="sid") long sid) {
			super(position,sid);
			this.width = width;

			// get it into the positive domain
			while(offset >= time*2)
				offset -= time*2;
			while(offset < 0)
				offset += time*2;

			this.offset = offset;
			this.time = time;
		}
	}

	private class TrapDoorRepresentation extends Representation {
		private final Animator animator;

		private final Timer downWiggleTimer = new Timer(0.5f);

		public TrapDoorRepresentation() {
			animator = new Animator();
			{
				visualArea = new StaticVisualArea(d.position,2.5f,4.0f);
			}
			{
				if(active) {
					animator.set("trapDoorActive");
					animator._setFrame(3);
				}else {
					animator.set("trapDoorInactive");
					animator._setFrame(1);
				}
			}
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			if(downWiggleTimer.hasStartedButNotFinished()) {
				// Vertical scale is a cosine wiggle damped by the remaining fraction: at progress
				// 0 sy is 0.9 and at progress 1 it is 1, while the y shift by height*(1-sy) moves
				// the stretched sprite to match.
				float sy = 1.0f - (float)Math.cos(downWiggleTimer.percentageFinished()*20)/10f*(1.0f-downWiggleTimer.percentageFinished());
				animator.drawStretched(sb,getPP(d.position.x,0),getPP(d.position.y,-6)+animator.getHeight()*(1-sy),1,sy);
			}else if(active && changeTimer.time < 0.8f) {
				animator.draw(sb,getPP(d.position.x,MathUtils.random(-0.5f,0.5f)),getPP(d.position.y,-6));
			}else {
				animator.draw(sb,getPP(d.position.x,0),getPP(d.position.y,-6));
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			animator.update(dTime);

			// The active animation is held a little past the flip, and the wiggle timer stays
			// reset until then, so the wiggle starts only once the inactive look is shown.
			if(active || changeTimer.time < 0.45f) {
				animator.set("trapDoorActive");
				downWiggleTimer.reset();
			}else {
				animator.set("trapDoorInactive");
				downWiggleTimer.update(dTime);
			}
		}
	}

	private boolean active = true;
	private final Timer changeTimer = new Timer(d.time, new Timer.Delegate() {
		@Override
		public void fire(Timer t) {
			// Each firing flips the phase and restarts the timer, so both phases last time
			// seconds.
			active = !active;
			t.reset();
		}
	});

	public TrapDoor(TrapDoorData d) {
		super(d, null);
		// An offset in the second half of the cycle starts the door in the toggled phase; with
		// time 2 and offset 3 the flag becomes false and the timer value is 2-(3-2)=1, while
		// offset 0.5 keeps it active with value 1.5.
		if(d.offset >= d.time) {
			active = !active;
			changeTimer.time = d.time-(d.offset-d.time);
		}else {
			changeTimer.time = d.time-d.offset;
		}
		// Built after the phase setup because the representation constructor picks its first
		// animation from active.
		setRepresentation(new TrapDoorRepresentation());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		changeTimer.update(dTime);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	/////////////////////////////////
	/////////// Rail /////////// {{{
	/////////////////////////////////

	public RailManager.RailCandidate createRC() {
		List<Vector2> points = new LinkedList<>();
		points.add(new Vector2(d.position.x-d.width/2,d.position.y));
		points.add(new Vector2(d.position.x+d.width/2,d.position.y));

		return SL.get(RailManager.class).new RailCandidate(points, body, d.position, true, true, Rail.Surface.Grass, null, new RailManager.IActiveCallback() {
			@Override
			public boolean isActive() {
				// Reports the live flag, so the rail follows each phase change without rebuilding
				// the candidate.
				return active;
			}
		}, null);
	}

	/////////////////////////////////
	/////////// }}} /////////////////
	/////////////////////////////////

	@Override
	public int getZ() {
		return -10;
	}
}
