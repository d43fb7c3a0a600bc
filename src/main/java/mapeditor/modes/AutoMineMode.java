/*
 * Places an AutoMine at the snapped cursor position curPos inherited from DefaultPlacingMode,
 * configured with a half-grid and a grid snapping setting.
 */
package mapeditor.modes;

import camera.Camera;

import entities.enemies.AutoMine;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class AutoMineMode extends DefaultPlacingMode {

    public AutoMineMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new AutoMine.AutoMineData(curPos, 0));
    }
}
