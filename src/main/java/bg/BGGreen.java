/*
 * Draws a layered hill background with parallax. The layers are, in order: a sky band above the
 * upper hills, the upper hill row, the fill between the two rows, cloud strips, the lower hill
 * row, a ground fill down to the bottom of the view, and MigratingBirds on top. Cloud strips are
 * built from CloudStripData passed to addCloudStrip or to the list constructor. update advances
 * the strips and flocks and spawns at most one flock per call until a count from the map width
 * runs out. yOffset shifts the hill rows and the birds' spawn heights vertically.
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

import org.simpleframework.xml.ElementList;

import utils.DrawUtils;
import utils.TextureLoader;

public class BGGreen extends BG {
    private final TextureRegion upperHills = TextureLoader.loadPacked("entities", "greenUpperHills");
    private final TextureRegion lowerHills = TextureLoader.loadPacked("entities", "greenLowerHills");
    private final TextureRegion lowerHillFill = TextureLoader.loadPacked("entities", "greenLowerHillFill");
    private final TextureRegion upperHillFill = TextureLoader.loadPacked("entities", "greenUpperHillFill");
    private final TextureRegion skyFill = TextureLoader.loadPacked("entities", "greenSkyFill");

    @ElementList
    private final List<CloudStrip.CloudStripData> cloudStripDataList = new ArrayList<>();
    private final List<CloudStrip> cloudStrips = new ArrayList<>();

    private final List<MigratingBirds> migratingBirds = new ArrayList<>();
    /**
     * -1 marks the flock count as not yet computed; the first update fills it in.
     */
    private int numMigratingBirds = -1;

    private final float yOffset;

    public BGGreen(final float yOffset) {
        this.yOffset = yOffset;
    }

    public BGGreen() {
        this(0f);
    }

    /**
     * Simple XML passes the deserialized list through this annotated parameter. Each entry goes
     * through addCloudStrip, so a CloudStrip is built for it; yOffset stays 0.
     */
    public BGGreen(@ElementList(name = "cloudStripDataList") List<CloudStrip.CloudStripData> cloudStripData) {
        this(0f);
        for (CloudStrip.CloudStripData csd : cloudStripData) {
            addCloudStrip(csd);
        }
    }

    /**
     * update and draw iterate only cloudStrips, so data added to cloudStripDataList alone would
     * never be drawn.
     */
    public void addCloudStrip(CloudStrip.CloudStripData csd) {
        cloudStripDataList.add(csd);
        cloudStrips.add(new CloudStrip(csd));
    }

    @Override
    public void update(final float dTime, final Camera c, final Map map) {
        int i, s;
        for (i = 0, s = cloudStrips.size(); i < s; i++) {
            cloudStrips.get(i).update(dTime, c);
        }

        for (i = 0, s = migratingBirds.size(); i < s; i++) {
            migratingBirds.get(i).update(dTime);
        }

        if (numMigratingBirds < 0) {
            // A map width of 630 gives 630 / 63 / 2 + 2 = 7 flocks.
            numMigratingBirds = (map.getWidth() / 63) / 2 + 2;
        }
        if (numMigratingBirds > 0) {
            // z also feeds the x range below: a larger z puts (1/z - 1) nearer -1, pushing leftX
            // further left.
            final int z = MathUtils.random(10, 12);

            final float higherY = map.getHeight();
            final float lowerY = 0;
            // Flocks are shifted by the same yOffset as the hill rows.
            final float spawnY = MathUtils.random(lowerY, higherY) + yOffset;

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
        Gdx.gl.glClearColor(112f / 255f, 163f / 255f, 189f / 255f, 1);

        int i, s;
        final int numUpper = (int) (map.getPixelWidth() / upperHills.getRegionWidth()) + 1;
        final int numLower = (int) (map.getPixelWidth() / lowerHills.getRegionWidth()) + 1;

        final int upperHillZ = 20;
        // At camera y 260 with yOffset 0, the upper row sits at 260 - 13 + 50 = 297 and the lower
        // row at 260 - 20 + 20 = 260. The lower row, with divisor 13, moves more relative to the
        // view per camera step.
        final float upperHillY = c.getPosition().y - c.getPosition().y / upperHillZ + 50 + yOffset;
        final int lowerHillZ = 13;
        final float lowerHillY = c.getPosition().y - c.getPosition().y / lowerHillZ + 20 + yOffset;

        final float leftScreenX = c.getPosition().x - Gdx.graphics.getWidth() / 2 / c.getZoomfactor();
        // Fills start 1 pixel left of the view's left edge and run 1 + 96 pixels past its width.
        final float fillLeftX = -1 + c.getPosition().x - Gdx.graphics.getWidth() / 2 / c.getZoomfactor();
        final float fillWidth = Gdx.graphics.getWidth() / c.getZoomfactor() + 1 + 96f;

        float fillBottomY = upperHillY;
        // In the example above this is 297 - 260 + 1 = 38 pixels, drawn upward from the upper hill
        // line.
        float fillHeight = (upperHillY - lowerHillY) + 1;
        DrawUtils.drawStretched(sb, skyFill, fillLeftX, fillBottomY, fillWidth, fillHeight);

        for (i = 0; i < numUpper; i++) {
            DrawUtils.draw(sb, upperHills, (leftScreenX - leftScreenX / upperHillZ) + i * (upperHills.getRegionWidth() - 0.1f), upperHillY);
        }

        fillBottomY = lowerHillY;
        fillHeight = (upperHillY - lowerHillY) + 1;
        // The gap is 30 + cameraY * 7/260, so the height reaches 0 or below only when camera y is
        // under about -1151, and the fill is then skipped.
        if (fillHeight > 0) {
            DrawUtils.drawStretched(sb, upperHillFill, fillLeftX, fillBottomY, fillWidth, fillHeight);
        }

        // Clouds are drawn after the middle fill and before the lower hills, so the lower hill
        // tiles cover them.
        for (i = 0, s = cloudStrips.size(); i < s; i++) {
            cloudStrips.get(i).draw(sb, c);
        }

        for (i = 0; i < numLower; i++) {
            DrawUtils.draw(sb, lowerHills, (leftScreenX - leftScreenX / lowerHillZ) + i * (lowerHills.getRegionWidth() - 0.1f), lowerHillY);
        }

        // This is the bottom edge of the view. The ground fill runs from here up to 1 past the
        // lower hill line and is skipped when that line is below the view.
        fillBottomY = 0 + c.getPosition().y - Gdx.graphics.getHeight() / 2 / c.getZoomfactor();
        fillHeight = (lowerHillY - fillBottomY) + 1;
        if (fillHeight > 0) {
            DrawUtils.drawStretched(sb, lowerHillFill, fillLeftX, fillBottomY, fillWidth, fillHeight);
        }

        for (i = 0, s = migratingBirds.size(); i < s; i++) {
            migratingBirds.get(i).draw(sb, c);
        }
    }

}
