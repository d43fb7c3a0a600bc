/*
 * Static teleport endpoint. It places a fixed body and keeps a contact handler registered for a
 * Hero touching its circle fixture. teleport() emits a particle burst. Its representation draws a
 * background texture plus six glowing particles. Each particle repeatedly starts on a ring around
 * the fixed center, eases inward and fades. Both the representation's update and drawFront must
 * run each frame for the animation to advance and show.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class TeleportDestination extends MyEntity<TeleportDestination.TeleportDestinationData> {
  private final FixtureFixtureContactHandler<Hero> isHitHeroCH;

  public TeleportDestination(TeleportDestinationData d) {
    super(d, null);
    setRepresentation(new TeleportDestinationRepresentation());
    Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);

    // removeMe always returns false, so the handler stays in the contact listener for the entity's
    // whole life; isDead likewise never reports death.
    isHitHeroCH = new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
      @Override
      public boolean removeMe() {
        return false;
      }
    };
    SL.get(Simulator.class).getContactListener().addHandler(isHitHeroCH);
  }

  @Override
  public void update(float dTime) {
    super.update(dTime);
  }

  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }

  @Override
  public boolean isDead() {
    return false;
  }

  /**
   * Moves nothing itself; it only emits the "teleportUse1" particle effect at this entity's
   * position.
   */
  public void teleport() {
    SL.get(ParticleManager.class).add("teleportUse1", d.position.x, d.position.y);
  }

  public static class TeleportDestinationData extends MyEntityData {
    public TeleportDestinationData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid) {
      super(position, sid);
    }
  }

  private class TeleportDestinationRepresentation extends MyEntity.Representation {
    /**
     * Copied once from d.position; the body is static, so the center never needs refreshing.
     */
    private final Vector2 center = new Vector2(d.position.x, d.position.y);
    private final Part[] parts = new Part[6];
    private final TextureRegion bg;
    private final TextureRegion tr;
    public TeleportDestinationRepresentation() {
      bg = TextureLoader.loadPacked("entities", "teleportBG");
      tr = TextureLoader.loadPacked("entities", "glowParticle1");
      visualArea = new StaticVisualArea(d.position, 2, 2);
      for (int i = 0; i< 6; i++) {
        parts[i] = new TeleportDestinationRepresentation.Part();
        parts[i].init();
      }
    }

    @Override
    public void draw(MySpriteBatch sb, Camera c) {
      super.draw(sb, c);
    }

    @Override
    public void drawFront(MySpriteBatch sb, Camera c) {
      super.drawFront(sb, c);
      DrawUtils.draw(sb, bg, getPP(center.x,0), getPP(center.y,0), 0);
      for (int i = 0; i< 6; i++)
        parts[i].draw(sb);
      // Restores the batch tint that each Part left as translucent cyan, so later draws are not
      // tinted.
      sb.setColor(Color.WHITE);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      for (int i = 0; i< 6; i++)
        parts[i].update(dTime);
    }

    private class Part {
      private final Vector2 startPosition = new Vector2();
      private float ttl = 0;

      private void init() {
        // Picks a random angle over the full circle and a radius between 0.4 and 0.7, placing the
        // particle on a ring around the center; the random starting ttl staggers the six particles
        // so they don't pulse in step.
        float dir = MathUtils.randomFloat(0, 6.2831855f);
        float dist = MathUtils.randomFloat(0.4f, 0.7f);
        startPosition.set(center.x+(float)Math.cos(dir)*dist,center.y+(float)Math.sin(dir)*dist);
        ttl = MathUtils.randomFloat(0, 1);
      }

      public void update(float dTime) {
        // ttl gains 2 per second of dTime, so a cycle lasts half a second; e.g. ttl 0.95 plus
        // dTime 0.05 gives 1.05, which wraps to 0.05 (keeping the overshoot) and draws a fresh
        // start point.
        ttl += 2f*dTime;
        if (ttl > 1) {
          ttl -= 1;
          float dir = MathUtils.randomFloat(0, 6.2831855f);
          float dist = MathUtils.randomFloat(0.4f, 0.7f);
          startPosition.set(center.x+(float)Math.cos(dir)*dist,center.y+(float)Math.sin(dir)*dist);
        }
      }

      public void draw(MySpriteBatch sb) {
        // The easing progress is 1 - ttl and the alpha is also 1 - ttl, so a particle is most
        // opaque early in its cycle; TeleportSource uses ttl in both places.
        float x = EasingUtils.inQuad(startPosition.x, center.x, 1 - ttl);
        float y = EasingUtils.inQuad(startPosition.y, center.y, 1 - ttl);
        sb.setColor(0,1,1,1 - ttl);
        DrawUtils.draw(sb, tr, getPP(x,0), getPP(y,0), 0);
      }
    }
  }
}
