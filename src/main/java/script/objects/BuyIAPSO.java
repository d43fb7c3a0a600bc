package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Offers an in-app purchase. The purchase callbacks write the answer that buyIAPCondition reads.
 */
public class BuyIAPSO extends ScriptObject {
    @Attribute
    public String identifier;

    private volatile ConditionSO.Condition answer = ConditionSO.Condition.Undecided;

    public void setAnswer(ConditionSO.Condition c) {
        answer = c;
    }

    public ConditionSO.Condition getAnswer() {
        return answer;
    }
}
