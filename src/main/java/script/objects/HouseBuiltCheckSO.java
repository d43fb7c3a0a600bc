/*
 * Three required sub-scripts: the executor runs block1 when getHouseBuilt returns 0, block2 for 1
 * to 3, and block3 for 4.
 */
package script.objects;

import org.simpleframework.xml.Element;

import script.Script;
import script.ScriptObject;

public class HouseBuiltCheckSO extends ScriptObject {
    @Element(required = true)
    public Script block1;

    @Element(required = true)
    public Script block2;

    @Element(required = true)
    public Script block3;
}
