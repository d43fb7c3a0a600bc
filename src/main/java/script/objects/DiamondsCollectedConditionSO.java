/*
 * Condition that is True when SaveManager.getMoney(true) is at least amount, so an amount of 10
 * passes with exactly 10.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import persistence.player.SaveManager;

public class DiamondsCollectedConditionSO extends ConditionSO {
    @Attribute
    public int amount;

    @Override
    public Condition check() {
        return SaveManager.getMoney(true) >= amount ? Condition.True : Condition.False;
    }
}
