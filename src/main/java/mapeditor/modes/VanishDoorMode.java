/*
 * Places a vanish door at the snapped cursor. Keys 1 to 4 adjust the vanish and appear times in
 * steps of 0.5, and both values are shown as screen text and passed to the door when it is
 * created.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.VanishDoor;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class VanishDoorMode extends DefaultPlacingMode {
	
	private float vanishTime = 1.f;
	private float appearTime = 3.f;
	
	public VanishDoorMode() {
		
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			// Neither time has a lower bound, so vanishTime 1.0 goes to 0.5, then 0, then -0.5 on
			// repeated presses of key 2.
			vanishTime += .5f;
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			vanishTime -= .5f;
		}});
		
		addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
			appearTime += .5f;
		}});
		addCommand(Input.Keys.NUM_4, new Command() { @Override public void action() {
			appearTime -= .5f;
		}});
		
	}
	
	@Override
	protected void create() {
		// Appear time is passed before vanish time, the reverse of the field order.
		SL.get(EntityAssembler.class).assemble(new VanishDoor.VanishDoorData(curPos, appearTime, vanishTime, 0));
	}
	
	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		
		text(sb, "Vanish Time", vanishTime);
		text(sb, "Appear Time", appearTime);
		
		
	}

}
