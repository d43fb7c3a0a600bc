/*
 * A script condition that is true exactly when the save data reports the item with this name as
 * collected.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import persistence.player.SaveManager;

public class ItemFoundConditionSO extends ConditionSO {
    @Attribute
    public String name;

    @Override
    public Condition check() {
        return SaveManager.isItemCollected(name) ? Condition.True : Condition.False;
    }
}
