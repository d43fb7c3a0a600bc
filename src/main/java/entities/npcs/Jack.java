/*
 * Draws a talkable NPC as a single idle animation, plus a glow sprite that fades in beneath it
 * while highlighted. For talking, the hero is placed at a fixed spot left of Jack and always faces
 * right. The data class forwards its XML-mapped fields unchanged, and the constructor passes an
 * extra false flag to NPC before installing the representation.
 */
package entities.npcs;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.advancedWalker.AdvancedWalker;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Animator;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Jack extends NPC<Jack.JackData> {
    @Override
    public float getTalkPositionX(float heroX) {
        // The talk spot is always 2 units left of Jack, so Jack at x = 4 puts it at 2, whatever
        // the hero's x.
        return d.position.x - 2f;
    }

    @Override
    public boolean getTalkFacingRight() {
        // Always true, which matches the talk spot lying to Jack's left.
        return true;
    }

    public static class JackData extends NPCData {
        public JackData(@Element(name="position") Vector2 position, @Attribute(name="facingRight") boolean facingRight, @Attribute(name="script") String script, @Attribute(name="sid") long sid) {
            super(position, facingRight, script, sid);
        }
    }


    public Jack(JackData data) {
        super(data,
            new Vector2(0.88f, 1.09f),
            -0.09f,
            7.6f,
            false
        );
        super.setRepresentation(new MyRepresentation());
    }


    private class MyRepresentation extends AdvancedWalker<JackData>.AdvancedWalkerRepresentation {
        private final Animator animator = new Animator();
        private final TextureRegion glow;


        public MyRepresentation() {
            super();
            glow = TextureLoader.loadPacked("entities", "jackGlow");
            super.visualArea = new StaticVisualArea(d.position, 0.98f, 1.8f);
        }


        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            if (atch.isHighlighted()) {
                // The glow's alpha follows the highlight percentage; the colour is reset to white
                // afterwards so the body drawn next is not tinted.
                sb.setColor(1f, 1f, 1f, atch.getHighlightPercentage());
                DrawUtils.draw(
                        sb,
                        glow,
                        getPP(d.position.x, -15),
                        getPP(d.position.y, -14.3f),
                        !d.facingRight
                );
                sb.setColor(Color.WHITE);
            }

            float px = getPP(d.position.x, 0);
            // The body is anchored 7.6 up from the position, and the sprite is mirrored when
            // facing left.
            float py = getPP(d.position.y, 7.6f);

            animator.draw(
                sb,
                px,
                py,
                !d.facingRight
            );
        }


        @Override
        public void update(float dTime) {
            super.update(dTime);

            // Set before update so the idle clip is the one advanced by this frame's time.
            animator.set("jackIdle");
            animator.update(dTime);
        }
    }
}
