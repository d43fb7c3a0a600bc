package physics.userdata;

/**
 * Marks solid ground fixtures: walls, floors, slopes and platforms.
 */
public abstract class GroundUserData extends GroundAndBackdropUserData {
}
