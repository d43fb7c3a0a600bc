package script;

/**
 * Base of every step a script holds. Subclasses carry only their parsed fields.
 */
public abstract class ScriptObject {
}
