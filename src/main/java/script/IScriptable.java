package script;

/**
 * Anything a running script talks to. Each script object goes to every registered scriptable; a
 * non-null hook holds the script until it can continue.
 */
public interface IScriptable {
	ScriptManager.IPauseScriptHook actOn(ScriptObject so);
}
