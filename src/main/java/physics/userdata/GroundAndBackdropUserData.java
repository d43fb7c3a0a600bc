package physics.userdata;

/**
 * Marks fixtures of the level ground and of backdrop tiles. Solid ground extends it, so a ground
 * fixture counts as both.
 */
public abstract class GroundAndBackdropUserData {
}
