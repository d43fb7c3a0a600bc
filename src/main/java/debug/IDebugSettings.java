/*
 * Defines every value DSM forwards: feature flags, absolute asset paths, cheat switches, optional
 * Integer overrides and a spawn position, each a no-argument query.
 */
package debug;

/**
 * Interface for all debug settings
 */

public interface IDebugSettings {
	
	boolean isLoadExternalFile();
	boolean isAllowMapeditor();
	boolean isStartWithMapeditor();
	boolean isEnableScreenshot();
	boolean isEnableDfm();
	String getAbsoluteAssetsPath();
	String getAbsoluteSectorPath();
	String getAbsoluteBlocksPath();
	boolean isSaveAndRecreateBlocks();
	boolean isOverwriteBlocks();
	boolean isPackTextures();
	boolean isLoadingScreen();
	boolean isReloadTextures();
	boolean isEnableMethodTracing();
	boolean isAutoCreateSectors();
	boolean isRemoveEmptySectors();
	boolean isAllSectorsVisited();
	/**
	 * Kept apart from isMusicDisabled so an implementation can silence sound effects and music
	 * independently.
	 */
	boolean areSoundsDisabled();
	boolean isMusicDisabled();
	boolean isShowFps();
	
	boolean forceMobileControls();

	// Cheats
	boolean isManualSpawn();
	boolean isHeroInvincible();
	boolean isFastForwardingAllowed();
	boolean loadGameDirectly();
	boolean isDisableSaving();
	boolean isLoadInitialScriptFromMapeditor();
	boolean enableAllBeamers();
	boolean isDisableLoading();
	boolean disableGamepad();
	boolean enableGLProfiler();
	boolean forceBoomerang();
	/**
	 * Integer rather than int so an implementation can return null; ProductionSettings does so for
	 * both this and forceMoney.
	 */
	Integer forceHouseBuilt();
	Integer forceMoney();
	boolean forceQuickEndBoss();
	boolean forceFullVersion();
	
	// JUMP TO A SPECIFIC POSITION IN THE MAP
	int getSpawnBx();
	int getSpawnBy();
	float getSpawnX();
	float getSpawnY();
}
