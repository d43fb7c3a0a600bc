/*
 * Lets the editor build a moving platform by clicking points into a chain and pressing SPACE to
 * assemble it from that chain. The number keys change the size, speed, active flag, tilt and style
 * fields. These fields are read only when SPACE runs, so a change affects the next platform
 * assembled, not platforms already placed. Each frame update hands the camera to the chain maker,
 * and drawing shows the chain in world space and the current settings as screen text.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.MovingPlatform;
import entities.factories.EntityAssembler;

import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;

public class MovingPlatformMode extends MapeditorMode {
	
	/**
	 * Holds the clicked points between clicks and SPACE; ESCAPE discards them without assembling
	 * anything.
	 */
	private final ChainMaker chainMaker = new ChainMaker(ChainMaker.Movement.EightWay, Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToHalfGrid);
	private float sizeX = 2;
	private float sizeY = 1;
	private float speed = 12;
	private boolean active = true;
	private boolean tilted = false;
	private MovingPlatform.MovingPlatformData.Style style = MovingPlatform.MovingPlatformData.Style.Evening;
	
	public MovingPlatformMode(){
		addCommand(Input.Keys.SPACE, new Command() {
			@Override
			public void action() {
				// The first chained point is the platform's start position, and the whole chain,
				// that point included, becomes its path array.
				List<Vector2> list = chainMaker.act();
				SL.get(EntityAssembler.class).assemble(new MovingPlatform.MovingPlatformData(list.get(0), new Vector2(sizeX, sizeY), list.toArray(new Vector2[0]), active, speed, style, tilted, 0));
			}
		});
		addCommand(Input.Keys.ESCAPE, new Command() {
			@Override
			public void action() {
				chainMaker.clear();
			}
		});
		addCommand(Input.Keys.NUM_2, new Command() {
			@Override
			public void action() {
				sizeX += .5f;
			}
		});
		addCommand(Input.Keys.NUM_1, new Command() {
			@Override
			public void action() {
				sizeX -= .5f;
				// Shrinking stops at 0.5, so from 1.0 one press gives 0.5 and a further press
				// keeps 0.5; growing has no upper limit.
				sizeX = Math.max(sizeX, .5f);
			}
		});
		addCommand(Input.Keys.NUM_4, new Command() {
			@Override
			public void action() {
				sizeY += .5f;
			}
		});
		addCommand(Input.Keys.NUM_3, new Command() {
			@Override
			public void action() {
				sizeY -= .5f;
				// Same 0.5 floor as the width.
				sizeY = Math.max(sizeY, .5f);
			}
		});
		addCommand(Input.Keys.NUM_5, new Command() {
			@Override
			public void action() {
				speed += .5f;
			}
		});
		addCommand(Input.Keys.NUM_6, new Command() {
			@Override
			public void action() {
				speed -= .5f;
				// Speed never drops below 0.5 through this key, for example 1.0 goes to 0.5 and
				// then stays at 0.5.
				speed = Math.max(.5f, speed);
			}
		});
		addCommand(Input.Keys.NUM_7, new Command() {
			@Override
			public void action() {
				active = !active;
			}
		});
		addCommand(Input.Keys.NUM_8, new Command() {
			@Override
			public void action() {
				tilted = !tilted;
			}
		});
		addCommand(Input.Keys.NUM_9, new Command() {
			@Override
			public void action() {
				// Flips between the two styles: Cave becomes Evening, and any other value becomes
				// Cave, so the default Evening alternates with Cave.
				style = style == MovingPlatform.MovingPlatformData.Style.Cave ? MovingPlatform.MovingPlatformData.Style.Evening : MovingPlatform.MovingPlatformData.Style.Cave;
			}
		});
	}

	@Override
	public void update(float dTime, Camera c) {
		chainMaker.update(c);
	}

	@Override
	public Screen handleClick(Camera c) {
		// A left click appends the current point to the chain and returns null.
		chainMaker.add();
		return null;
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		chainMaker.draw(sb, camera);
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "sizeX", sizeX);
		text(sb, "sizeY", sizeY);
		text(sb, "speed", speed);
		text(sb, "active", active);
		text(sb, "tilted", tilted);
		text(sb, "style", style);
	}

}
