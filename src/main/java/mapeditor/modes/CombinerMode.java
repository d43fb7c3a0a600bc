/*
 * Places a Combiner at the grid-snapped cursor with a required count that NUM_1 raises and NUM_2
 * lowers by one; the current count is drawn on screen and read each time create assembles a
 * combiner.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.trigger.Combiner;

import servicelocator.SL;

public class CombinerMode extends DefaultPlacingMode {
    /**
     * Starts at 1, and changes carry over to every later combiner placed in this mode.
     */
    private int required = 1;

    public CombinerMode() {
        super(Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid);



        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                required++;
            }
        });

        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                required--;
            }
        });
    }
    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Combiner.CombinerData(curPos, required, 0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);

        text(sb, "Required", required);
    }


}
