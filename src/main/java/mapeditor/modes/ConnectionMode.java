/*
 * Links a trigger to a triggerable with two clicks at the snapped cursor. The first click stores
 * the data of the first ITrigger entity found at curPos. The second stores the first
 * ITriggerable's data there, assembles a Connection at that second position and forgets both
 * selections. The screen shows both, printing null while unset.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.EntityManager;
import entities.MyEntity;
import entities.factories.EntityAssembler;
import entities.trigger.Connection;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.List;

import servicelocator.SL;

import utils.Screen;

public class ConnectionMode extends DefaultPlacingMode {
    private ITriggerData t;
    private ITriggerableData ta;

    public ConnectionMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    public Screen handleClick(Camera c) {
        // If no trigger is found here, t stays null, so the next click searches for a trigger
        // again.
        if (t == null) {
            List<MyEntity<?>> l = SL.get(EntityManager.class).getAt_(curPos);
            for (MyEntity<?> e : l) {
                if (e instanceof ITrigger) {
                    t = (ITriggerData) e.getData();
                    break;
                }
            }
        } else {
            List<MyEntity<?>> l = SL.get(EntityManager.class).getAt_(curPos);
            for (MyEntity<?> e : l) {
                if (e instanceof ITriggerable) {
                    ta = (ITriggerableData) e.getData();
                    break;
                }
            }
            // create runs before the fields are reset because it reads both of them.
            create();
            t = null;
            ta = null;
        }

        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);

        text(sb, "Trigger", t);
        text(sb, "Triggerable", ta);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Connection.ConnectionData(curPos, ta, t, 0));
    }


}
