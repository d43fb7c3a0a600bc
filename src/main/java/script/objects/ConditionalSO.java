/*
 * Script object whose condition, chosen by XML element name from six condition kinds, decides
 * which nested script the executor runs. Both blocks are optional; when the chosen block is
 * absent, the executor moves on to the next object without running a branch.
 */
package script.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

import script.Script;
import script.ScriptObject;

public class ConditionalSO extends ScriptObject {
    @ElementUnion({
            @Element(name = "itemFoundCondition", type = ItemFoundConditionSO.class),
            @Element(name = "signFoundCondition", type = SignFoundConditionSO.class),
            @Element(name = "boomerangFoundCondition", type = BoomerangFoundConditionSO.class),
            @Element(name = "dialogQuestionCondition", type = DialogQuestionConditionSO.class),
            @Element(name = "diamondsCollectedCondition", type = DiamondsCollectedConditionSO.class),
            @Element(name = "buyIAPCondition", type = BuyIAPConditionSO.class),
    })
    public ConditionSO condition;

    @Element(required = false)
    public Script ifBlock;

    @Element(required = false)
    public Script elseBlock;
}
