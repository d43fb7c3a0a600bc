/*
 * A plain spawn point with no visuals. The hero appears instantly at the exact XML position,
 * always facing right. Spawning here sets a flag through the SpawnInfo callback, and the next
 * update hands the optional script to ScriptManager once.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public class DefaultSpawnpoint extends MyEntity<DefaultSpawnpoint.DefaultSpawnpointData> implements ISpawnpoint {

    /**
     * The script attribute is optional; a missing one becomes an empty string, which update treats
     * as no script.
     */
    public static class DefaultSpawnpointData extends MyEntityData {
        @Attribute(required = false)
        private String script;

        public DefaultSpawnpointData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "script", required = false) String script) {
            super(position, sid);
            this.script = script == null ? "" : script;
        }
    }

    private boolean activateScript = false;
    private final Vector2 spawnPosition = new Vector2();

    public DefaultSpawnpoint(DefaultSpawnpointData d) {
        super(d, null);

        spawnPosition.set(d.position);

        // A 1 by 1 fixture in the FC.Hero category with an empty filter array, owned by this
        // entity.
        Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Hero, new FC[]{}, true, this);

    }

    @Override
    public void update(float dTime) {
        // The flag is cleared even when there is no script, so a spawn triggers at most one
        // setScript call.
        if (activateScript) {
            if (!d.script.isEmpty()) SL.get(ScriptManager.class).setScript(d.script);
            activateScript = false;
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public SpawnInfo getSpawnInfo() {
        // Unlike checkpoints, facing is fixed to the right.
        return new SpawnInfo(spawnPosition, Hero.AppearType.Instantly, true, d.sid) {
            @Override
            public void onSpawn() {
                activateScript = true;
            }
        };
    }

}
