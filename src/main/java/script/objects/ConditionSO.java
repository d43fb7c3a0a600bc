package script.objects;

/**
 * The test a conditional branches on. Undecided holds the script until it is decided.
 */
public abstract class ConditionSO {
    public abstract Condition check();

    public enum Condition {
        True, False, Undecided
    }
}
