/*
 * A script condition that is true exactly when the save data reports the sign at this index as
 * collected.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import persistence.player.SaveManager;

public class SignFoundConditionSO extends ConditionSO {
    @Attribute
    public int index;

    @Override
    public Condition check() {
        return SaveManager.isSignCollected(index) ? Condition.True : Condition.False;
    }
}
