/*
 * Clicks add a PermanentAttractor at curPos straight to the camera's list, and number keys adjust
 * near and far for later attractors, both shown on screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.Screen;

/**
 * Places a permanent camera attractor at curPos, with the near distance stepped by NUM_1 and NUM_2
 * and the far distance by NUM_3 and NUM_4.
 */
public class AttractorMode extends DefaultPlacingMode {
    protected float near = 4, far = 12;

    public AttractorMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);

        addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
            // Near rises to at most one below far: with far 12 it stops at 11.
            near = Math.min(near + 1, far - 1);
        }});
        addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
            near = Math.max(near - 1, 0);
        }});
        addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
            far++;
        }});
        addCommand(Input.Keys.NUM_4, new Command() { @Override public void action() {
            // Far never drops below near + 1, keeping the pair ordered; NUM_3 has no upper limit.
            far = Math.max(far - 1, near + 1);
        }});
    }

    @Override
    public Screen handleClick(Camera c) {
        c.getPermanentAttractors().add(new Camera.PermanentAttractor(curPos, near, far));
        // Placement happens here, so create does nothing.
        return null;
    }

    @Override
    protected void create() {}

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "near", near);
        text(sb, "far", far);
    }
}
