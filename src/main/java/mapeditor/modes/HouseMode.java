/*
 * Places a House at the snapped cursor position curPos, passing half-grid and grid snapping
 * settings to DefaultPlacingMode.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.hero.House;

import servicelocator.SL;

public class HouseMode extends DefaultPlacingMode {

    public HouseMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new House.HouseData(curPos, 0));
    }
}
