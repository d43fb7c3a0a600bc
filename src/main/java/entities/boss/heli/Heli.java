/*
 * Runs a helicopter boss whose behaviour is driven by a state machine. Script events move it from
 * idle into either an arm-grabbing sequence or the active fight. In the fight a nested state
 * machine swings it between x 30 and 50 while a mine deployer drops mines, and two jet engines
 * lose health when a worm hurts them. Once both engines reach zero the fight passes through
 * preDying, dying and exploding, which sets the dead flag. Each update derives tilt from
 * horizontal velocity, feeds the engines an acceleration estimate and pins the body to its
 * starting height, while the representation reads this shared state to draw.
 */
package entities.boss.heli;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import darkness.Darkness;

import entities.MyEntity;
import entities.factories.EntityAssembler;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.DynamicSound;
import music.RepeatingDynamicSound;
import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.ParticleUtils;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

public class Heli extends MyEntity<Heli.HeliData> implements IAttractingEntity, IScriptable {

  /**
   * Carries only the position and sid for the base entity data; the Simple XML annotations bind
   * them when the data is read.
   */
  public static class HeliData extends MyEntity.MyEntityData {

    public HeliData(@Element(name = "position") Vector2 position,
       @Attribute(name = "sid") long sid ) {
      super(position, sid);
    }

  }

  /* true when dead */
  private boolean dead = false;

  /* state machine */
  private final StateMachine sm = new StateMachine();

  /* rotation */
  private float rotation = 0f;
  /**
   * Set each update to a third of the body tilt's sensitivity (velocity over 100 instead of over
   * 30), so the head leans less than the base.
   */
  private float rotationHead = 0f;

  /* mine deployer */
  private final MineDeployer md = new MineDeployer();

  /**
   * Cycles charging (0.3 s), then charged (0.55 s, mine held under the heli), then deploy
   * (release), then back to charging. It advances only while the heli is in the active state,
   * because md.update is called only from there.
   */
  private class MineDeployer {

    /**
     * Non-null only from entering charged until deploy releases it, so charged's onUpdate can
     * dereference it.
     */
    private IHeliMine inDeployment = null;
    private final StateMachine smMineDeployer = new StateMachine();
    /* alternates between auto mines and normal mines */
    private boolean autoMine = false;
    public MineDeployer() {
      smMineDeployer.addState("charging", new StateMachine.TimedState(0.3f, "charged"), true);
      smMineDeployer.addState("charged", new StateMachine.TimedState(0.55f, "deploy") {
        @Override public void onEnter(Object payload) {
          Vector2 position = new Vector2();
          // cos(rotationHead - π/2) equals sin(rotationHead), so the spawn point sits at the
          // heli's centre when level and shifts sideways as the head tilts.
          position.x = d.position.x + 1f * (float)Math.cos(rotationHead - Math.PI/2);
          position.y = d.position.y;
          if (autoMine) {
            inDeployment = (IHeliMine)
            SL.get(EntityAssembler.class).assemble(new HeliAutoMine.HeliAutoMineData(position, Heli.this));
          } else {
            inDeployment = (IHeliMine)
            SL.get(EntityAssembler.class).assemble(new HeliMine.HeliMineData(position, Heli.this));
          }
          // Flips after every spawn, so mines alternate; the first is a normal mine because
          // autoMine starts false.
          autoMine = !autoMine;
        }
        @Override public String onUpdate(float dTime) {
          // Re-pins the held mine every frame, leading it slightly by velocity. The drop below
          // centre grows with progress and is capped: at 50% it is min(1, 0.7) * 1.4 = 0.98 units,
          // and from about 71% of the 0.55 s on it holds at 1.4.
          float x = d.position.x + 1f * (float)Math.cos(rotationHead - Math.PI/2) +
                    (float)Math.cos(rotationHead)*body.getLinearVelocity().x * 0.02f;
          float y = d.position.y + (float)Math.sin(rotationHead - Math.PI/2) *
          (Math.min(1f, percentageFinished() * 1.4f) * 1.4f);
          inDeployment.fixTo(x, y, rotation);
          return null;
        }
      });
      smMineDeployer.addState("deploy", new StateMachine.BaseState(){
        @Override
        public void onEnter(Object payload) {
          // The mine inherits the heli's current velocity; clearing the reference lets the next
          // charged entry create a fresh one.
          inDeployment.release(body.getLinearVelocity());
          inDeployment = null;
          SoundManager.playSound("heli/mineDrop", 0.2f, d.position);
        }
        @Override
        public String update(float dTime) {
          // Deploy lasts a single update before charging starts again.
          return "charging";
        }
      });
    }

    public void update(float dTime) {
      smMineDeployer.update(dTime);
    }

  }

  /**
   * One engine per side, mounted ±4 units along the heli's x axis. Health starts at 2 and each
   * worm hit removes 0.2, clamped at 0, so ten hits empty it.
   */
  public class JetEngine {

    /** maximum health value */
    public static final float MAX_HEALTH = 2f;

    private float rotation = 0f;
    private final Vector2 offset = new Vector2();
    /**
     * Restarted on every hit; its progress feeds the flash amount in the engine's draw.
     */
    private final Timer hurtTimer = new Timer(0.2f);
    /**
     * Resets itself when it fires, so it loops while being updated.
     */
    private final Timer blinkTimer = new Timer(1.5f, true, new Timer.Delegate() {
      @Override public void fire(Timer t) {
        t.reset();
      }
    });

    private final Vector2 position = new Vector2();
    private float health = MAX_HEALTH;

    public float getHealth() {
      return health;
    }

    public Timer getHurtTimer() {
      return hurtTimer;
    }

    public float getRotation() {
      return rotation;
    }

    public Vector2 getPosition() {
      return position;
    }

    private final long lightID;

    public JetEngine(Body body, Vector2 offset) {
      this.offset.set(offset);
      hurtTimer.setToZero();
      // Sensor circle of radius 1.4 at the engine offset, reacting to FC.Worm; the IWormTarget
      // hook applies the damage, restarts hurtTimer and spawns an explosion at the worm.
      Box2DUtils.createCircleFixture(body, 1.4f, offset,
         0, 0, FC.Enemy, new FC[] {FC.Worm}, true /* sensor */,
         new IWormTarget() {
          @Override
          public void hurt(Worm worm) {
            hurtTimer.reset();
            health -= 0.2f;
            health = Math.max(0, health);
            SL.get(ParticleManager.class).
              add("bigExplosion1", worm.getPosition().x, worm.getPosition().y);
          }
      });
      // Light IDs are fixed by side: 123 for the right engine, 122 for the left.
      lightID = offset.x > 0 ? 123 : 122;
      SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Big, null, lightID);
    }

    public void update(float dTime, float parentRotation, float accX) {
      // Reduces to parent tilt minus 0.06 * accX; for example accX 5 gives parentRotation - 0.3.
      rotation = -Math.signum(accX)*Math.abs(0.06f * accX) + parentRotation;
      hurtTimer.update(dTime);
      if (health < 1f) {
        // Below 1 health the blink timer runs at double speed: 2 - health never exceeds 2 for
        // health in [0, 1), so the max picks 2.
        blinkTimer.update(dTime * Math.max(2f, (1f - health) / 1f + 1f));
      }
      // While damaged, each update on which the blink timer reports finished adds an explosion
      // within ±1 unit of the engine.
      if (health < 1f && blinkTimer.isFinished()) {
        SL.get(ParticleManager.class).
          add("bigExplosion1", getPosition().x + MathUtils.randomFloat(-1f, 1f),
          getPosition().y + MathUtils.randomFloat(-1f, 1f));
      }
      // Only offset.x is used, rotated by the parent tilt; with tilt 0 the engines sit 4 units to
      // either side of the centre.
      position.set(d.position.x + (float)Math.cos(parentRotation) * offset.x,
                   d.position.y + (float)Math.sin(parentRotation) * offset.x);
      SL.get(Darkness.class).positionLight(position.x, position.y, lightID);
    }

    /**
     * Called from Heli.destroy so the engine's light does not outlive the heli.
     */
    public void destroy() {
      SL.get(Darkness.class).removeLight(lightID);
    }

  }

  private class HeliRepresentation extends MyEntity.Representation {

    private final JetEngineRepresentation left;
    private final JetEngineRepresentation right;

    public HeliRepresentation() {
      visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
      @Override public float getY() { return d.position.y; }
      @Override public float getX() { return d.position.x; }
      }, 20f, 20f);
      // Relies on the Heli constructor building both engines before calling setRepresentation.
      left = new JetEngineRepresentation(leftEngine);
      right = new JetEngineRepresentation(rightEngine);
    }

    private class JetEngineRepresentation {

      private final TextureRegion base = new TextureRegion(
         TextureLoader.loadPacked("entities", "heliJetEngine"),
         0, 0, 21, 23);

      private final TextureRegion baseDamaged = new TextureRegion(
         TextureLoader.loadPacked("entities", "heliJetEngine"),
         0, 23, 21, 23);

      private final TextureRegion healthBar = TextureLoader.loadPacked("entities", "heliHealthBar");

      private final TextureRegion healthBarBG = TextureLoader.loadPacked("entities", "heliHealthBarBG");

      private final Animator exhaust = new Animator();

      private final JetEngine engine;

      private final ParticleEffect pe;

      public JetEngineRepresentation(JetEngine engine) {
        exhaust.set("heliJetEngineExhaust");
        this.engine = engine;
        // The exhaust effect is removed by the particle manager once dead becomes true.
        pe = SL.get(ParticleManager.class).add(
        "heliJetEngineExhaust1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
          @Override public boolean shouldRemove() { return dead; }
        });
      }

      public void draw(MySpriteBatch sb) {

        float centerX = engine.getPosition().x;
        float centerY = engine.getPosition().y;
        float px = getPP(centerX, 0);
        float py = getPP(centerY, 0);
        // Health as a fraction in [0, 1] that scales the bar.
        float hp = Math.max(0, engine.getHealth()/JetEngine.MAX_HEALTH);
        // Background bar is 18 wide, starting 9 back along the engine axis and 1 across it. The
        // foreground uses 18 * hp and starts 9 * hp back, so it shrinks toward the centre; hp 0.5
        // gives 9 wide starting 4.5 back.
        DrawUtils.drawStretched(sb,
           healthBarBG,
           px - 9 * (float)Math.cos(engine.getRotation()) - 1*(float)Math.cos(engine.getRotation()+Math.PI/2),
           py - 9 * (float)Math.sin(engine.getRotation()) - 1*(float)Math.sin(engine.getRotation()+Math.PI/2),
           18,3,
           (engine.getRotation()));

        DrawUtils.drawStretched(sb,
           healthBar,
           px - 9*hp * (float)Math.cos(engine.getRotation()) -
                1 * (float)Math.cos(engine.getRotation()+Math.PI/2),
           py - 9*hp * (float)Math.sin(engine.getRotation()) -
                1 * (float)Math.sin(engine.getRotation()+Math.PI/2),
           18*hp,3,
           (engine.getRotation()));

        // The engine sprite gets its own batch pass opened with beginWith, so the flash value
        // applies only to it. The batch is reopened with begin afterwards so the exhaust and later
        // drawing still find it open.
        sb.end();

        float blinkAmount = Math.min(engine.getHurtTimer().percentageFinished(), Math.min(1f, engine.blinkTimer.percentageFinished() * 2));

        sb.beginWith(1f - blinkAmount, 1f);

        // The damaged sprite shows once health drops below 1, that is after five hits.
        if (engine.getHealth() < 1f) {
          DrawUtils.draw(sb, baseDamaged, px, py, engine.getRotation());
        } else {
          DrawUtils.draw(sb, base, px, py, engine.getRotation());
        }

        sb.endWith();

        sb.begin();

        // Exhaust sits 18.5 below the engine along its own perpendicular; the particle emitter
        // sits at 10.5 and sprays within ±0.1 rad of straight down relative to the engine.
        float x = px - 18.5f*(float)Math.cos(engine.getRotation() + Math.PI/2);
        float y = py - 18.5f*(float)Math.sin(engine.getRotation() + Math.PI/2);
        exhaust.draw(sb, exhaust.getWidth() / 2f + x, exhaust.getHeight() / 2f + y, engine.getRotation());

        ParticleUtils.setRotation(pe, engine.getRotation() - (float)Math.PI/2 - 0.1f,
                engine.getRotation() - (float)Math.PI/2 + 0.1f);

        x = px - 10.5f*(float)Math.cos(engine.getRotation() + Math.PI/2);
        y = py - 10.5f*(float)Math.sin(engine.getRotation() + Math.PI/2);
        pe.setPosition(x, y);

      }

      public void update(float dTime) {
        exhaust.update(dTime);
      }

    }

    private final TextureRegion grabberOpen =
        new TextureRegion(TextureLoader.loadPacked("entities", "heliGrabber"),
        0, 0, 7, 7);
    private final TextureRegion grabberClosed =
        new TextureRegion(TextureLoader.loadPacked("entities", "heliGrabber"),
        0, 7, 7, 7);
    private final TextureRegion grabberLine =
        TextureLoader.loadPacked("entities", "heliGrabberLine");
    private final TextureRegion base = TextureLoader.loadPacked("entities", "heliBase");
    private final TextureRegion head = TextureLoader.loadPacked("entities", "heliHead");

    @Override
    public void draw(MySpriteBatch sb, Camera c) {
      super.draw(sb, c);
      /* grabber */
      if (sm.isActive("armGrabbing", "movingUpArm", "movingDownArm")) {
        if (sm.isActive("movingDownArm")) {
          DrawUtils.draw(sb, grabberOpen,
             getPP(d.position.x, 0) - grabberOpen.getRegionWidth() / 2,
             getPP(armY, 0));
        } else {
          DrawUtils.draw(sb, grabberClosed,
             getPP(d.position.x, 0) - grabberClosed.getRegionWidth() / 2,
             getPP(armY, 0));
        }
        // Line length is world distance * 8 - 3; a 2-unit gap gives 13.
        float lw = Math.abs(d.position.y - armY) * 8f - 3f;
        DrawUtils.drawStretched(sb, grabberLine,
           getPP(d.position.x, 0),
           getPP(armY, 5f),
           grabberLine.getRegionWidth(),
           lw);
      }
      /* base */
      DrawUtils.draw(sb, base, getPP(d.position.x, 0), getPP(d.position.y, 0), rotation);
      /* head */
      float x = getPP(d.position.x, 0) + (float)Math.cos(rotation+Math.PI/2) * 3f;
      float y = getPP(d.position.y, 0) + (float)Math.sin(rotation+Math.PI/2) * 3f;

      DrawUtils.draw(sb, head,
         x, y, rotationHead);

      /* engines */
      left.draw(sb);
      right.draw(sb);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      left.update(dTime);
      right.update(dTime);
    }

  }

  /** Represents one of the engines */
  private final JetEngine leftEngine;
  private final JetEngine rightEngine;

  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(
            position, BodyDef.BodyType.DynamicBody, 0, true);
  }

  /**
   * Holds up to 200 recent velocity samples, one per update; newest minus oldest gives accX, the
   * velocity change across that window.
   */
  private LinkedList<Float> lastVelX = new LinkedList<Float>();

  /**
   * Running time that drives the vertical bob.
   */
  private float acc = 0f;

  public Heli(final HeliData d) {
    super(d, null);
    // Update forces the body's y back to this height plus the bob every frame.
    initialY = d.position.y;
    /* engines */
    leftEngine = new JetEngine(body, new Vector2(-4f, 0));
    rightEngine = new JetEngine(body, new Vector2(+4f, 0));
    setRepresentation(new HeliRepresentation());
    // 9 by 5 sensor polygon with an empty collision list, registered with the heli itself.
    Box2DUtils.createPolygonFixture(body, 9f, 5f, new Vector2(), 1f, 0f,
        FC.Enemy, new FC[] {
        }, true, Heli.this);
    // Idle is the resting state; nothing leaves it except script events in actOn.
    sm.addState("idle", new StateMachine.BaseState(), true);
    sm.addState("movingDownArm", new StateMachine.BaseState(){
      @Override public void onEnter(Object payload) {
        // The arm starts at the heli's height, falls 10 units/s until below y 30, grabs for 1 s,
        // then rises 3 units/s back to the heli's y and returns to idle. From y 40: about 1 s
        // down, 1 s held and 3.3 s up.
        armY = d.position.y;
      }

      @Override public String update(float dTime) {
        armY -= 10f * dTime;
        return (armY < 30f ? "armGrabbing" : null);
      }
    });
    sm.addState("armGrabbing", new StateMachine.TimedState(1f, "movingUpArm"){});

    sm.addState("movingUpArm", new StateMachine.BaseState() {
      @Override public void onEnter(Object payload) {
      }
      @Override public String update(float dTime) {
        armY += 3f * dTime;
        return (armY >= d.position.y ? "idle" : null);
      }
    });
    
    // A sub-machine pushes with force 290 toward one edge and switches direction once past x 30 or
    // x 50, with damping 0.4 softening the swing.
    sm.addState("active", new StateMachine.BaseState() {
      private final StateMachine subSM = new StateMachine();
      @Override public void onEnter(Object payload) {
        subSM.addState("movingLeft", new StateMachine.BaseState() {
          @Override public String update(float dTime) {
            if (getPosition().x < LEFT_EDGE) return "movingRight";      
            body.applyForceToCenter(-MOVING_FORCE_X, 0f, true);
            return null;
          }
        });
        subSM.addState("movingRight", new StateMachine.BaseState() {
          @Override public String update(float dTime) {
            if (getPosition().x > RIGHT_EDGE) return "movingLeft";      
            body.applyForceToCenter(MOVING_FORCE_X, 0f, true);
            return null;
          }
        });
        subSM.setState("movingRight");
        body.setLinearDamping(0.4f);
      }

      @Override public String update(float dTime) {
        subSM.update(dTime);
        md.update(dTime);
        // Uses the same both-engines-empty test as isDying.
        if (leftEngine.health <= 0f && rightEngine.health <= 0f) {
          return "preDying";
        }
        return null;
      }
    });

    sm.addState("preDying", new StateMachine.BaseState() {
      @Override public void onEnter(Object payload) {
        // Heavy damping brakes the heli until |vx| < 0.3, then dying begins.
        body.setLinearDamping(10f);
      }
      @Override public String update(float dTime) {
        if (Math.abs(body.getLinearVelocity().x) < 0.3f) return "dying";
        return null;
      }      
    });

    // Lasts 10 s, then exploding; onUpdate returns null, so only the timer ends it.
    sm.addState("dying", new StateMachine.TimedState(10f, "exploding") {
      @Override public void onEnter(Object payload) {
        SL.get(ScriptManager.class).setScript("wonHeliFight");
        SoundManager.playOmnipresentSound("heli/exploding1", 1f, false);
      }

      @Override public String onUpdate(float dTime) {
        return null;
      }

    });

    sm.addState("exploding", new StateMachine.BaseState() {
      @Override public void onEnter(Object payload) {
        dead = true;
      }
    });
    
    // The engine loop follows the heli's position, never pauses and stops once the entity is
    // destroyed.
    SoundManager.playDynamicSound(
       new RepeatingDynamicSound("heli/engine", 0.9f,
       new DynamicSound.IPositionCallback() {
         @Override
         public Vector2 getPosition() {
           return d.position;
         }
       },new RepeatingDynamicSound.IPauseCallback(){

        @Override
        public boolean isPaused() {
          return false;
        }
         
       }, new RepeatingDynamicSound.IStopCallback(){

        @Override
        public boolean shouldStop() { return isDestroyed(); }
         
       }));

  }

  private static final float LEFT_EDGE = 30f;
  private static final float RIGHT_EDGE = 50f;
  private static final float MOVING_FORCE_X = 290f;

  private final float initialY;

  @Override
  public void update(float dTime) {
    super.update(dTime);
    sm.update(dTime);
    float velX = body.getLinearVelocity().x;
    // For example velX 6 gives rotation -0.2 and rotationHead -0.06.
    rotation = -Math.signum(velX) *
    Math.abs(velX / 30f);
    rotationHead = -Math.signum(velX) *
      Math.abs(velX / 100f);
    lastVelX.add(velX);
    float accX = lastVelX.get(lastVelX.size()-1) - lastVelX.get(0);
    leftEngine.update(dTime, rotation, accX);
    rightEngine.update(dTime, rotation, accX);
    // Trimmed after the add, so the list is back to at most 200 once this update ends.
    if (lastVelX.size() > 200) {
      lastVelX.remove();
    }
    acc += dTime;
    // Bob of amplitude 0.05 at 5 rad/s, a period of about 1.26 s.
    float oy = (float)Math.cos(acc * 5f) * 0.05f;
    // Overrides y and rotation from physics every frame while keeping x.
    body.setTransform(d.position.x, initialY + oy, rotation);
  }

  @Override
  public void destroy(boolean silent) {
    super.destroy(silent);
    leftEngine.destroy();
    rightEngine.destroy();
  }

  private float armY = 0f;

  @Override
  public boolean isDead() {
    return dead;
  }

  @Override
  public List<IAttractor> getAttractors() {
    // A single attractor, active until dying starts or dead is set, with near 5 and far 20.
    return new ArrayList<IAttractor>() {
      private static final long serialVersionUID = 1L;
      {
        add(new IAttractor() {
          @Override
          public boolean isActive() {
            return !dead && !sm.isActive("dying");
          }
          @Override public Vector2 getPosition() { return d.position; }

          @Override public float getNear() {
            return 5f;
          }

          @Override public float getFar() {
            return 20f;
          }
        });
      }
    };
  }

  @Override
  public int getZ() {
    return 10;
  }

  @Override
  public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
    // Only the EventSO values activateHeli and moveHeliArm change state; anything else is ignored,
    // and returning null never pauses the script.
    if (so instanceof EventSO) {
      EventSO eso = (EventSO)so;
      if (eso.value.equals("activateHeli")) {
        sm.setState("active");
      } else if (eso.value.equals("moveHeliArm")) {
        sm.setState("movingDownArm");
      }
    }
    return null;
  }

  /**
   * Becomes true as soon as both engines reach 0, before the preDying and dying states finish.
   */
  public boolean isDying() {
    return leftEngine.health <= 0f && rightEngine.health <= 0f;
  }

}
