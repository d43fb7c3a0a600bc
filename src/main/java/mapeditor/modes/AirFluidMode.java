/*
 * Traces an outline polygon with clicks and, on SPACE, simplifies it, assembles an air fluid with
 * an empty surface list, then clears the outline for the next one. There is a single phase:
 * update, click and right-click always go to the polygon maker, and DEL clears without building
 * anything.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.fluids.AirFluid;

import java.util.ArrayList;

import mapeditor.LineMaker;
import mapeditor.PolygonMaker;

import servicelocator.SL;

import utils.MathUtils;
import utils.Screen;

public class AirFluidMode extends MapeditorMode {
    private final PolygonMaker pm = new PolygonMaker(true);
    private final LineMaker lm = new LineMaker(false);

    public AirFluidMode() {
        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                Vector2[] v = MathUtils.simplify(pm.getVertices());
                // Each press builds at once from whatever vertices the maker currently holds; the
                // fresh ArrayList gives the fluid no surface lines.
                SL.get(EntityAssembler.class).assemble(new AirFluid.AirFluidData(v, 0, new ArrayList<>(), null));

                pm.clear();
                lm.clear();
            }
        });
        addCommand(Input.Keys.DEL, new Command() {
            @Override
            public void action() {
                lm.clear();
                pm.clear();
            }
        });
    }

    @Override
    public void update(float dTime, Camera c) {
        pm.update(c);
    }

    @Override
    public Screen handleClick(Camera c) {
        pm.add();

        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        // Right-click hands vertex removal to the polygon maker.
        pm.remove();

        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawWorldSpace(sb, camera);

        pm.draw(sb, camera);
    }


}
