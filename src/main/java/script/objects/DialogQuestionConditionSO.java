package script.objects;

/**
 * The answer of the question above it in the same list (linked by Script.setup).
 */
public class DialogQuestionConditionSO extends ConditionSO {
    public DialogQuestionSO question;

    @Override
    public Condition check() {
        return question != null ? question.getAnswer() : Condition.False;
    }
}
