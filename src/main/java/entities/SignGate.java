/*
 * A gate made of a kinematic slab that sinks by its own height to open, driven by a state machine
 * that runs closed, then opening, then open. A thin sensor near the bottom, on the static body,
 * offers an action token. The token can be acted on only while the gate is closed and its required
 * sign is saved as collected. open(false) plays smoke and sound and slides the slab, while
 * open(true) jumps straight to the end. The starting state comes from the save data, so a gate
 * saved as opened loads open with no effects.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import music.SoundManager;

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
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * A stone gate that opens once its sign is collected. The hero saves the opening.
 */
public class SignGate extends MyEntity<SignGate.SignGateData> {
	/**
	 * WIDTH and HEIGHT size the slab fixture, and HEIGHT is also how far the slab sinks. OPEN_TIME
	 * is the length of the slide in seconds.
	 */
	private static final float WIDTH = 2f;
	private static final float HEIGHT = 7f;
	private static final float OPEN_TIME = 5.0f;

	public static class SignGateData extends MyEntityData {
		@Attribute
		public int requiredSign;

		public SignGateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "requiredSign") int requiredSign) {
			super(position, sid);
			this.requiredSign = requiredSign;
		}
	}

	public class SignGateActionToken implements IActor.IActionToken {
		public final SignGate source;

		public SignGateActionToken(SignGate source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			// Both conditions are needed: an opening or open gate can't be triggered again, and a
			// gate whose sign isn't collected stays inert.
			return sm.isActive("closed") && SaveManager.isSignCollected(d.requiredSign);
		}
	}

	private final StateMachine sm = new StateMachine();
	private final Vector2 endPosition = new Vector2();
	private final Body movingBody;
	private final ActionTokenContactHandler atch;

	public SignGate(SignGateData d) {
		super(d, null);
		// The end position is one full gate height below the start, so the slab ends up entirely
		// below its closed place.
		endPosition.set(d.position.x, d.position.y - HEIGHT);
		setRepresentation(new SignGateRepresentation());
		// The slab has its own kinematic body, so it can move by velocity while the static body
		// carrying the trigger stays in place.
		movingBody = Box2DUtils.createBody(d.position, BodyDef.BodyType.KinematicBody);
		Box2DUtils.createPolygonFixture(movingBody, WIDTH, HEIGHT, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero, FC.Boomerang}, false, this);
		// The trigger strip is 3.3 wide and 0.1 high, centred at -HEIGHT/2 + 0.5 = -3.0, just
		// above the bottom of the slab.
		Fixture openTrigger = Box2DUtils.createPolygonFixture(body, WIDTH + 1.3f, 0.1f, new Vector2(0, -HEIGHT / 2.0f + 0.5f), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(openTrigger, IActor.class, new SignGateActionToken(this)));

		sm.addState("closed", new StateMachine.BaseState());
		// After OPEN_TIME seconds the timed state switches to "open". The slab moves at
		// -HEIGHT/OPEN_TIME = -1.4 units per second, covering the 7 units in 5 seconds.
		sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
			@Override
			public void onEnter(Object payload) {
				SL.get(ParticleManager.class).add("stoneGateSmoke1", d.position.x, d.position.y - 3.3f);
				SoundManager.playSound("lbigGateOpen", 1.0f, d.position);
				movingBody.setLinearVelocity(0, -HEIGHT / OPEN_TIME);
			}
		});
		sm.addState("open", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				// Snapping to endPosition removes any drift left by the timed slide. It also
				// places the slab when "open" is entered directly, as on load or with open(true).
				movingBody.setTransform(endPosition, 0);
				movingBody.setLinearVelocity(0, 0);
			}
		});
		// The saved state is applied only after all three states exist, because setState needs
		// them registered.
		if (SaveManager.isSignGateOpened(d.sid)) {
			sm.setState("open");
		} else {
			sm.setState("closed");
		}
	}

	public void open(boolean silently) {
		sm.setState(silently ? "open" : "opening");
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
		atch.update(dTime);
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// The slab body and its target are separate from the entity's own body, so they are
		// shifted by the same dx and dy here to keep the gate together.
		endPosition.add(dx, dy);
		movingBody.setTransform(movingBody.getPosition().x + dx, movingBody.getPosition().y + dy, movingBody.getAngle());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		// The moving body belongs to this entity and is not destroyed with the main body, so it is
		// destroyed here.
		SL.get(Simulator.class).destroyBody(movingBody, true);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public int getZ() {
		return 10;
	}

	private class SignGateRepresentation extends Representation {
		private final TextureRegion gate = TextureLoader.loadPacked("entities", "stoneGate");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "stoneGateGlow");
		private final TextureRegion base = TextureLoader.loadPacked("entities", "stoneGateBase");
		private final TextureRegion sign = TextureLoader.loadPacked("entities", "sign" + (d.requiredSign + 1));

		public SignGateRepresentation() {
			visualArea = new StaticVisualArea(d.position, 3, 8);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			float px = getPP(movingBody.getPosition().x, -11);
			float py = getPP(movingBody.getPosition().y, -31);
			DrawUtils.draw(sb, gate, px, py);
			DrawUtils.draw(sb, sign, getPP(movingBody.getPosition().x, 0), getPP(movingBody.getPosition().y, 12), 0);
			// The glow's alpha follows the highlight percentage, and the colour is reset
			// afterwards so later draws are not tinted.
			if (atch.isHighlighted()) {
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, getPP(d.position.x, -13), getPP(d.position.y, -35));
				sb.setColor(Color.WHITE);
			}
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			DrawUtils.draw(sb, base, getPP(d.position.x, -11), getPP(d.position.y, -34));
		}
	}
}
