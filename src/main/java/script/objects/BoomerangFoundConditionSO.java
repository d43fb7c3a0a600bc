/*
 * True once the save data records the boomerang as found, otherwise False.
 */
package script.objects;

import persistence.player.SaveManager;

public class BoomerangFoundConditionSO extends ConditionSO {
    @Override
    public Condition check() {
        return SaveManager.isBoomerangFound() ? Condition.True : Condition.False;
    }
}
