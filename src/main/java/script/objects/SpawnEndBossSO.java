/*
 * Carries a required sid attribute and a Vector2 position element; it is not skipped in
 * fast-forward mode, so scriptables still receive it.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnEndBossSO extends ScriptObject {
    @Attribute
    public long sid;

    @Element
    public Vector2 position;
}
