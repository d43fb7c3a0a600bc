/*
 * A static entity whose sensor offers the hero an action token only while it is off. switchOn
 * turns it on, with particles unless asked to be silent. Its on state is read from the save at
 * construction, and nothing in this class turns it off again. Beamer checks the save entry for a
 * console's sid to decide whether it can be used.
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
 * Switching it on enables the sector's beamer. The hero saves that, so a console of an enabled
 * beamer starts on.
 */
public class BeamerConsole extends MyEntity<BeamerConsole.BeamerConsoleData> {

	public static class BeamerConsoleData extends MyEntityData {
		public BeamerConsoleData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}

	public class BeamerConsoleActionToken implements IActor.IActionToken {
		public final BeamerConsole source;

		public BeamerConsoleActionToken(BeamerConsole source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			// Once it is on, it can no longer be acted on.
			return !on;
		}
	}

	private final ActionTokenContactHandler atch;
	private boolean on;

	public BeamerConsole(BeamerConsoleData d) {
		super(d, null);
		on = SaveManager.isBeamerEnabled(d.sid);
		setRepresentation(new BeamerConsoleRepresentation());
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 1.5f, 1f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
		// The handler registered with the contact listener ties the hero-filtered fixture to the
		// token and gives the glow highlight.
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new BeamerConsoleActionToken(this)));
	}

	/**
	 * Only the flag changes here. This method does not write the save.
	 */
	public void switchOn(boolean silently) {
		on = true;
		// Silent switching skips the particle burst at the console.
		if (!silently) {
			SL.get(ParticleManager.class).add("checkpointSpawn1", d.position.x, d.position.y);
		}
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Advances the handler that supplies the highlight.
		atch.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class BeamerConsoleRepresentation extends Representation {
		private final TextureRegion off = TextureLoader.loadPacked("entities", "beamerConsole");
		private final TextureRegion onTR = TextureLoader.loadPacked("entities", "beamerConsoleOn");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "beamerConsoleGlow");

		public BeamerConsoleRepresentation() {
			visualArea = new StaticVisualArea(d.position, 3, 3);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The texture follows on, so switching shows on the next draw.
			DrawUtils.draw(sb, on ? onTR : off, getPP(d.position.x, 0), getPP(d.position.y, 0), 0);
			float highlight = atch.getHighlightPercentage();
			if (highlight > 0) {
				sb.setColor(1, 1, 1, highlight);
				DrawUtils.draw(sb, glow, getPP(d.position.x, 0), getPP(d.position.y, 0), 0);
				// Resets the batch colour so the glow alpha does not tint later sprites.
				sb.setColor(Color.WHITE);
			}
		}
	}
}
