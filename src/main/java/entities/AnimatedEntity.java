/*
 * A static entity that never reports dead and draws the animation named in its data through an
 * Animator. PlayAnimationSO and HideSO objects addressed to its sid swap the animation and flip,
 * or toggle visibility. The representation passes the current name to the animator on each update,
 * so a script change shows on the next step.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.PlayAnimationSO;

import utils.Animator;
import utils.Box2DUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;

/**
 * Plays an animation at its position. Scripts change the animation or hide it.
 */
public class AnimatedEntity extends MyEntity<AnimatedEntity.AnimatedEntityData> implements IScriptable {

	public static class AnimatedEntityData extends MyEntityData {
		@Attribute
		private String animation;
		@Attribute(required = false)
		private Boolean flipped;

		public AnimatedEntityData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "animation") String animation, @Attribute(name = "flipped", required = false) Boolean flipped) {
			super(position, sid);
			this.animation = animation;
			// A missing flipped attribute reads as false.
			this.flipped = flipped == null ? false : flipped;
		}
	}

	/**
	 * Hiding only stops drawing. The animation keeps advancing.
	 */
	private boolean hidden = false;

	public AnimatedEntity(AnimatedEntityData d, MyEntity.IDestroyCallback<AnimatedEntity> dcb) {
		super(d, dcb);
		setRepresentation(new AnimatedEntityRepresentation());
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		if (so instanceof PlayAnimationSO) {
			PlayAnimationSO paso = (PlayAnimationSO) so;
			// Script objects for other sids are ignored.
			if (paso.sid == d.sid) {
				d.animation = paso.animation;
				d.flipped = paso.flippedX;
			}
		} else if (so instanceof HideSO) {
			HideSO hso = (HideSO) so;
			if (hso.sid == d.sid) {
				hidden = hso.enable;
			}
		}
		return null;
	}

	@Override
	protected Body createBody(Vector2 position) {
		// A static Box2D body, so physics does not move it.
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class AnimatedEntityRepresentation extends Representation {
		private final Animator animator = new Animator();

		public AnimatedEntityRepresentation() {
			visualArea = new StaticVisualArea(d.position, 8, 8);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Set every step from d, so a PlayAnimationSO takes effect on the next update.
			animator.set(d.animation);
			animator.update(dTime);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			if (!hidden) {
				animator.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 0), d.flipped);
			}
		}
	}
}
