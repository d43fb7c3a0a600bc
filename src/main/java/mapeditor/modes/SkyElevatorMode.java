/*
 * Places either a sky elevator main part or its basket at the snapped cursor, with key 1 switching
 * which one the next placement creates.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class SkyElevatorMode extends DefaultPlacingMode {
	
	/**
	 * True selects the main part and false selects the basket; the flag is shown on screen as
	 * Base.
	 */
	private boolean base = true;
	
	public SkyElevatorMode() {
		
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
		
		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			base = !base;
		}});
		
	}
	
	@Override
	protected void create() {
		// Only one of the two entities is assembled per placement, chosen by the current flag.
		if (base)
			SL.get(EntityAssembler.class).assemble(new SkyElevatorMain.SkyElevatorMainData(curPos, 0, 10, 0.f));
		else
			SL.get(EntityAssembler.class).assemble(new SkyElevatorBasket.SkyElevatorBasketData(curPos, 0, 10));
	}
	
	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		
		text(sb, "Base", base);
	}

}
