/*
 * Places a Jack NPC at curPos with the fixed false and empty-string arguments, snapping through
 * DefaultPlacingMode's half-grid and grid settings.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Jack;

import servicelocator.SL;

public class JackMode extends DefaultPlacingMode {

    public JackMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Jack.JackData(curPos, false, "", 0));
    }
}
