package entities;

/**
 * Switches the highlight glow of actable things on or off for every entity at once.
 */
public class Highlighter {
	public static boolean globalEnabled = true;
}
