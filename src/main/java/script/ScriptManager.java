/*
 * Owns the single running ScriptExecutor, the scriptables it drives and the pause hooks that hold
 * it. Each update first drops hooks that report they can continue, then steps the executor, which
 * runs no objects while any hook remains. Fast-forward mode overrides the time scale to 100, mutes
 * sounds and fades the curtain to black, and the manager undoes all three when the script
 * finishes.
 */
package script;

import curtain.Curtain;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import music.SoundManager;

import persistence.player.SaveManager;

import servicelocator.SL;

import utils.TimeManager;

public class ScriptManager {
    /**
     * Static, so every manager shares it; the isSetup guard in setup means only the first
     * constructor loads files.
     */
    private final static ScriptRepository scriptRepository = new ScriptRepository();

    private ScriptExecutor scriptExecutor = null;
    private final List<IScriptable> scriptables = new LinkedList<>();
    private final List<IScriptable> toAdd = new LinkedList<>();
    private final List<IPauseScriptHook> pauseHooks = new LinkedList<>();

    private boolean ff = false;
    private final TimeManager timeManager;

    public ScriptManager(final TimeManager timeManager) {
        scriptRepository.setup();

        this.timeManager = timeManager;
    }

    public void setScript(final String name) {
        if (!SaveManager.isScriptFinished(name)) {
            final Script active = scriptRepository.get(name);
            // Replaces any running executor; a name already recorded as finished is ignored.
            scriptExecutor = new ScriptExecutor(active, name, false);
        }
    }

    public void addScriptable(final IScriptable s) {
        // Only queued here; the executor moves it into scriptables at its next flush, so nothing
        // joins while no script runs.
        toAdd.add(s);
    }

    public boolean isScriptActive() {
        return scriptExecutor != null;
    }

    public void update(final float dTime) {
        // Pruning before the executor steps lets a hook released this frame resume the script in
        // the same update.
        for (final Iterator<IPauseScriptHook> it = pauseHooks.iterator(); it.hasNext(); ) {
            final IPauseScriptHook hook = it.next();
            if (hook.canContinue()) {
                it.remove();
            }
        }

        if (scriptExecutor != null) {
            final boolean finished = scriptExecutor.update(dTime, pauseHooks, scriptables, toAdd, ff);
            if (finished) {
                pauseHooks.clear();

                scriptExecutor = null;
                if (ff) {
                    timeManager.disableTimeScaleOverride();
                    SoundManager.muteSounds(false);
                    SL.get(Curtain.class).setFade(0.0f, Curtain.FadeType.ToInv);
                }
                ff = false;
            }
        }
    }

    public void removeScriptable(final IScriptable s) {
        scriptables.remove(s);
    }

    public void reload() {
        scriptRepository.reload();
    }

    public boolean isFFAllowed() {
        return scriptExecutor != null && scriptExecutor.isFFAllowed();
    }

    public void enterFFMode() {
        if (isFFAllowed()) {
            ff = true;
            timeManager.enableTimeScaleOverride(100.0f);
            SoundManager.muteSounds(true);
            SL.get(Curtain.class).setFade(0.0f, Curtain.FadeType.ToBlack);

            // Clearing hooks lets a waiting script continue at once, and in fast-forward mode the
            // executor adds no new ones.
            pauseHooks.clear();
        }
    }

    public interface IPauseScriptHook {
        boolean canContinue();
    }
}
