/*
 * Turns raw input from a subclass into commands for one controlled entity, and also runs scripted
 * input for the player and for other entities. A subclass's input method calls the protected set
 * methods each frame. Each setter picks the scripted value if a script is active, otherwise the
 * player's value unless that control is disabled, and forwards it to the controlled entity. update
 * advances the scripts and drives the external entities. actOn receives script objects that turn
 * controls on or off or start scripted input.
 */
package control;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.EntityManager;
import entities.MyEntity;

import java.util.LinkedList;
import java.util.List;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.ControlSO;
import script.objects.DisableControlsSO;
import script.objects.EnableControlsSO;

import servicelocator.SL;

import utils.IActionResolver;
import utils.Pair;

public abstract class Control implements IScriptable {
	/**
	 * The IControllable object being controlled
	 */
	private IControllable controlled;
	
	/**
	 * Optional scripted input
	 */
	private ScriptedControl scriptedControl;
	
	/**
	 * Scripted input toward other entities
	 */
	private List<Pair<ScriptedControl, IControllable>> externalScriptedControls;
	
	/**
	 * Used to open the minimap and the pause menu
	 */
	private IMinimapCallback minimapCallback;
	private IPauseMenuCallback pauseMenuCallback;

	/**
	 * A and B actions enabled?
	 */
	private boolean actionAEnabled = true, actionBEnabled = true;
	
	/**
	 * Set by setControl and cleared only when setActionB receives false, so a B press still held
	 * when control switches does not reach the new entity until it is released.
	 */
	private boolean pressLockActionB = false;
	
	/**
	 * Left, right and map?
	 */
	private boolean leftEnabled = true, rightEnabled = true, minimapEnabled = true;
	
	public Control() {
		scriptedControl = null;
		controlled = null;
		externalScriptedControls = new LinkedList<Pair<ScriptedControl, IControllable>>();
	}
	
	/**
	 * Set the callbacks for opening the minimap and the pause menu
	 */
	public void setMapCallback(IMinimapCallback minimapCallback, IPauseMenuCallback pauseMenuCallback) {
		this.minimapCallback = minimapCallback;
		this.pauseMenuCallback = pauseMenuCallback;
	}
	
	/**
	 * Set the entity being controlled
	 * @param controlled The entity
	 */
	public void setControl(IControllable controlled) {
		// The old entity gets onControlEnd before the new one gets onControlStart; passing null
		// only detaches, and passing the same object again ends and restarts it.
		if (this.controlled != null) {
			this.controlled.onControlEnd();
		}
		this.controlled = controlled;
		if (controlled != null) {
			controlled.onControlStart();
		}
		
		/* Ignore the action B button until it has been released once */
		pressLockActionB = true;
	}
	
	/**
	 * Set the controlled's direction
	 */
	protected void setLeft(boolean on) {
		boolean finalOn = on;
		// A running script overrides both the player's input and the disabled flag, so a scripted
		// left press goes through even when leftEnabled is false; the flag only forces false for
		// player input.
		if (scriptedControl != null) {
			finalOn = scriptedControl.isLeft();
		} else if (!leftEnabled) {
			finalOn = false;
		}
		if (controlled != null) {
			controlled.left(finalOn);
		}
	}
	
	/**
	 * Set the controlled's direction
	 */
	protected void setRight(boolean on) {
		boolean finalOn = on;
		if (scriptedControl != null) {
			finalOn = scriptedControl.isRight();
		} else if (!rightEnabled) {
			finalOn = false;
		}
		if (controlled != null) {
			controlled.right(finalOn);
		}
	}
	
	/**
	 * Set the controlled's action A state
	 */
	protected void setActionA(boolean on) {
		boolean finalOn = on;
		if (scriptedControl != null) {
			finalOn = scriptedControl.isActionA();
		} else if (!actionAEnabled) {
			finalOn = false;
		}
		if (controlled != null) {
			controlled.actionA(finalOn);
		}
	}
	
	/**
	 * Set the controlled's action B state
	 */
	protected void setActionB(boolean on) {
		// A release clears the lock even while a script runs or B is disabled; the lock only
		// blocks player input that is otherwise allowed.
		if (!on) {
			pressLockActionB = false;
		}
		boolean finalOn = on;
		if (scriptedControl != null) {
			finalOn = scriptedControl.isActionB();
		} else if (!actionBEnabled) {
			finalOn = false;
		} else if (pressLockActionB) {
			finalOn = false;
		}
		if (controlled != null) {
			controlled.actionB(finalOn);
		}
	}

	/**
	 * Does nothing if no callback was set, and does not check minimapEnabled; MobileControl.input
	 * checks isMinimapEnabled before calling it.
	 */
	protected void openMinimap() {
		if (minimapCallback != null) {
			minimapCallback.onOpen();
		}
	}
	
	protected void openPauseMenu() {
		if (pauseMenuCallback != null) {
			pauseMenuCallback.onOpen();
		}
	}
	
	public void update(float dTime) {
		// Once the script reports it is finished, it is dropped and later setter calls use player
		// input again.
		if (scriptedControl != null) {
			boolean finished = scriptedControl.update(dTime);
			if (finished) {
				scriptedControl = null;
			}
		}
		/* update the external ones */
		int s = externalScriptedControls.size();
		Pair<ScriptedControl, IControllable> p;
		boolean done;
		
		// On removal, i and s are both stepped back so the element that moves into slot i is not
		// skipped and the loop does not run past the shrunken list.
		for (int i = 0; i < s; i++) {
			p = externalScriptedControls.get(i);
			done = p.first.update(dTime);
			if (done) {
				externalScriptedControls.remove(i);
				--i;
				--s;
				// A finished script releases all four inputs so the entity does not keep the last
				// scripted state.
				p.second.left(false);
				p.second.right(false);
				p.second.actionA(false);
				p.second.actionB(false);
			} else {
				p.second.left(p.first.isLeft());
				p.second.right(p.first.isRight());
				p.second.actionA(p.first.isActionA());
				p.second.actionB(p.first.isActionB());
			}
		}
	}

	public IControllable getControlled() {
		return this.controlled;
	}
	
	/**
	 * Handle script objects that disable, enable or script the controls
	 * @param so The script object
	 */
	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		// Each except flag keeps that control as it is; a DisableControlsSO with every flag false
		// turns off left, right, A, B and the minimap.
		if (so instanceof DisableControlsSO) {
			DisableControlsSO dso = (DisableControlsSO) so;
			if (!dso.exceptLeft) {
				leftEnabled = false;
			}
			if (!dso.exceptRight) {
				rightEnabled = false;
			} 
			if (!dso.exceptActionA) {
				actionAEnabled = false;
			}
			if (!dso.exceptActionB) {
				actionBEnabled = false;
			}
			if (!dso.exceptMinimap) {
				minimapEnabled = false;
			}
			
		} else if (so instanceof EnableControlsSO) {
			EnableControlsSO eso = (EnableControlsSO) so;
			if (!eso.exceptLeft) {
				leftEnabled = true;
			}
			if (!eso.exceptRight) {
				rightEnabled = true;
			} 
			if (!eso.exceptActionA) {
				actionAEnabled = true;
			}
			if (!eso.exceptActionB) {
				actionBEnabled = true;
			}
			if (!eso.exceptMinimap) {
				minimapEnabled = true;

			}/*
			 * Enabling controls also ends any
			 * scripted input
			 */
			if (scriptedControl != null) {
				scriptedControl = null;
			}
		} else if (so instanceof ControlSO) {
				ControlSO cso = (ControlSO) so;
				// Sid 0 scripts the controlled entity only when one is set; any other sid, or 0
				// with nothing controlled, is looked up in EntityManager, and the object is
				// ignored if no IControllable entity is found.
				if (controlled != null && cso.sid == 0L) {
					scriptedControl = new ScriptedControl(cso);
				} else {
					MyEntity<?> e = SL.get(EntityManager.class).get(cso.sid);
					if (e != null && e instanceof IControllable) {
						IControllable controllable = (IControllable) e;
						if (controllable != null) {
							externalScriptedControls.add(new Pair<ScriptedControl, IControllable>(new ScriptedControl(cso), controllable));
						}
					}
				}
			}
		// Returns null for every script object, so no pause hook is ever handed back.
		return null;
	}

	/**
	 * Draws nothing by default; MobileControl overrides it to draw on-screen buttons.
	 */
	public void draw(SpriteBatch sb, Camera camera, boolean showBottom) {
	}

	public boolean isActionAEnabled() {
		return actionAEnabled;
	}

	public boolean isActionBEnabled() {
		return actionBEnabled;
	}

	public boolean isLeftEnabled() {
		return leftEnabled;
	}

	public boolean isRightEnabled() {
		return rightEnabled;
	}

	public boolean isMinimapEnabled() {
		return minimapEnabled;
	}
	
	/**
	 * Each frame an implementation reads its devices and passes the results to the protected
	 * setters.
	 */
	public abstract void input(IActionResolver ar);
	
	public interface IMinimapCallback {
		public void onOpen();
	}
	
	public interface IPauseMenuCallback {
		public void onOpen();
	}

}
