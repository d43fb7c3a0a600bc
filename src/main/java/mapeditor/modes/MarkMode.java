/*
 * Places a Markus NPC at curPos with the fixed false and empty-string arguments, snapping through
 * DefaultPlacingMode's half-grid and grid settings.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Markus;

import servicelocator.SL;

public class MarkMode extends DefaultPlacingMode {

    public MarkMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Markus.MarkusData(curPos, false,"", 0));
    }
}
