/*
 * Static rail platform that disappears after a cart rides onto it and reappears after a delay.
 * Entering the rail sets vanishing. While the door is active, update then runs the vanish timer
 * until the door goes inactive. While it is inactive, update runs the appear timer, and when that
 * expires it restores the flags, resets both timers and spawns an appear effect. The active flag
 * is shared with the rail callback, the looping particle's pause check and the drawing of the
 * center.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import rail.Rail;
import rail.RailCart;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class VanishDoor extends MyEntity<VanishDoor.VanishDoorData> {
	public static class VanishDoorData extends MyEntityData {
		@Attribute
		private final float appearTime;
		@Attribute
		private final float vanishTime;

		public VanishDoorData(@Element(name="position") Vector2 position,
									@Attribute(name="appearTime") float appearTime,
									@Attribute(name="vanishTime") float vanishTime,
									@Attribute(name="sid") long sid) {
			super(position, sid);
			this.appearTime = appearTime;
			this.vanishTime = vanishTime;
		}
	}

	private class VanishDoorRepresentation extends Representation {
		private final TextureRegion base;
		private final TextureRegion center;

		public VanishDoorRepresentation() {
			base = TextureLoader.loadPacked("entities", "vanishDoorBase");
			center = TextureLoader.loadPacked("entities", "vanishDoorCenter");
			visualArea = new StaticVisualArea(d.position,2.5f,2.0f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			DrawUtils.draw(sb, base, getPP(d.position.x, -10), getPP(d.position.y, -2));
			if(active) {
				// Alpha is eased on the remaining vanish fraction, so the center is opaque while
				// the timer is reset and fades as it runs toward finished.
				sb.setColor(1, 1, 1, EasingUtils.outExpo(0, 1, 1-vanishTimer.percentageFinished()));
				DrawUtils.draw(sb, center, getPP(d.position.x, -8), getPP(d.position.y, -3));
				sb.setColor(Color.WHITE);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}

	private boolean active = true;
	private boolean vanishing = false;
	private final Timer appearTimer;
	private final Timer vanishTimer;

	public VanishDoor(VanishDoorData d) {
		super(d, null);

		appearTimer = new Timer(d.appearTime);
		vanishTimer = new Timer(d.vanishTime);

		setRepresentation(new VanishDoorRepresentation());
		// The looping effect pauses whenever the door is inactive.
		SL.get(ParticleManager.class).add("vanishDoorCont1",d.position.x,d.position.y,null,new ParticleManager.PauseChecker() {
			@Override
			public boolean isPaused() {
				return !active;
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if(active) {
			// Until a cart enters, the vanish timer is reset every frame, so the fade always
			// starts from zero progress at onEnter.
			if(!vanishing) {
				vanishTimer.reset();
			}else {
				vanishTimer.update(dTime);
				// Going inactive leaves vanishing true; the appear branch clears it.
				if(vanishTimer.isFinished())
					active = false;
			}
		}else {
			appearTimer.update(dTime);
			if(appearTimer.isFinished()) {
				// Clearing vanishing along with resetting both timers makes the next cycle wait
				// for a new cart.
				vanishing = false;
				active = true;
				appearTimer.reset();
				vanishTimer.reset();
				SL.get(ParticleManager.class).add("vanishDoorAppear1",d.position.x,d.position.y);
			}
		}
	}

	@Override
	public boolean isDead() {
		return false;
	}


	/////////////////////////////////
	/////////// Rail /////////// {{{
	/////////////////////////////////

	public RailManager.RailCandidate createRC() {
		final List<Vector2> points = new LinkedList<>();
		// A fixed 2.4-unit segment centered on the door.
		points.add(new Vector2(d.position.x-1.2f,d.position.y));
		points.add(new Vector2(d.position.x+1.2f,d.position.y));

		return SL.get(RailManager.class).new RailCandidate(points, body, d.position, false, false, Rail.Surface.Grass, null, new RailManager.IActiveCallback() {
			@Override
			public boolean isActive() {
				return active;
			}
		}, new RailManager.IOnItCallback() {
			@Override
			public void onLeave(RailCart rc) {
			}

			@Override
			public void onEnter(RailCart rc) {
				// Only sets the flag; the vanish timer itself is driven from update.
				vanishing = true;
			}
		});
	}

	/////////////////////////////////
	/////////// }}} /////////////////
	/////////////////////////////////

	@Override
	public int getZ() {
		return -10;
	}
}
