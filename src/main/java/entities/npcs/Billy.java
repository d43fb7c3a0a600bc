/*
 * Draws a talkable NPC as an idle animation with a blinking-eye overlay, plus a glow sprite that
 * fades in beneath it while highlighted. The data class forwards its XML-mapped position, facing,
 * script and sid unchanged to NPCData. The constructor installs the representation, which draws
 * the glow, then the body, then the eyes each frame.
 */
package entities.npcs;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.EyeBlink;
import entities.advancedWalker.AdvancedWalker;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Animator;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Billy extends NPC<Billy.BillyData> {
    @Override
    public float getTalkPositionX(float heroX) {
        // Ignores the hero's x: the talk spot is always 2 units left of Billy, so Billy at x = 10
        // puts it at 8.
        return d.position.x - 2f;
    }

    public static class BillyData extends NPCData {
        public BillyData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "script") String script, @Attribute(name = "sid") long sid) {
            super(position, facingRight, script, sid);
        }
    }


    public Billy(BillyData data) {
        super(data,
            new Vector2(0.78f, 1.49f),
            -0.69f,
            9.8f
        );
        setRepresentation(new BillyRepresentation());
    }


    private class BillyRepresentation extends AdvancedWalker<BillyData>.AdvancedWalkerRepresentation {
        private final EyeBlink eb = new EyeBlink(
                3,
                TextureLoader.loadPacked("entities", "eyeBlinkDefault")
        );

        private final Animator animator = new Animator();
        private final TextureRegion glow;


        public BillyRepresentation() {
            super();
            glow = TextureLoader.loadPacked("entities", "billyGlow");
            super.visualArea = new StaticVisualArea(d.position, 0.98f, 1.8f);
        }


        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // The glow's alpha follows the highlight percentage, so it fades rather than pops; the
            // colour is reset to white afterwards so the body and eyes drawn next are not tinted.
            if (atch.isHighlighted()) {
                sb.setColor(1f, 1f, 1f, atch.getHighlightPercentage());
                DrawUtils.draw(
                        sb,
                        glow,
                        getPP(d.position.x, -16),
                        getPP(d.position.y, -16.3f),
                        !d.facingRight
                );
                sb.setColor(Color.WHITE);
            }

            float px = getPP(d.position.x, 0);
            float py = getPP(d.position.y, 10f);

            animator.draw(
                sb,
                px,
                py,
                !d.facingRight
            );

            // The eyes sit 9 below the body anchor and move one step further left when mirrored
            // (px - 2 facing left, px - 1 facing right) so they stay on the face.
            eb.draw(
                sb,
                px - ((!d.facingRight) ? 2 : 1),
                py - 9f
            );
        }


        @Override
        public void update(float dTime) {
            super.update(dTime);

            // Set before update so the idle clip is the one advanced by this frame's time.
            animator.set("billyIdle");
            animator.update(dTime);
            eb.update(dTime);
        }
    }
}
