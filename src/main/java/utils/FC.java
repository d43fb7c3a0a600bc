package utils;

/**
 * Fixture categories for Box2D filtering; each has its own category bit (Box2DUtils.getCategory).
 */
public enum FC {
	Hero, Enemy, Neutral, Solid, Worm, Boomerang, Wisp, Fluid, Chunk, WispGrab, WormBody, Wind, SolidAndBackdrop
}
