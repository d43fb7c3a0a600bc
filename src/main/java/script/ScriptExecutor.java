/*
 * Steps through a Script's list of objects over successive update calls, keeping its place in
 * curSO so a script can wait across frames. Sleep objects start a timer. Conditional and
 * house-built-check objects start a nested executor for a sub-script. Every other object is handed
 * to each registered IScriptable, and any pause hooks they return stall the loop until the manager
 * drops them. The caller passes the shared scriptable, pending and hook lists on every call;
 * update returns true once the last object has run, and a top-level executor then records or saves
 * according to the script's flags.
 */
package script;

import java.util.ArrayList;
import java.util.List;

import persistence.player.SaveManager;

import script.objects.ConditionSO;
import script.objects.ConditionalSO;
import script.objects.DialogSO;
import script.objects.FadeSO;
import script.objects.HouseBuiltCheckSO;
import script.objects.SleepSO;
import script.objects.SpawnBoomerangSO;
import script.objects.SpawnParticleSO;

import utils.Timer;

public class ScriptExecutor {
    /**
     * Index of the next object to run; it only grows, so an object never runs twice in one
     * executor.
     */
    private int curSO = 0;
    /**
     * Non-null while a sleep is pending; no object runs until the timer reports finished.
     */
    private Timer sleepTimer = null;
    /**
     * Nested executor for a chosen branch; while it is set, this executor only forwards updates to
     * it.
     */
    private ScriptExecutor child = null;

    private final Script active;
    private final String activeName;
    /**
     * Children skip the finished-script record and the save, which happen only when the top-level
     * script ends.
     */
    private final boolean isChild;

    public ScriptExecutor(final Script active,
                          final String activeName,
                          final boolean isChild) {
        this.active = active;
        this.activeName = activeName;
        this.isChild = isChild;

        active.setup();
    }

    private void flush(final List<IScriptable> scriptables,
                       final List<IScriptable> toAdd) {
        scriptables.addAll(toAdd);
        toAdd.clear();
    }

    public boolean update(final float dTime,
                          final List<ScriptManager.IPauseScriptHook> pauseHooks,
                          final List<IScriptable> scriptables,
                          final List<IScriptable> toAdd,
                          final boolean ffMode) {
        // When the child finishes, this call still returns false and the parent resumes on the
        // next update. If the branch object was the last one, that next call takes the else branch
        // below and finishes.
        if (child != null) {
            final boolean childFinished = child.update(dTime, pauseHooks, scriptables, toAdd, ffMode);
            if (childFinished) {
                child = null;
            }
        } else {
            // Scriptables queued between frames join before any object is handed out.
            flush(scriptables, toAdd);

            if (sleepTimer != null) {
                sleepTimer.update(dTime);
                if (sleepTimer.isFinished()) {
                    sleepTimer = null;
                }
            }

            if (curSO < active.list.size()) {
                // The loop stops at a sleep, a newly added pause hook, a new child or the end of
                // the list.
                while (active != null &&
                        sleepTimer == null &&
                        !active.list.isEmpty() &&
                        pauseHooks.isEmpty() &&
                        child == null) {
                    final ScriptObject so = active.list.get(curSO);

                    if (so instanceof ConditionalSO) {
                        final ConditionalSO cso = (ConditionalSO) so;
                        final ConditionSO.Condition c = cso.condition.check();
                        if (c == ConditionSO.Condition.True) {
                            // A True result with no ifBlock falls through to the increment below,
                            // so the object is passed over.
                            if (cso.ifBlock != null) {
                                child = new ScriptExecutor(cso.ifBlock, "child", true);
                                ++curSO;
                                return false;
                            }
                        } else if (c == ConditionSO.Condition.False) {
                            if (cso.elseBlock != null) {
                                child = new ScriptExecutor(cso.elseBlock, "child", true);
                                ++curSO;
                                return false;
                            }
                        } else {
                            // Any result other than True or False leaves curSO unchanged, so the
                            // same condition is checked again on the next update.
                            return false;
                        }
                    } else if (so instanceof HouseBuiltCheckSO) {
                        final HouseBuiltCheckSO hso = (HouseBuiltCheckSO) so;
                        final int houseBuilt = SaveManager.getHouseBuilt();

                        // A value outside 0 to 4 starts no child, and the object is simply passed
                        // over.
                        if (houseBuilt == 0) {
                            child = new ScriptExecutor(hso.block1, "child", true);
                            ++curSO;
                            return false;
                        } else if (houseBuilt == 1 || houseBuilt == 2 || houseBuilt == 3) {
                            child = new ScriptExecutor(hso.block2, "child", true);
                            ++curSO;
                            return false;
                        } else if (houseBuilt == 4) {
                            child = new ScriptExecutor(hso.block3, "child", true);
                            ++curSO;
                            return false;
                        }
                    } else if (so instanceof SleepSO) {
                        final SleepSO sso = (SleepSO) so;
                        // curSO still advances below, and the loop then exits because sleepTimer
                        // is set.
                        sleepTimer = new Timer(sso.time);
                    } else if (!ffMode || !shouldSkipInFFMode(so)) {
                        // A copy, since a removed entity unregisters itself during actOn.
                        for (final IScriptable s : new ArrayList<>(scriptables)) {
                            final ScriptManager.IPauseScriptHook hook = s.actOn(so);
                            // In fast-forward mode hooks are dropped, so the script never waits on
                            // them.
                            if (hook != null && !ffMode) {
                                pauseHooks.add(hook);
                            }
                        }

                        // Moves scriptables created while acting on this object into the list, so
                        // later objects in the same pass reach them.
                        flush(scriptables, toAdd);
                    }

                    ++curSO;
                    if (curSO >= active.list.size()) {
                        if (!isChild) {
                            if (active.onlyOnce != null && active.onlyOnce) {
                                SaveManager.addFinishedScript(activeName);
                            }

                            if (active.saveAtEnd != null && active.saveAtEnd) {
                                SaveManager.save();
                            }
                        }

                        return true;
                    }
                }
            } else {
                // Reached when curSO was already past the end on entry, for example with an empty
                // script or after a last-object child has finished.
                if (!isChild) {
                    if (active.onlyOnce != null && active.onlyOnce) {
                        SaveManager.addFinishedScript(activeName);
                    }

                    if (active.saveAtEnd != null && active.saveAtEnd) {
                        SaveManager.save();
                    }
                }

                return true;
            }
        }

        return false;
    }

    private boolean shouldSkipInFFMode(final ScriptObject so) {
        // These object kinds are not delivered while fast-forwarding, but curSO still moves past
        // them.
        return so instanceof DialogSO ||
                so instanceof FadeSO ||
                so instanceof SpawnBoomerangSO ||
                so instanceof SpawnParticleSO;
    }

    public boolean isFFAllowed() {
        // A missing FFAllowed flag counts as not allowed.
        return active.FFAllowed != null ? active.FFAllowed : false;
    }
}
