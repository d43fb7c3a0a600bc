/*
 * A static practice target with a shield on the side it faces, loaded from map data with a
 * position, facing and sid. Its boomerang-target callback decides each hit by the boomerang's
 * travel angle. A blow from behind counts against hitsLeft, and a blow from the front is bounced
 * off the shield's direction. hitsLeft is shared by the callback, isDead and aiming, so the dummy
 * stops being aimable and counts as dead together once the count runs out. The inner
 * representation draws the idle animation, chosen by prefix, and then the shield sprite on the
 * facing side.
 */
package entities.boss.dummyShield;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;
import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * A practice dummy holding a shield on the side it faces. Only a boomerang coming round from
 * behind hits it; the shield sends the others back.
 */
public class DummyShield extends MyEntity<DummyShield.DummyShieldData> {

    /**
     * Map data for the dummy; facingRight also picks the shield side and the travel direction that
     * counts as from behind.
     */
    public static class DummyShieldData extends MyEntityData {
        @Attribute
        public final boolean facingRight;

        public DummyShieldData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
            super(position, sid);
            this.facingRight = facingRight;
        }
    }

    /**
     * Remaining hits from behind; it starts at the constructor's hits and only the boomerang
     * callback lowers it.
     */
    private int hitsLeft;
    private final String animation;

    public DummyShield(DummyShieldData d) {
        this(d, 1, "dummy");
    }

    /**
     * @param hits boomerang hits from behind it takes
     * @param animation prefix of its idle animation
     */
    protected DummyShield(DummyShieldData d, int hits, String animation) {
        super(d, null);
        this.hitsLeft = hits;
        this.animation = animation;
        setRepresentation(new DummyShieldRepresentation());
        // The fixture collides with boomerangs and the hero, and the anonymous target below is
        // what boomerangs report their impacts to.
        Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 0, 0, FC.Enemy, new FC[] {FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
            @Override
            public boolean hit(Boomerang b, float impactAngle) {
                // Shield direction in radians: 0 when facing right, π when facing left, compared
                // against the boomerang's impact angle.
                float shieldDir = DummyShield.this.d.facingRight ? 0 : (float) Math.PI;
                // As for the auto mine: a boomerang flying the way the shield faces came from
                // behind.
                if (Math.abs(MathUtils.getSignedAngleDist(impactAngle, shieldDir)) < Math.PI / 2) {
                    // Example: facing right (shieldDir 0), a boomerang at impact angle 0.3 rad is
                    // 0.3 from 0, under π/2, so it counts. One at π is π away and gets deflected
                    // instead.
                    hitsLeft--;
                    if (hitsLeft == 0) {
                        SL.get(ParticleManager.class).add("spikerExplode1", DummyShield.this.d.position.x, DummyShield.this.d.position.y);
                    }
                    // A hit from behind returns false; true is returned only after a deflection
                    // off the shield.
                    return false;
                }
                // The deflection uses the shield's direction, so a frontal boomerang is sent back
                // the way the shield faces.
                b.deflect(shieldDir);
                return true;
            }

            @Override
            public Vector2 getPosition() {
                return DummyShield.this.d.position;
            }

            @Override
            public boolean isAimableAt(Vector2 position) {
                // Once no hits are left, boomerangs can no longer aim at this dummy.
                return hitsLeft > 0;
            }
        });
    }

    @Override
    protected Body createBody(Vector2 position) {
        // The body is static, so the dummy never moves.
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        // Dead as soon as the count reaches zero or less, with no delay for an animation.
        return hitsLeft <= 0;
    }

    private class DummyShieldRepresentation extends Representation {
        private final Animator animator = new Animator();
        private final TextureRegion shield = TextureLoader.loadPacked("entities", "dummyShield");

        public DummyShieldRepresentation() {
            visualArea = new StaticVisualArea(d.position, 3, 3);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // The animation is always the idle one for the prefix, e.g. "dummyIdle" or
            // "dumberIdle".
            animator.set(animation + "Idle");
            animator.update(dTime);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // The body is flipped when facing left, with an 8.6 offset on y.
            animator.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 8.6f), !d.facingRight);
            // The shield sits 6 to the right when facing right and 6 to the left otherwise,
            // mirrored to match.
            DrawUtils.draw(sb, shield, getPP(d.position.x, d.facingRight ? 6 : -6), getPP(d.position.y, 0), 0, !d.facingRight, false);
        }
    }
}
