/*
 * Gives the rest of the program static access to one set of debug and cheat settings by forwarding
 * each query to a single IDebugSettings object. The static initializer picks that object when the
 * class loads, here a ProductionSettings, so every method reads from the same instance and none
 * can run before it exists. Changing which settings apply means changing the constructor in that
 * block, and callers need no instance and no setup call.
 */
package debug;

/**
 * Debug Settings Manager (DSM). Decides which debug settings are used
 */

public class DSM {

	/**
	 * Shared by every method below and written only by the static block, so it stays fixed for the
	 * life of the class.
	 */
	private static IDebugSettings s = null;
	static {
		// TODO: set here the settings to be used
		s = new ProductionSettings();
	}

	public static boolean isLoadExternalFile() {
		return s.isLoadExternalFile();
	}

	public static boolean isAllowMapeditor() {
		return s.isAllowMapeditor();
	}

	public static boolean isStartWithMapeditor() {
		return s.isStartWithMapeditor();
	}

	public static boolean isEnableScreenshot() {
		return s.isEnableScreenshot();
	}

	public static boolean isEnableDfm() {
		return s.isEnableDfm();
	}

	/**
	 * Returned as the implementation built it; with ProductionSettings, the sector and blocks
	 * paths are this root with sectors/ or blocks/ appended.
	 */
	public static String getAbsoluteAssetsPath() {
		return s.getAbsoluteAssetsPath();
	}

	public static String getAbsoluteSectorPath() {
		return s.getAbsoluteSectorPath();
	}

	public static String getAbsoluteBlocksPath() {
		return s.getAbsoluteBlocksPath();
	}

	public static boolean isSaveAndRecreateBlocks() {
		return s.isSaveAndRecreateBlocks();
	}

	public static boolean isOverwriteBlocks() {
		return s.isOverwriteBlocks();
	}

	public static boolean isPackTextures() {
		return s.isPackTextures();
	}

	public static boolean isLoadingScreen() {
		return s.isLoadingScreen();
	}

	public static boolean isReloadTextures() {
		return s.isReloadTextures();
	}

	public static boolean isEnableMethodTracing() {
		return s.isEnableMethodTracing();
	}

	/**
	 * Forwarded unchanged; ProductionSettings yields 190 here, 200 for getSpawnBy and 0 for the
	 * float X and Y values.
	 */
	public static int getSpawnBx() {
		return s.getSpawnBx();
	}

	public static int getSpawnBy() {
		return s.getSpawnBy();
	}

	public static float getSpawnX() {
		return s.getSpawnX();
	}

	public static float getSpawnY() {
		return s.getSpawnY();
	}

	public static boolean isAutoCreateSectors() {
		return s.isAutoCreateSectors();
	}

	public static boolean isRemoveEmptySectors() {
		return s.isRemoveEmptySectors();
	}

	public static boolean isAllSectorsVisited() {
		return s.isAllSectorsVisited();
	}

	/**
	 * Sounds and music are asked separately, yet ProductionSettings answers both from one MUTE
	 * flag.
	 */
	public static boolean areSoundsDisabled() {
		return s.areSoundsDisabled();
	}

	public static boolean isMusicDisabled() {
		return s.isMusicDisabled();
	}

	public static boolean isLoadInitialScriptFromMapeditor() {
		return s.isLoadInitialScriptFromMapeditor();
	}

	public static boolean isShowFps() {
		return s.isShowFps();
	}

	public static boolean isManualSpawn() {
		return s.isManualSpawn();
	}

	public static boolean isDisableSaving() {
		return s.isDisableSaving();
	}

	public static boolean isHeroInvincible() {
		return s.isHeroInvincible();
	}

	public static boolean forceMobileControls() {
		return s.forceMobileControls();
	}

	public static boolean loadGameDirectly() {
		return s.loadGameDirectly();
	}

	public static boolean enableAllBeamers() {
		return s.enableAllBeamers();
	}

	public static boolean isDisableLoading() {
		return s.isDisableLoading();
	}

	public static boolean isFastForwardingAllowed() {
		return s.isFastForwardingAllowed();
	}

	public static boolean disableGamepad() {
		return s.disableGamepad();
	}

	public static boolean enableGLProfiler() {
		return s.enableGLProfiler();
	}
	
	public static boolean forceBoomerang() {
		return s.forceBoomerang();
	}
	
	/**
	 * May return null, which ProductionSettings does for this and for forceMoney; assigning the
	 * result to an int unboxes it and throws NullPointerException.
	 */
	public static Integer forceHouseBuilt() {
		return s.forceHouseBuilt();
	}
	
	public static Integer forceMoney() {
		return s.forceMoney();
	}
	
	public static boolean forceQuickEndBoss() {
		return s.forceQuickEndBoss();
	}
	
	public static boolean forceFullVersion() {
		return s.forceFullVersion();
	}

}
