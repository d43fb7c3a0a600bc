/*
 * Draws an evening background with flocks of MigratingBirds: a sky fill stretched from the hill
 * line up to the top of the view, a tiled strip of hills with vertical parallax, and the birds on
 * top. update advances the existing flocks and adds at most one new flock per call until a count
 * derived from the map width is used up, so flocks appear over the first frames rather than all at
 * once. draw clears to a brown tone before drawing the layers.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import map.Map;

import org.simpleframework.xml.Root;

import utils.DrawUtils;
import utils.TextureLoader;

@Root
public class BGEvening extends BG {
    private final TextureRegion skyFill = TextureLoader.loadPacked("entities", "eveningBGFill");
    private final TextureRegion upperHills = TextureLoader.loadPacked("entities", "eveningUpperHills");

    private final List<MigratingBirds> migratingBirds = new ArrayList<>();
    /**
     * -1 means the count is not yet computed; the first update sets it from the map width, and
     * later calls count it down to 0.
     */
    private int numMigratingBirds = -1;

    @Override
    public void update(final float dTime, final Camera c, final Map map) {
        for (int i = 0, s = migratingBirds.size(); i < s; i++) {
            migratingBirds.get(i).update(dTime);
        }

        if (numMigratingBirds < 0) {
            // For a map 630 wide, 630 / 63 = 10, halved to 5, plus 2 gives 7 flocks; integer
            // division means any width below 126 still gives 2.
            numMigratingBirds = (map.getWidth() / 63) / 2 + 2;
        }
        if (numMigratingBirds > 0) {
            final int z = MathUtils.random(8, 10);

            final float higherY = map.getHeight();
            final float lowerY = 0;
            final float spawnY = MathUtils.random(lowerY, higherY);

            // With an 800-pixel screen, zoom 1 and z 8, leftX = 400 * (0.125 - 1) / 8 = -43.75 and
            // rightX = mapWidth - 43.75 + 50. Both are then widened by 10 before a spawn x is
            // picked, and both bounds go to the flock.
            float leftX = Gdx.graphics.getWidth() / c.getZoomfactor() / 2f * (1f / z - 1f) / 8f;
            float rightX = (map.getWidth() / c.getZoomfactor()) + leftX + Gdx.graphics.getWidth() / 8 / c.getZoomfactor() / 2;
            leftX -= 10;
            rightX += 10;
            final float spawnX = MathUtils.random(leftX, rightX);
            migratingBirds.add(new MigratingBirds(new Vector2(spawnX, spawnY), rightX, leftX, z));

            numMigratingBirds--;
        }
    }

    @Override
    public void draw(final SpriteBatch sb, final Camera c, final Map map) {
        Gdx.gl.glClearColor(123f / 255f, 75f / 255f, 29f / 255f, 1);

        int i, s;
        // The truncating cast drops the partial tile, and the +1 adds one back.
        final int numUpper = (int) (map.getPixelWidth() / upperHills.getRegionWidth()) + 1;

        final int upperHillZ = 20;
        // Hills follow the camera at 19/20 of its y: at camera y 200 they sit at 200 - 10 - 10 =
        // 180, so they lag slightly behind the view.
        final float upperHillY = c.getPosition().y - c.getPosition().y / upperHillZ - 10;

        final float leftScreen = c.getPosition().x - Gdx.graphics.getWidth() / 2 / c.getZoomfactor();

        float fillBottomY = upperHillY;
        float fillHeight = (c.getPosition().y + Gdx.graphics.getHeight() / 2 / c.getZoomfactor()) - fillBottomY;
        float fillLeftX = leftScreen;
        float fillWidth = Gdx.graphics.getWidth() / c.getZoomfactor() + 1 + 96f;
        DrawUtils.drawStretched(sb, skyFill, fillLeftX, fillBottomY, fillWidth, fillHeight);

        for (i = 0; i < numUpper; i++) {
            // Tiles are spaced 0.1 pixel closer than their width so that neighbours overlap. The
            // row starts at the view's left edge with the same 1/20 lag and is placed 0.01 below
            // the fill's bottom edge.
            DrawUtils.draw(sb, upperHills, (leftScreen - leftScreen / upperHillZ) + i * (upperHills.getRegionWidth() - 0.1f), upperHillY - 0.01f);
        }

        for (i = 0, s = migratingBirds.size(); i < s; i++) {
            migratingBirds.get(i).draw(sb, c);
        }
    }

}
