/*
 * Static decoration. It registers a small light with the Darkness service at construction and
 * starts a "torch1" particle effect when its representation is built. Both are added once, and
 * nothing in this class removes them. It has no fixtures and draws a single texture.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import darkness.Darkness;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Torch extends MyEntity<Torch.TorchData> {

  public Torch(TorchData d) {
    super(d, null);
    setRepresentation(new TorchRepresentation());
    SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Small, "lightTorch", d.sid);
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

  public static class TorchData extends MyEntityData {
    public TorchData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
      super(position, sid);
    }
  }

  private class TorchRepresentation extends MyEntity.Representation {
    private final TextureRegion tr;

    public TorchRepresentation() {
      tr = TextureLoader.loadPacked("entities", "torch");
      visualArea = new StaticVisualArea(d.position, 1, 1);
      // Added in the representation constructor, so the effect starts once per representation
      // rather than every frame.
      SL.get(ParticleManager.class).add("torch1", d.position.x, d.position.y);
    }

    @Override
    public void draw(MySpriteBatch sb, Camera c) {
      super.draw(sb, c);
      // Converts the position with a factor of 8 and fixed offsets rather than through getPP as
      // the other entities do.
      DrawUtils.draw(sb, tr, d.position.x * 8f - 0.5f, d.position.y * 8f - 4);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
    }

  }
}
