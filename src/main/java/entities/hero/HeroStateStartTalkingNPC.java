/*
 * Walks the hero to the spot an NPC picks for a conversation and then starts the dialog. A
 * two-state machine drives this. "walking" steers the body along x toward source.getTalkPositionX
 * until the hero is within 0.1 of it, then switches to "talking". Entering "talking" turns the
 * hero to the NPC's chosen facing and calls initiateDialog. Each update advances the machine,
 * tries to re-enter a rail if the rail cart is detached, and reports done once "talking" is
 * active.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention;

import entities.MyEntity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.npcs.NPC;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.StateMachine;

public class HeroStateStartTalkingNPC extends AdvancedWalkerState<Hero> {
	private final StateMachine sm = new StateMachine();
	private final HeroRepresentation rep;

	public HeroStateStartTalkingNPC(Hero h, final NPC<?> source) {
		super(h);
		this.rep = new HeroRepresentation();

		sm.addState("walking", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				// The current x is passed in, so the NPC can return a talk spot that depends on
				// which side the hero approaches from.
				float diff = source.getTalkPositionX(getPosition().x) - getPosition().x;
				if (diff > 0.1f) {
					// diff / dTime is the speed that would cover the remaining gap in one step,
					// capped at WALK_SPEED. For example, diff 0.2 with dTime 0.016 asks for 12.5,
					// clipped to WALK_SPEED if that is lower. Vertical velocity is set to zero.
					getBody().setLinearVelocity(Math.min(diff / dTime, Hero.WALK_SPEED), 0);
					e.getData().facingRight = true;
				} else if (diff < -0.1f) {
					getBody().setLinearVelocity(Math.max(diff / dTime, -Hero.WALK_SPEED), 0);
					e.getData().facingRight = false;
				} else {
					getBody().setLinearVelocity(0, 0);
					return "talking";
				}
				return null;
			}
		});

		sm.addState("talking", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				e.getData().facingRight = source.getTalkFacingRight();
				source.initiateDialog();
			}
		});

		// The machine starts in "walking" at construction, so each instance serves a single
		// approach to this NPC.
		sm.setState("walking");
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}

	@Override
	public boolean update(float dTime) {
		sm.update(dTime);
		if (!getRailCart().isAttached()) {
			getRailCart().tryToEnterRail();
		}
		return sm.isActive("talking");
	}

	@Override
	public MyEntity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		return 0;
	}

	@Override
	public float getZoomOffset() {
		return 0;
	}

	@Override
	public float getZoomMultiplicator() {
		return 1;
	}

	@Override
	public ICenterOfAttention.CameraStyle getCameraStyle() {
		return ICenterOfAttention.CameraStyle.Simple;
	}

	private class HeroRepresentation extends MyEntity.Representation {
		private final Animator animator = new Animator();

		public HeroRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return getPosition().y;
				}
				
				@Override
				public float getX() {
					return getPosition().x;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (sm.isActive("walking")) {
				animator.set("heroWalk");
			} else {
				animator.set("heroIdle");
			}

			animator.update(dTime);
		}
	}
}
