/*
 * Supplies a fixed set of answers to IDebugSettings, with almost every debug and cheat option
 * switched off and the loading screen on. Values live in final fields set once per instance, and
 * each getter returns a field, or for the later cheat getters a literal false or null, so no
 * method has side effects or depends on call order. The sector and blocks paths are derived from
 * the assets root when the object is built, and one MUTE field feeds both sound and music.
 */
package debug;

/**
 * Production + Desktop settings
 */

public class ProductionSettings implements IDebugSettings {

	private final String	ABSOLUTE_ASSETS_PATH 	= "/Users/devuser/Projects/NubsAdventure/android/assets/";
	/**
	 * Built from the assets root by appending a subfolder; the root ends in a slash, so the result
	 * is a directory path that also ends in one. The root field is declared above, so it holds its
	 * value when these lines run.
	 */
	private final String	ABSOLUTE_SECTOR_PATH 	= getAbsoluteAssetsPath() + "sectors/";
	private final String	ABSOLUTE_BLOCKS_PATH 	= getAbsoluteAssetsPath() + "blocks/";
	private final String	ABSOLUTE_SCRIPT_PATH 	= getAbsoluteAssetsPath() + "scripts/";
	private final String	ABSOLUTE_ANIMATION_PATH = getAbsoluteAssetsPath() + "animations/";
	private final String	ABSOLUTE_PARTICLE_PATH 	= getAbsoluteAssetsPath() + "particles/";
	private final String	ABSOLUTE_UNPACKED_PATH 	= "/Users/devuser/Projects/Nubs/Material/unpacked/";
	/**
	 * Together 1024 by 768 pixels, a 4:3 ratio.
	 */
	private final int 		DESKTOP_RES_X = 1024;
	private final int 		DESKTOP_RES_Y = 768;
	private final boolean LOAD_EXTERNAL_FILE = false;
	private final boolean ALLOW_MAPEDITOR = false;
	private final boolean START_WITH_MAPEDITOR = false;
	private final boolean ENABLE_SCREENSHOT = false;
	private final boolean ENABLE_DFM = false;
	private final boolean SAVE_AND_RECREATE_BLOCKS = false;
	private final boolean OVERWRITE_BLOCKS = false;
	private final boolean PACK_TEXTURES = false;
	private final boolean RELOAD_TEXTURES = false;
	/**
	 * The only boolean field here set to true, so a loading screen is shown while every other
	 * listed option stays off.
	 */
	private final boolean LOADING_SCREEN = true;
	private final boolean ENABLE_METHOD_TRACING = false;
	private final boolean AUTO_CREATE_SECTORS = false;
	// JUMP TO THE SPAWN POINT OF THE MAP
	private final int SPAWN_BX = 190;
	private final int SPAWN_BY = 200;
	/**
	 * 00f is a plain float literal equal to 0.0f; the f suffix makes it decimal floating point,
	 * not octal.
	 */
	private final float SPAWN_X = 00f;
	private final float SPAWN_Y = 00f;
	// EMPTY SECTORS
	private final boolean REMOVE_EMPTY_SECTORS = false;
	private final boolean ALL_SECTORS_VISITED = false;
	private final boolean LOAD_INITIAL_SCRIPT_FROM_MAPEDITOR = false;
	/**
	 * Read by both areSoundsDisabled and isMusicDisabled, so setting it to true silences sound
	 * effects and music together.
	 */
	private final boolean MUTE = false;
	private final boolean SHOW_FPS = false;
	// CHEATS
	private final boolean MANUAL_SPAWN = false;
	private final boolean DISABLE_SAVING = false;
	
	@Override
	public boolean isLoadExternalFile() {
		return LOAD_EXTERNAL_FILE;
	}
	@Override
	public boolean isAllowMapeditor() {
		return ALLOW_MAPEDITOR;
	}
	@Override
	public boolean isStartWithMapeditor() {
		return START_WITH_MAPEDITOR;
	}
	@Override
	public boolean isEnableScreenshot() {
		return ENABLE_SCREENSHOT;
	}
	@Override
	public boolean isEnableDfm() {
		return ENABLE_DFM;
	}
	@Override
	public String getAbsoluteAssetsPath() {
		return ABSOLUTE_ASSETS_PATH;
	}
	@Override
	public String getAbsoluteSectorPath() {
		return ABSOLUTE_SECTOR_PATH;
	}
	@Override
	public String getAbsoluteBlocksPath() {
		return ABSOLUTE_BLOCKS_PATH;
	}
	@Override
	public boolean isSaveAndRecreateBlocks() {
		return SAVE_AND_RECREATE_BLOCKS;
	}
	@Override
	public boolean isOverwriteBlocks() {
		return OVERWRITE_BLOCKS;
	}
	@Override
	public boolean isPackTextures() {
		return PACK_TEXTURES;
	}
	@Override
	public boolean isLoadingScreen() {
		return LOADING_SCREEN;
	}
	@Override
	public boolean isReloadTextures() {
		return RELOAD_TEXTURES;
	}
	@Override
	public boolean isEnableMethodTracing() {
		return ENABLE_METHOD_TRACING;
	}

	@Override
	public int getSpawnBx() {
		return SPAWN_BX;
	}
	@Override
	public int getSpawnBy() {
		return SPAWN_BY;
	}
	@Override
	public float getSpawnX() {
		return SPAWN_X;
	}
	@Override
	public float getSpawnY() {
		return SPAWN_Y;
	}

	@Override
	public boolean isAutoCreateSectors() {
		return AUTO_CREATE_SECTORS;
	}
	@Override
	public boolean isRemoveEmptySectors() {
		return REMOVE_EMPTY_SECTORS;
	}
	@Override
	public boolean isAllSectorsVisited() {
		return ALL_SECTORS_VISITED;
	}
	@Override
	public boolean areSoundsDisabled() {
		return MUTE;
	}
	@Override
	public boolean isMusicDisabled() {
		return MUTE;
	}
	@Override
	public boolean isLoadInitialScriptFromMapeditor() {
		return LOAD_INITIAL_SCRIPT_FROM_MAPEDITOR;
	}
	@Override
	public boolean isShowFps() {
		return SHOW_FPS;
	}

	// CHEATS
	@Override
	public boolean isManualSpawn() {
		return MANUAL_SPAWN;
	}
	@Override
	public boolean isDisableSaving() {
		return DISABLE_SAVING;
	}
	/**
	 * From here on the getters return literals instead of fields, so changing one of these answers
	 * means editing the method body.
	 */
	@Override
	public boolean isDisableLoading() {
		return false;
	}
	@Override
	public boolean isHeroInvincible() {
		return false;
	}
	@Override
	public boolean forceMobileControls() {
		return false;
	}
	@Override
	public boolean loadGameDirectly() {
		return false;
	}
	@Override
	public boolean enableAllBeamers() {
		return false;
	}
	@Override
	public boolean isFastForwardingAllowed() {
		return false;
	}
	@Override
	public boolean disableGamepad() {
		return false;
	}
	@Override
	public boolean enableGLProfiler() {
		return false;
	}
	@Override
	public boolean forceBoomerang() {
		return false;
	}
	/**
	 * Returns null, as forceMoney does; callers must check for null before unboxing to int, which
	 * would throw NullPointerException.
	 */
	@Override
	public Integer forceHouseBuilt() {
		return null;
	}
	@Override
	public Integer forceMoney() {
		return null;
	}
	@Override
	public boolean forceQuickEndBoss() {
		return false;
	}
	@Override
	public boolean forceFullVersion() {
		return false;
	}
}
