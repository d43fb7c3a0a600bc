package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.MathUtils;
import utils.TextureLoader;

public class MovingStar {
    private final Vector2 position = new Vector2();
    private final float mapH;

    private final float vis;
    private final TextureRegion main;

    public MovingStar(final Vector2 position, final int index, final int mapH) {
        this.mapH = mapH;
        this.position.set(position);

        vis = MathUtils.randomFloat(0.2f, 0.8f);

        String tn = "star";
        // Indices 0 to 2 select star01 to star03. Any other index selects star04.
        if (index == 0) {
            tn += "01";
        } else if (index == 1) {
            tn += "02";
        } else if (index == 2) {
            tn += "03";
        } else {
            tn += "04";
        }
        main = TextureLoader.loadPacked("entities", tn);
    }

    public void draw(final SpriteBatch sb, final Camera camera, final float offsetY) {
        // Positions are in units of 8 pixels. The +4 and -4 around the modulo wrap stars over mapH
        // + 8 units, so they leave and re-enter just outside the map. A negative result is lifted
        // by one wrap period of mapH + 8 units.
        float x = position.x * 8, y = (((position.y - offsetY + 4) % (mapH + 8)) - 4) * 8;
        if (y < -32) {
            y += (mapH + 8) * 8;
        }

        // Each star gets its own fixed alpha. The colour is reset afterwards so later sprites are
        // not tinted.
        sb.setColor(1, 1, 1, vis);
        DrawUtils.draw(sb, main, x, y);
        sb.setColor(Color.WHITE);
    }

    public void update(final float dTime) {
    }

}
