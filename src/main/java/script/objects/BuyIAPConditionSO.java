package script.objects;

/**
 * The answer of the purchase offer above it in the same list (linked by Script.setup).
 */
public class BuyIAPConditionSO extends ConditionSO {
    public BuyIAPSO iapOffer;

    @Override
    public Condition check() {
        return iapOffer != null ? iapOffer.getAnswer() : Condition.False;
    }
}
