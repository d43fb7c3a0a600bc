package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * A yes/no dialog. Not a DialogSO, so fast-forward still asks it. The answer is read by the
 * dialogQuestionCondition below it.
 */
public class DialogQuestionSO extends ScriptObject {
    /** A dialog text key. */
    @Attribute
    public String id;

    @Attribute(required = false)
    public boolean avatarRight;

    @Attribute(required = false)
    public String avatar;

    @Attribute(required = false)
    public String avatarName;

    @Attribute(required = false)
    public Float avatarScalefactor;

    @Attribute
    public String positiveID;

    @Attribute
    public String negativeID;

    private ConditionSO.Condition answer = ConditionSO.Condition.Undecided;

    public void setAnswer(ConditionSO.Condition c) {
        answer = c;
    }

    public ConditionSO.Condition getAnswer() {
        return answer;
    }
}
