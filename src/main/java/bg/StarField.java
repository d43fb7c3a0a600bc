/*
 * Holds a fixed field of Star sprites and Comets. Both are created on the first update from counts
 * set at construction, because the spawn bounds depend on the camera's zoom and the screen size.
 * Later updates only advance the existing objects. draw renders all stars before the comets, so
 * comets appear over stars. No scrolling offset is kept; instead each star receives its relative
 * height within the spawn range.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import utils.MathUtils;

public class StarField {
    private final List<Star> stars = new ArrayList<>();
    private final List<Comet> comets = new ArrayList<>();

    private final int w, h;
    private int amount;
    private int amountComets;

    public StarField(final int w, final int h) {
        this.w = w;
        this.h = h;

        // A 60 by 40 field gives 2400 / 100 = 24 stars and 2 comets.
        amount = (w * h) / 100;
        amountComets = (w * h) / 1000;
    }

    public void update(final float dTime, final Camera c) {
        // This loop and the comet loop run down to 0 on the first update, so every star and comet
        // appears at once; later calls skip both loops.
        while (amount > 0) {
            final int z = 5;

            // Bounds use depth 5 and are padded by 10 units each way. With a 600-pixel screen at
            // zoom 1 the range is -40 to h + 17.5.
            float bottomY = Gdx.graphics.getHeight() / c.getZoomfactor() / 2f * (1f / z - 1f) / 8f;
            float topY = (h / c.getZoomfactor()) + bottomY + Gdx.graphics.getHeight() / 8 / c.getZoomfactor() / 2;
            float paddedBottomY = bottomY - 10;
            float paddedTopY = topY + 10;
            final float spawnY = MathUtils.randomFloat(paddedBottomY, paddedTopY);

            float leftX = Gdx.graphics.getWidth() / c.getZoomfactor() / 2f * (1f / z - 1f) / 8f;
            float rightX = (w / c.getZoomfactor()) + leftX + Gdx.graphics.getWidth() / 8 / c.getZoomfactor() / 2;
            leftX -= 10;
            rightX += 10;
            final float spawnX = MathUtils.randomFloat(leftX, rightX);

            int index = MathUtils.randomIndex(new Float[]{1.0f, 0.3f, 1.0f, 0.3f});

            // The third argument is spawnY's fraction of the padded range, 0 at the bottom and 1
            // at the top. For h 40 the range is -40 to 57.5, so spawnY 10.75 gives 50.75 / 97.5 ≈
            // 0.52.
            stars.add(new Star(new Vector2(spawnX, spawnY), z, (spawnY - paddedBottomY) / (paddedTopY - paddedBottomY), index));

            amount--;
        }

        while (amountComets > 0) {
            final int z = 5;

            float bottomY = Gdx.graphics.getHeight() / c.getZoomfactor() / 2f * (1f / z - 1f) / 8f;
            float topY = (h / c.getZoomfactor()) + bottomY + Gdx.graphics.getHeight() / 8 / c.getZoomfactor() / 2;
            // Comets get no 10-unit vertical padding, unlike the stars, but the horizontal range
            // below is still widened by 10.
            final float spawnY = MathUtils.randomFloat(bottomY, topY);

            float leftX = Gdx.graphics.getWidth() / c.getZoomfactor() / 2f * (1f / z - 1f) / 8f;
            float rightX = (w / c.getZoomfactor()) + leftX + Gdx.graphics.getWidth() / 8 / c.getZoomfactor() / 2;
            leftX -= 10;
            rightX += 10;
            final float spawnX = MathUtils.randomFloat(leftX, rightX);

            comets.add(new Comet(new Vector2(spawnX, spawnY), z));

            amountComets--;
        }

        for (int i = 0, s = stars.size(); i < s; i++) {
            stars.get(i).update(dTime);
        }
        for (int i = 0, s = comets.size(); i < s; i++) {
            comets.get(i).update(dTime);
        }
    }

    public void draw(final SpriteBatch sb, final Camera c) {
        for (int i = 0, s = stars.size(); i < s; i++) {
            stars.get(i).draw(sb, c);
        }
        for (int i = 0, s = comets.size(); i < s; i++) {
            comets.get(i).draw(sb, c);
        }
    }

}
