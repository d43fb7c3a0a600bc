/*
 * Pushable box on a dynamic body. Unless its style is Steel, the hero's boomerang can knock it
 * around. A Wisp can pick it up by any of four corner grab points, each a circle fixture wrapped
 * in a SimpleActionTokenContactHandler. update ticks all four handlers, and the representation
 * reads their highlight state to draw a glow. While the box is grabbed, the main fixture's density
 * and the gravity scale drop; stopBeingGrabbed restores both.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class TransportBox extends MyEntity<TransportBox.TransportBoxData> implements Wisp.IGrabbable {
  private static final float MAIN_DENSITY = 3f;
  private static final float MAIN_GRAVITY = 2f;
  private final SimpleActionTokenContactHandler[] atch = new SimpleActionTokenContactHandler[4];
  private final Fixture main;

  public TransportBox(TransportBoxData d) {
    super(d, null);
    setRepresentation(new TransportBoxRep());

    // Steel boxes get no boomerang target fixture, so hit() never runs for them.
    if (d.style != TransportBoxData.Style.Steel) {
      Box2DUtils.createCircleFixture(body, 0.4f, new Vector2(0, 0), 0, 1, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
        @Override
        public Vector2 getPosition() {
          return d.position;
        }

        @Override
        public boolean hit(Boomerang b, float hitDir) {
          // Applies the boomerang's velocity as an impulse at the boomerang's position, which can
          // also spin the box; it returns false for every hit.
          Vector2 vel = b.getVelocity();
          body.applyLinearImpulse(vel, b.getPosition(), true);
          return false;
        }

        @Override
        public boolean isAimableAt(Vector2 fromPosition) {
          return true;
        }
      });
    }

    main = Box2DUtils.createPolygonFixture(body, 0.9f, 0.9f, new Vector2(), MAIN_DENSITY, 0.8f, FC.Neutral, new FC[]{FC.Solid, FC.Neutral, FC.Boomerang}, false, this);
    // Carries null user data, unlike the main and grab fixtures, which pass this entity.
    Box2DUtils.createCircleFixture(body, 0.5f, 0, 0, FC.Enemy, new FC[]{FC.Hero}, false, null);
    body.setAngularDamping(1.6f);
    body.setLinearDamping(1f);

    // one grab point per corner
    for (int i = 0; i < 4; i++) {
      // The index picks the corner: i=0 gives (-0.4,-0.4), 1 gives (-0.4,0.4), 2 gives (0.4,-0.4)
      // and 3 gives (0.4,0.4).
      final float fX = (i / 2) >= 1 ? 0.4f : -0.4f;
      final float fY = (i % 2) == 1 ? 0.4f : -0.4f;
      Fixture connector = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(fX, fY), 0, 0, FC.WispGrab, new FC[]{FC.Wisp}, true, this);
      // The token hands the actor this body and the corner offset, accepts any actor and never
      // forces a release.
      final Wisp.IGrabToken grabToken = new Wisp.IGrabToken() {
        @Override
        public Body getBody() {
          return body;
        }

        @Override
        public float getOffsetX() {
          return fX;
        }

        @Override
        public float getOffsetY() {
          return fY;
        }

        @Override
        public Wisp.IGrabbable getGrabbable() {
          return TransportBox.this;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
          return true;
        }

        @Override
        public boolean forceRelease() {
          return false;
        }
      };
      // The handlers are kept so update can tick them and draw can read their highlight state; the
      // array index follows the corner order above.
      atch[i] = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(connector, IActor.class, grabToken));
    }
  }

  @Override
  public void update(float dTime) {
    super.update(dTime);
    for (int i = 0; i < 4; i++)
      atch[i].update(dTime);
  }

  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, MAIN_GRAVITY, false);
  }

  @Override
  public boolean isDead() {
    return false;
  }

  @Override
  public void startBeingGrabbed() {
    // Box2D recomputes mass from fixture density only on resetMassData, so without that call the
    // lowered density would not take effect.
    main.setDensity(0.1f);
    body.setGravityScale(1f);
    body.resetMassData();
  }

  @Override
  public void stopBeingGrabbed() {
    // Restores the values set in the constructor and createBody; calling it without a prior
    // startBeingGrabbed just reapplies them.
    main.setDensity(MAIN_DENSITY);
    body.setGravityScale(MAIN_GRAVITY);
    body.resetMassData();
  }

  public static class TransportBoxData extends MyEntityData {
    @Attribute private Style style;

    public TransportBoxData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "style") Style style) {
      super(position, sid);
      this.style = style;
    }

    public enum Style {Plain, Wooden, Steel}
  }

  private class TransportBoxRep extends MyEntity.Representation {
    private final TextureRegion glow;
    private final TextureRegion trPlain;
    private final TextureRegion trWooden;
    private final TextureRegion trSteel;

    public TransportBoxRep() {
      glow = TextureLoader.loadPacked("entities", "transportBoxGlow");
      trPlain = TextureLoader.loadPacked("entities", "transportBox");
      trWooden = TextureLoader.loadPacked("entities", "transportBoxWood");
      trSteel = TextureLoader.loadPacked("entities", "transportBoxSteel");

      // The callback reads d.position on every call, so the visual area follows the box as it
      // moves.
      visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
        @Override
        public float getY() {
          return d.position.y;
        }

        @Override
        public float getX() {
          return d.position.x;
        }
      }, 1.2f, 1.2f);
    }

    @Override
    public void draw(MySpriteBatch sb, Camera c) {
      super.draw(sb, c);
      float px = getPP(d.position.x, 0);
      float py = getPP(d.position.y, -0.3f);
      // Glow alpha is the largest highlight percentage of the four grab points, e.g. 0.2, 0.7, 0
      // and 0 give 0.7; resetting to white afterwards keeps the tint off the box texture drawn
      // next.
      if (atch[0].isHighlighted() || atch[1].isHighlighted() || atch[2].isHighlighted() || atch[3].isHighlighted()) {
        sb.setColor(1, 1, 1, Math.max(atch[0].getHighlightPercentage(), Math.max(atch[1].getHighlightPercentage(),
                Math.max(atch[2].getHighlightPercentage(), atch[3].getHighlightPercentage()))));
        DrawUtils.draw(sb, glow, px, py, body.getAngle());
        sb.setColor(Color.WHITE);
      }

      switch (d.style) {
        case Plain:
          DrawUtils.draw(sb, trPlain, px, py, body.getAngle());
          break;
        case Wooden:
          DrawUtils.draw(sb, trWooden, px, py, body.getAngle());
          break;
        case Steel:
          DrawUtils.draw(sb, trSteel, px, py, body.getAngle());
          break;
      }
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
    }
  }
}
