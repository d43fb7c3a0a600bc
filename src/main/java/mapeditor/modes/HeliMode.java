/*
 * Places a Heli boss at the snapped cursor position curPos, passing half-grid and grid snapping
 * settings to DefaultPlacingMode.
 */
package mapeditor.modes;

import camera.Camera;

import entities.boss.heli.Heli;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class HeliMode extends DefaultPlacingMode {

    public HeliMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Heli.HeliData(curPos, 0));
    }
}
