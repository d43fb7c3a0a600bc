/*
 * A changer entity that turns the hero into a worm emerging from a hole facing one of eight
 * directions. The data holds that direction and an optional inSky flag, which picks the draw pass
 * the hole uses. A radius-1 circle fixture with this entity as its last argument is added to the
 * body. changeTo goes through performChange, which runs the inherited change, spawns and controls
 * a worm just past the hole's mouth, and scatters dive particles across the opening.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import control.Control;

import entities.factories.WormFactory;
import entities.hero.Hero;
import entities.worm.Worm;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Direction8;
import utils.Direction8Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class WormHole extends Changer<WormHole.WormHoleData> implements IScriptable {
    public static class WormHoleData extends ChangerData {
        @Attribute
        private final Direction8 dir;
        @Attribute(required = false)
        private final Boolean inSky;

        public WormHoleData(@Element(name = "position") Vector2 position, @Attribute(name = "dir") Direction8 dir,
                            @Attribute(name = "sid") long sid,
                            @Attribute(name = "script", required = false) String script,
                            @Attribute(name = "inSky", required = false) Boolean inSky) {
            // Fixes the fourth ChangerData value at 4.5 for every hole.
            super(position, sid, script, 4.5f);
            this.dir = dir;
            // A missing attribute becomes false, so the draw passes can read d.inSky without a
            // null check.
            this.inSky = inSky == null ? false : inSky;
        }
    }

    private class WormHoleRepresentation extends Representation {
        private final TextureRegion tr = TextureLoader.loadPacked("entities", "wormHole");

        private final TextureRegion glow = TextureLoader.loadPacked("entities", "wormHoleGlow");

        public WormHoleRepresentation() {
            visualArea = new StaticVisualArea(d.position, 5, 5);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // Sky holes draw in the front pass and ground holes in the normal pass, so only one of
            // the two passes ever draws the sprite.
            if (d.inSky)
                draw(sb);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            if (!d.inSky)
                draw(sb);
        }

        private void draw(MySpriteBatch sb) {
            // Both axes use a -50 offset through getPP, and the glow is drawn at the same spot as
            // the base.
            final float px = getPP(d.position.x, -50);
            final float py = getPP(d.position.y, -50);

            DrawUtils.draw(sb, tr, px, py);
            if (atch.isHighlighted()) {
                // Glow alpha follows the inherited handler's highlight percentage; the colour is
                // reset to white afterwards so later draws are not tinted.
                sb.setColor(1, 1, 1, atch.getHighlightPercentage());
                DrawUtils.draw(sb, glow, px, py);
                sb.setColor(Color.WHITE);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    private class ChangeToWormToken implements IChangeToken {
        private final Vector2 position = new Vector2();
        private final WormFactory wf;
        private final Hero h;

        public ChangeToWormToken(Hero h, WormFactory wf, Vector2 position) {
            this.wf = wf;
            this.h = h;
            this.position.set(position);
        }

        @Override
        public void change() {
            float rot = Direction8Utils.getRotationFromDirection(d.dir);
            Vector2 spawnPosition = new Vector2(position);
            float spawnOffset = 0f;
            // With spawnOffset at zero this add leaves spawnPosition equal to the position given
            // to the token.
            spawnPosition.add((float) Math.cos(rot) * spawnOffset, (float) Math.sin(rot) * spawnOffset);
            // The worm starts with the hole's rotation and is then given control.
            Worm w = wf.create(h, true, new Worm.WormData(spawnPosition, rot));
            SL.get(Control.class).setControl(w);
        }
    }

    private final WormFactory wf;
    private final WormHoleData d;

    public WormHole(WormHoleData d, WormFactory wf) {
        super(d);
        this.d = d;
        setRepresentation(new WormHoleRepresentation());
        // Radius 1, centred on the body, with FC.Neutral and FC.Worm as filter arguments.
        Box2DUtils.createCircleFixture(body, 1f, 0, 0, FC.Neutral, new FC[]{FC.Worm},
                true, this);
        this.wf = wf;
    }

    private Timer changeTimer;

    @Override
    public void update(float dTime) {
        super.update(dTime);
        if (changeTimer != null) {
            changeTimer.update(dTime);
            if (changeTimer.isFinished()) {
                changeTimer = null;
            }
        }
    }

    @Override
    public int getZ() {
        return 1;
    }

    @Override
    public void changeTo(Hero h, Soul soul) {
        performChange(h, soul);
    }

    public void performChange(Hero h, Soul soul) {
        super.changeTo(h, soul);
        float rot = Direction8Utils.getRotationFromDirection(this.d.dir);
        // Places the worm 0.25 along the facing and 1 higher, e.g. a hole at (0, 0) with rotation
        // 0 gives (0.25, 1).
        IChangeToken ct = new ChangeToWormToken(h, wf, new Vector2(d.position.x + (float) Math.cos(rot) * 0.25f, d.position.y + (float) Math.sin(rot) * 0.25f + 1));
        ct.change();

        // p1 and p2 are 1.1 out along the facing, then 1 to either side at right angles. For
        // rotation 0 at (0, 0), the centre (1.1, 0) gives p1 = (1.1, 1) and p2 = (1.1, -1).
        Vector2 p1 = new Vector2(d.position.x + (float) Math.cos(rot) * 1.1f, d.position.y + (float) Math.sin(rot) * 1.1f);
        Vector2 p2 = new Vector2(p1);
        p1.x += (float) Math.cos(1.5707964f + rot) * 1f;
        p1.y += (float) Math.sin(1.5707964f + rot) * 1f;
        p2.x += (float) Math.cos(rot - 1.5707964f) * 1f;
        p2.y += (float) Math.sin(rot - 1.5707964f) * 1f;
        // Twenty particles, each at a random interpolation ratio between p1 and p2, so they spread
        // along that 2-unit segment.
        for (int i = 0; i < 20; i++) {
            float ratio = MathUtils.randomFloat();
            Vector2 p = new Vector2(p1.x * ratio + p2.x * (1 - ratio), p1.y * ratio + p2.y * (1 - ratio));
            SL.get(ParticleManager.class).add("wormDive1", p.x, p.y);
        }
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        // Returns no pause hook, so script objects sent here never hold up a script.
        return null;
    }

    @Override
    public float getZoomMultiplicator() {
        // Fixes the zoom multiplicator at 0.66 for holes, against 1 for wisp nests.
        return 0.66f;
    }
}
