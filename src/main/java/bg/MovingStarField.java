/*
 * Holds MovingStar sprites and Comets, with the stars scrolled vertically by a shared offset. The
 * counts are fixed at construction, but the objects are created on the first update, which needs
 * the camera to size the comet spawn area; a draw before that draws nothing. Each update advances
 * every star and comet and adds speed * dTime to offsetY, which each star reads when drawn to
 * scroll and wrap.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import utils.MathUtils;

public class MovingStarField {
    private final List<MovingStar> stars = new ArrayList<>();
    private final List<Comet> comets = new ArrayList<>();
    private float offsetY = 0;

    private final int w, h;
    private int amount;
    private int amountComets;
    private final float speed;

    public MovingStarField(final int w, final int h, final float speed) {
        this.w = w;
        this.h = h;

        // A 60 by 40 field gives 2400 / 30 = 80 stars and 2400 / 1000 = 2 comets; areas under 1000
        // give no comets.
        amount = (w * h) / 30;
        amountComets = (w * h) / 1000;

        this.speed = speed;
    }

    public void update(final float dTime, final Camera c) {
        while (amount > 0) {
            // Stars spawn up to 10 units beyond each edge of the field.
            final float spawnY = MathUtils.randomFloat(-10, h + 10);
            final float spawnX = MathUtils.randomFloat(-10, w + 10);
            // MovingStar maps index 0, 1 and 2 to star01 to star03 and any other value to star04.
            int index = MathUtils.randomIndex(new Float[]{1.0f, 0.3f, 1.0f, 0.3f});

            stars.add(new MovingStar(new Vector2(spawnX, spawnY), index, h));

            amount--;
        }

        while (amountComets > 0) {
            final int z = 5;

            // At depth 5 with a 600-pixel screen at zoom 1, bottomY = 300 * (0.2 - 1) / 8 = -30.
            // The integer 600 / 8 gives 75, halved to 37.5, so topY = h + 7.5.
            float bottomY = Gdx.graphics.getHeight() / c.getZoomfactor() / 2f * (1f / z - 1f) / 8f;
            float topY = (h / c.getZoomfactor()) + bottomY + Gdx.graphics.getHeight() / 8 / c.getZoomfactor() / 2;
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

        // offsetY grows without bound, but MovingStar's modulo keeps each drawn position within
        // one wrap period.
        offsetY += speed * dTime;
    }

    public void draw(final SpriteBatch sb, final Camera c) {
        for (int i = 0, s = stars.size(); i < s; i++) {
            stars.get(i).draw(sb, c, offsetY);
        }
        for (int i = 0, s = comets.size(); i < s; i++) {
            comets.get(i).draw(sb, c);
        }
    }

}
