/*
 * Teleport entry point built like TeleportDestination: a static body, a permanent contact handler
 * watching for a Hero on a small circle fixture, and a particle burst from teleport(). Its saved
 * data names the destination by that destination's data object. incrementalLink turns that into
 * the live TeleportDestination that getDestination returns. The representation animates fifteen
 * particles on a wider ring, with easing progress and alpha running the opposite way to the
 * destination's.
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

import java.util.HashMap;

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

public class TeleportSource extends MyEntity<TeleportSource.TeleportSourceData> {
  private final FixtureFixtureContactHandler<Hero> isHitHeroCH;

  public TeleportSource(TeleportSourceData d) {
    super(d, null);
    setRepresentation(new TeleportSource.TeleportSourceRepresentation());
    Fixture main = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);

    // Never asks to be removed, so the Hero contact tracking stays registered as long as the
    // listener runs.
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

  public void teleport() {
    SL.get(ParticleManager.class).add("teleportUse1", d.position.x, d.position.y);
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
   * Null until incrementalLink has run, and also null if the destination data had no entry in the
   * link map.
   */
  public TeleportDestination getDestination() {
    return d.destination;
  }

  public static class TeleportSourceData extends MyEntityData {
    private TeleportDestination destination;
    /**
     * Serialized reference to the destination; it is the key into the link map, so it must equal
     * the data object stored for the destination entity.
     */
    @Element private final TeleportDestination.TeleportDestinationData destinationData;
    public TeleportSourceData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid,
                              @Element(name="destinationData") TeleportDestination.TeleportDestinationData destinationData) {
      super(position, sid);
      this.destinationData = destinationData;
    }

    @Override
    public void incrementalLink(HashMap<MyEntityData, MyEntity<?>> linkData) {
      // Looks the destination up by its data; the cast throws ClassCastException if that data maps
      // to an entity that is not a TeleportDestination.
      destination = (TeleportDestination) linkData.get(destinationData);
    }

    @Override
    public int getPersistencePriority() {
      return -1;
    }
  }

  private class TeleportSourceRepresentation extends MyEntity.Representation {
    private final Vector2 center = new Vector2(d.position.x, d.position.y);
    private final TextureRegion tr;
    private final TextureRegion bg;
    private final Part[] parts = new Part[15];

    public TeleportSourceRepresentation() {
      tr = TextureLoader.loadPacked("entities", "glowParticle1");
      bg = TextureLoader.loadPacked("entities", "teleportBG");
      visualArea = new StaticVisualArea(d.position, 2, 2);
      for (int i = 0; i< 15; i++) {
        parts[i] = new Part();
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
      // Passes minus half the background region's width and height as getPP offsets, where
      // TeleportDestination passes 0.
      DrawUtils.draw(sb, bg, getPP(center.x, -bg.getRegionWidth()/2f), getPP(center.y, -bg.getRegionHeight()/2f));
      for (int i = 0; i< 15; i++)
        parts[i].draw(sb);
      sb.setColor(Color.WHITE);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      for (int i = 0; i< 15; i++)
        parts[i].update(dTime);
    }

    private class Part {
      private final Vector2 startPosition = new Vector2();
      private float ttl = 0;

      private void init() {
        float dir = MathUtils.randomFloat(0, 6.2831855f);
        // Radius 0.8 to 1.5, a wider ring than the destination's 0.4 to 0.7.
        float dist = MathUtils.randomFloat(0.8f, 1.5f);
        startPosition.set(center.x+(float)Math.cos(dir)*dist,center.y+(float)Math.sin(dir)*dist);
        ttl = MathUtils.randomFloat(0, 1);
      }

      public void update(float dTime) {
        // Same half-second cycle as in TeleportDestination: ttl 0.98 with dTime 0.02 becomes 1.02,
        // wraps to 0.02 and picks a new start point.
        ttl += 2f*dTime;
        if (ttl > 1) {
          ttl -= 1;
          float dir = MathUtils.randomFloat(0, 6.2831855f);
          float dist = MathUtils.randomFloat(0.8f, 1.5f);
          startPosition.set(center.x+(float)Math.cos(dir)*dist,center.y+(float)Math.sin(dir)*dist);
        }
      }

      public void draw(MySpriteBatch sb) {
        // Uses ttl directly as easing progress and as alpha, so a particle fades in over its
        // cycle; it also passes ttl*10 where TeleportDestination passes 0, a value that grows from
        // 0 to 10 each cycle.
        float x = EasingUtils.inQuad(startPosition.x, center.x, ttl);
        float y = EasingUtils.inQuad(startPosition.y, center.y, ttl);
        sb.setColor(0,1,1,ttl);
        DrawUtils.draw(sb, tr, getPP(x,0), getPP(y,0), ttl*10f);
      }
    }
  }
}
