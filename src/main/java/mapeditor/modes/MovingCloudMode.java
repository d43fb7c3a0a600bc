/*
 * Places a line of moving clouds between two grid-snapped clicks. The first click stores a start
 * point; the second assembles a MovingCloudLine from it to the current cursor with the current
 * speed and spacing. A right-click drops a pending start. NUM_1 and NUM_2 change speed by 0.1, and
 * NUM_3 and NUM_4 change spacing by 1.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.MovingCloudLine;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

public class MovingCloudMode extends DefaultPlacingMode {
    /**
     * Pending start point; null means the next click begins a new line.
     */
    private Vector2 position;
    private float speed = 4f;
    private int spacing = 3;

    public MovingCloudMode() {
        super(Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                speed = speed + 0.1f;
            }
        });

        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                speed = speed - 0.1f;
            }
        });

        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                spacing = spacing + 1;
            }
        });
        addCommand(Input.Keys.NUM_4, new Command() {
            @Override
            public void action() {
                spacing = spacing - 1;
                // Clamping after the decrement keeps spacing at 1 or more.
                spacing = Math.max(1, spacing);
            }
        });
    }

    @Override
    public utils.Screen handleClick(Camera c) {
        if (position == null) {
            // Copied so later cursor moves don't shift the stored start.
            position = new Vector2(curPos);
        } else {
            // create runs before position is reset, since it reads the start from it.
            create();
            position = null;
        }

        return null;
    }

    @Override
    public Screen handleRightClick(Camera c){
        position = null;

        return null;
    }

    @Override
    protected void create() {
        // The end point is copied too, so the assembled data holds its own vectors rather than the
        // cursor.
        SL.get(EntityAssembler.class).assemble(new MovingCloudLine.MovingCloudLineData(position, new Vector2(curPos), 0, speed, spacing));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Speed", speed);
        text(sb, "Spacing", spacing);
    }
}
