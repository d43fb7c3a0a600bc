/*
 * A sequence puzzle of one centre and a list of elements, all as sensors on a single static body.
 * Acting on the centre starts a playback that lights each element in turn for LIGHT_TIME seconds.
 * Elements must then be acted on in list order; inputCount is the next expected index, and a wrong
 * one clears the input. When the last element is entered, the riddle is marked solved, saved at
 * once and shown fully lit, and all tokens stop accepting actors. The solved state is also read
 * from the save on construction.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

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

/**
 * A sequence puzzle. Acting on the centre lights the elements in the order to repeat; acting on
 * the elements in that order solves it for good.
 */
public class Riddle extends MyEntity<Riddle.RiddleData> {
	private static final float LIGHT_TIME = 0.6f;

	public static class RiddleData extends MyEntityData {
		/** Positions of the elements, in the order they have to be activated. */
		@ElementArray(required = false)
		private final Vector2[] elements;

		public RiddleData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@ElementArray(name = "elements", required = false) Vector2[] elements) {
			super(position, sid);
			// A missing list becomes empty, giving a riddle with only a centre, whose input is
			// never called.
			this.elements = elements == null ? new Vector2[0] : elements;
		}
	}

	public class RiddleCenterActionToken implements IActor.IActionToken {
		public final Riddle source;

		public RiddleCenterActionToken(Riddle source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			// Both token kinds refuse actors once solved and while a playback runs.
			return !solved && playbackTime < 0;
		}
	}

	public class RiddleActionToken implements IActor.IActionToken {
		public final Riddle source;
		private final int index;

		public RiddleActionToken(Riddle source, int index) {
			this.source = source;
			this.index = index;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			return !solved && playbackTime < 0;
		}

		public void activate() {
			// Enters this token's element index into the sequence check.
			input(index);
		}
	}

	private final List<ActionTokenContactHandler> atchs = new ArrayList<ActionTokenContactHandler>();
	private final boolean[] lit;
	private int inputCount = 0;
	private boolean solved;
	/** Time since the playback started, negative while none runs. */
	private float playbackTime = -1;

	public Riddle(RiddleData d) {
		super(d, null);
		solved = SaveManager.isRiddleSolved(d.sid);
		// One flag per element; playback and input share it, so the lit sprites show whichever
		// wrote last.
		lit = new boolean[d.elements.length];
		setRepresentation(new RiddleRepresentation());
		Fixture center = Box2DUtils.createPolygonFixture(body, 1.5f, 1f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
		// The centre's handler is added first, followed by one handler per element, all ticked
		// together in update.
		atchs.add(SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(center, IActor.class, new RiddleCenterActionToken(this))));
		for (int i = 0; i < d.elements.length; i++) {
			// Elements are stored in world positions, so the fixture offset is relative to the
			// body; an element at (12, 5) with the riddle at (10, 5) gets offset (2, 0).
			Vector2 offset = new Vector2(d.elements[i]).sub(d.position);
			Fixture f = Box2DUtils.createPolygonFixture(body, 1.5f, 1f, offset, 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
			atchs.add(SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(f, IActor.class, new RiddleActionToken(this, i))));
		}
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// Element positions are absolute, so they are moved with the entity, keeping the fixture
		// offsets consistent.
		for (Vector2 e : d.elements) {
			e.add(dx, dy);
		}
	}

	public void startPlayback() {
		playbackTime = 0;
		// Also drops any partial input, so the sequence restarts from the first element after each
		// playback.
		inputCount = 0;
	}

	private void input(int index) {
		// With three elements, entering 0, 1, 2 solves. After 0, entering 0 again does not restart
		// at 1; it clears everything and the next expected index is 0.
		if (index == inputCount) {
			lit[index] = true;
			inputCount++;
			if (inputCount == d.elements.length) {
				solved = true;
				// Recorded and written right away, so the riddle loads solved after a restart.
				SaveManager.addSolvedRiddle(d.sid);
				SaveManager.save();
				SL.get(ParticleManager.class).add("checkpointSpawn1", d.position.x, d.position.y);
			}
		} else {
			// A wrong element starts the input over.
			inputCount = 0;
			for (int i = 0; i < lit.length; i++) {
				lit[i] = false;
			}
		}
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (playbackTime >= 0) {
			playbackTime += dTime;
			// The index of the element whose turn it is. At 0.6 seconds per element, 1.3 seconds
			// gives index 2.
			int cur = (int) (playbackTime / LIGHT_TIME);
			for (int i = 0; i < lit.length; i++) {
				lit[i] = i == cur;
			}
			// Once the index passes the last element, no flag matches, so all are dark; with three
			// elements the playback ends after 1.8 seconds.
			if (cur >= lit.length) {
				playbackTime = -1;
			}
		}
		for (ActionTokenContactHandler atch : atchs) {
			atch.update(dTime);
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class RiddleRepresentation extends Representation {
		private final TextureRegion center = TextureLoader.loadPacked("entities", "riddleCenter");
		private final TextureRegion element = TextureLoader.loadPacked("entities", "riddleElement");
		private final TextureRegion elementLit = TextureLoader.loadPacked("entities", "riddleElementLit");

		public RiddleRepresentation() {
			float w = 4, h = 4;
			for (Vector2 e : d.elements) {
				// The area is widened to twice the farthest element distance plus 4 on each axis,
				// so elements on either side of the centre stay inside it.
				w = Math.max(w, 2 * Math.abs(e.x - d.position.x) + 4);
				h = Math.max(h, 2 * Math.abs(e.y - d.position.y) + 4);
			}
			visualArea = new StaticVisualArea(d.position, w, h);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			DrawUtils.draw(sb, center, getPP(d.position.x, 0), getPP(d.position.y, 0), 0);
			for (int i = 0; i < d.elements.length; i++) {
				// A solved riddle draws every element lit, whatever the flags hold.
				TextureRegion tr = solved || lit[i] ? elementLit : element;
				DrawUtils.draw(sb, tr, getPP(d.elements[i].x, 0), getPP(d.elements[i].y, 0), 0);
			}
		}
	}
}
