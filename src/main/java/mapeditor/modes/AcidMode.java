/*
 * Builds an acid pool in two phases: clicks first trace an outline polygon, then, after SPACE,
 * clicks trace horizontal surface lines inside it. A second SPACE simplifies the outline with
 * MathUtils.simplify and passes it with the collected surfaces to createData. It then assembles
 * the result through the EntityAssembler and resets both makers and the list for the next pool.
 * DEL discards everything at any point. The addingSurfaces flag decides which maker receives
 * update, click and right-click, so only one of them is edited at a time.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.fluids.Acid;
import entities.fluids.Fluid;

import java.util.LinkedList;
import java.util.List;

import mapeditor.LineMaker;
import mapeditor.PolygonMaker;

import servicelocator.SL;

import utils.MathUtils;
import utils.Screen;

public class AcidMode extends MapeditorMode {
    private final PolygonMaker pm = new PolygonMaker(true);
    private final LineMaker lm = new LineMaker(false);
    /**
     * Surfaces finished so far for the current pool; cleared after every assemble or DEL.
     */
    private final List<Fluid.Surface> surfaces = new LinkedList<>();
    private boolean addingSurfaces = false;

    public AcidMode() {
        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                // Only the second press builds; the first just switches phase, so even a pool with
                // no surface lines needs two presses.
                if (addingSurfaces) {
                    Vector2[] v = MathUtils.simplify(pm.getVertices());
                    SL.get(EntityAssembler.class).assemble(createData(v, surfaces));

                    pm.clear();
                    lm.clear();
                    surfaces.clear();
                    addingSurfaces = false;
                } else {
                    addingSurfaces = true;
                }
            }
        });
        addCommand(Input.Keys.DEL, new Command() {
            @Override
            public void action() {
                lm.clear();
                pm.clear();
                surfaces.clear();
                addingSurfaces = false;
            }
        });
    }

    /**
     * The fluid this mode builds from the outline and the surfaces.
     */
    protected Fluid.FluidData createData(Vector2[] v, List<Fluid.Surface> surfaces) {
        // Overridable hook: a subclass can return a different fluid from the same outline and
        // surfaces.
        return new Acid.AcidData(v, 0, surfaces, null);
    }

    @Override
    public void update(float dTime, Camera c) {
        if (addingSurfaces)
            lm.update(c);
        else
            pm.update(c);
    }

    @Override
    public Screen handleClick(Camera c) {
        if (addingSurfaces) {
            lm.add();
            // A surface is recorded only once the line has both endpoints. The x range is sorted
            // and truncated to int, and y comes from the start point alone. Example: start (7.6,
            // 3.9) and end (2.2, 3.1) give startX 2, endX 7, y 3.
            if (lm.getStart() != null && lm.getEnd() != null) {
                Fluid.Surface s = new Fluid.Surface();
                s.startX = (int) Math.min(lm.getStart().x, lm.getEnd().x);
                s.endX = (int) Math.max(lm.getStart().x, lm.getEnd().x);
                s.y = (int) lm.getStart().y;
                surfaces.add(s);
                // Clearing the line lets the next two clicks start a fresh surface.
                lm.clear();
            }

        } else
            pm.add();
        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        if (addingSurfaces)
            lm.remove();
        else
            pm.remove();
        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Adding surfaces", addingSurfaces);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawWorldSpace(sb, camera);
        // The surface line is drawn only in its phase, while the outline stays visible in both.
        if (addingSurfaces)
            lm.draw(sb, camera);
        pm.draw(sb, camera);
    }


}
