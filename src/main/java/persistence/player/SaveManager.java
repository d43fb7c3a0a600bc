/*
 * Holds the player's progress for one save slot in static state. setup records the slot and
 * resolver and loads, reload loads again, and most other methods assert that setup ran first. Most
 * per-entity progress lives in sids, sets of ids keyed by a category string such as "beamers",
 * "diamonds" or "keys" plus a key type. Items, signs, finished scripts, visited sectors, spawn,
 * money, coffees and house count are kept in their own fields. load clears the collections and
 * refills them from the parsed savegame, while save packs the same state into a SavegameContainer
 * and serializes it. DSM debug switches can block loading or saving or override several queries.
 */
package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import debug.DSM;

import entities.Diamond;
import entities.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.IActionResolver;

// static class to manage saved player data and the savegame
public class SaveManager {

	/**
	 * Stays -1 until setup assigns the active slot.
	 */
	private static int slot = -1;
	/**
	 * Set once by setup; a second setup trips its assert, so later refreshes go through reload.
	 */
	private static boolean setUp = false;
	
	private static IActionResolver ar = null;
			
	// various fields concerning pickups collected by the player
	private static boolean boomerangFound = false;
	private static boolean umbrellaFound = false;
	/**
	 * Together with spawnBX and spawnBY, all three being zero means no spawn has been stored (see
	 * hasSpawnpoint).
	 */
	private static long spawnpoint = 0L;
	private static int spawnBX = 0;
	private static int spawnBY = 0;
	private static int numCoffees = 0;
	private static int houseBuilt = 0;

	/**
	 * Packs sector coordinates into one int, e.g. (3, 7) gives 3007.
	 */
	private static int getSectorKey(int x, int y){
		return x*1000 + y; // TODO proper hashcode?
	}
	
	// a SIDContainer is a container class which has a HashSet<Long> as a field
	// for every Entity, unique ids (sid) are created and saved in this set (as
	// long as the entity wants to persist them). That way, we can persist pick-
	// ups, destruction events etc. etc. in a really easy way
	
	// a map of all SIDContainers
	// make sure, map is never null or stuff explodes!
	private static final Map<String, HashSet<Long>> sids = new HashMap<String, HashSet<Long>>();

	// list of all finished scripts
	private static final ArrayList<String> finishedScripts = new ArrayList<String>();
	
	// names of all items that are collected by the player. All items are game-unique
	private static final Set<String> collectedItems = new HashSet<String>();

	// the money collected by the player. diamond sids can be looked up
	// in the sids collection
	private static int collectedMoney = 0;
	
	// collected signs
	private static final Set<Integer> signs = new HashSet<Integer>();
	
	// map of already visited sectors
	private static final Map<Integer, VisitedSector> visitedSectorMap = new HashMap<Integer, VisitedSector>();
	/**
	 * Keeps insertion order and is what gets saved; the map beside it serves lookups, and
	 * addVisitedSector updates both together.
	 */
	private static final List<VisitedSector> visitedSectors = new ArrayList<VisitedSector>();

	// get filename of the savegame
	private static String getSavegameFilename(int slot){
		// Slot 2 gives "sg2_v1"; slotEmpty, deleteSlot and getPercentageComplete also call this,
		// so with assertions enabled they need setup to have run.
		assert(setUp);
		return "sg"+Integer.toString(slot)+"_v1";
	}
	
	// load all persisted data for selected slot from disk
	public static void setup(int s, IActionResolver ar){
		assert(!setUp);
		
		// save state
		SaveManager.ar = ar;
		slot = s;
		setUp = true;
		load();
	}
	
	public static void reload(){
		assert(setUp);
		load();
	}
	
	public static void addHouseBuilt() {
		houseBuilt += 1;
	}
	
	public static int getHouseBuilt() {
		assert(setUp);
		if(DSM.forceHouseBuilt() != null){
			return DSM.forceHouseBuilt();
		}else{
			return houseBuilt;
		}
	}

	/**
	 * Example: houseBuilt=3 gives 10 + 2*30 = 70.
	 */
	private static int getMoneySpent(){
		assert(setUp);
		
		// if built=0 -> 0, built = 1 -> 10, built > 1 -> 10 + (built - 1) * 30
		return (houseBuilt == 0)?(0):(houseBuilt == 1)?(10):(10 + (houseBuilt - 1) * 30);
	}
	
	/**
	 * Creates the category set on first use; adding an id that is already present leaves the set
	 * unchanged.
	 */
	private static <S extends Set<Long>> void add(long sid, String name){
		assert(setUp);
		if(!sids.containsKey(name)){
			sids.put(name, new HashSet<Long>());
		}
		if(!sids.get(name).contains(sid)){
			sids.get(name).add(sid);
		}
	}
	
	/**
	 * Takes whichever id the HashSet iterator yields first, so the chosen key is arbitrary. With
	 * assertions off, a missing category gives a null set and a NullPointerException, and an empty
	 * one makes next() throw NoSuchElementException.
	 */
	private static Long removeOne(String name){
		assert(setUp);
		assert(sids.containsKey(name)); // no gate opened without lock
		assert(!sids.get(name).isEmpty()); // no gate opened without key
		Long id = sids.get(name).iterator().next();
		sids.get(name).remove(id);
		
		return id;
	}
	
	/**
	 * Unknown categories count as zero rather than failing.
	 */
	private static int getNum(String name){
		assert(setUp);
		return !sids.containsKey(name)?(0):sids.get(name).size();
	}
	
	private static <E> boolean isEnabled(long sid, String name){
		assert(setUp);
		return !sids.containsKey(name)?(false):sids.get(name).contains(sid);
	}
	
	public static void addEnabledBeamer(long sid){
		add(sid, "beamers");
	}
	
	public static void addSwitchedPullSwitch(long sid){
		add(sid, "pullSwitches");
	}
	
	public static void addOpenedSignGate(long sid){
		add(sid, "signGates");
	}
	
	public static void addOpenedSliverGate(long sid){
		add(sid, "sliverGates");
	}
	
	public static void addCollectedItem(String name){
		collectedItems.add(name);
	}
	
	public static boolean isKeyGateOpened(long sid){
		return isEnabled(sid, "keyGates");
	}
	
	public static boolean canOpenKeyGate(Key.KeyData.Type type){
		// TODO maybe check if keyGate is even there
		return getNum("keys" + type.toString()) > 0;
	}
	
	/**
	 * Records the gate, then moves one key id from "keys<Type>" to "usedKeys<Type>". getNumKeys
	 * then drops by one, while isKeyCollected still reports that key as collected.
	 */
	public static void addOpenedKeyGateAndRemoveKey(long keyGateSid, Key.KeyData.Type type){
		add(keyGateSid, "keyGates");
		Long keyID = removeOne("keys" + type.toString());
		add(keyID, "usedKeys" + type.toString());
	}
	
	public static boolean isKeyCollected(long sid, Key.KeyData.Type type){
		return isEnabled(sid, "keys" + type.toString()) || isEnabled(sid, "usedKeys" + type.toString());
	}
	
	public static void addCollectedKey(long sid, Key.KeyData.Type type){
		add(sid, "keys"+type.toString());
	}
	
	public static void addCollectedDiamond(Diamond d){
		add(d.getSID(), "diamonds");
		// Money is accumulated separately from the diamond ids, so the total does not need to be
		// recomputed from the sids.
		collectedMoney += d.getMoneyWorth();
	}
	
	public static void addSolvedRiddle(long sid){
		add(sid, "riddles");
	}
	
	public static void addCollectedSign(int index){
		signs.add(index);
	}
	
	public static void setBoomerangFound(boolean found){
		boomerangFound = found;
	}
	
	public static void addFinishedScript(String name){
		finishedScripts.add(name);
	}
	
	/**
	 * The DSM switch makes every beamer report enabled regardless of saved state.
	 */
	public static boolean isBeamerEnabled(long sid){
		return isEnabled(sid, "beamers") || DSM.enableAllBeamers();
	}

	public static boolean isPullSwitchSwitched(long sid){
		return isEnabled(sid, "pullSwitches");
	}
	
	public static boolean isDiamondCollected(long sid){
		return isEnabled(sid, "diamonds");
	}
	
	public static boolean isItemCollected(String name){
		return collectedItems.contains(name);
	}
	
	public static boolean isSignCollected(int index){
		return signs.contains(index);
	}
	
	public static boolean isSignGateOpened(long sid){
		return isEnabled(sid, "signGates");
	}
	
	public static boolean isSliverGateOpened(long sid){
		return isEnabled(sid, "sliverGates");
	}
	
	public static boolean isRiddleSolved(long sid){
		return isEnabled(sid, "riddles");
	}
	
	public static boolean isScriptFinished(String name){
		return finishedScripts.contains(name);
	}
	
	public static boolean isBoomerangFound(){
		assert(setUp);
		return boomerangFound;
	}
	
	public static boolean isUmbrellaFound(){
		assert(setUp);
		return umbrellaFound;
	}
	
	public static int getNumKeys(Key.KeyData.Type type){
		return getNum("keys" + type.toString());
	}

	public static int getMoney(boolean minusSpent){
		assert(setUp);
		// A DSM override wins over everything. Otherwise, e.g. 100 collected with houseBuilt=2
		// gives 100 - 40 = 60 when minusSpent is true.
		return (DSM.forceMoney() != null)?(DSM.forceMoney()):(minusSpent?collectedMoney - getMoneySpent():collectedMoney);
	}
	
	public static void addVisitedSector(int x, int y){
		assert(setUp);

		int key = getSectorKey(x, y);
		// Revisiting a sector adds nothing, so the saved list holds each sector key once.
		if(!visitedSectorMap.containsKey(key)){
			VisitedSector vs = new VisitedSector(x, y);
			visitedSectors.add(vs);
			visitedSectorMap.put(key, vs);
		}
	}
	
	public static boolean isSectorVisited(int x, int y){
		assert(setUp);
		// A DSM switch can report every sector as visited.
		return DSM.isAllSectorsVisited() ? true : visitedSectorMap.containsKey(getSectorKey(x, y));
	}
	
	public static void setSpawn(int x, int y, long sp){
		spawnBX = x;
		spawnBY = y;
		spawnpoint = sp;
	}
	
	public static boolean hasSpawnpoint(){
		assert(setUp);
		return spawnpoint != 0 ||
			   spawnBX != 0 ||
			   spawnBY != 0;
	}
	
	public static long getSpawnpoint(){
		assert(setUp);
		return spawnpoint;
	}
	
	public static int getSpawnSX(){
		return spawnBX;
	}
	
	public static int getSpawnSY(){
		return spawnBY;
	}
	
	public static Set<Integer> getCollectedSigns(){
		assert(setUp);
		return signs;
	}
	
	public static Set<String> getCollectedItems(){
		assert(setUp);
		return collectedItems;
	}
	
	/**
	 * Clearing first means reload replaces the in-memory collections instead of merging saved data
	 * into them.
	 */
	public static void load(){
		assert(setUp);
		
		// clear everything
		visitedSectorMap.clear();
		visitedSectors.clear();
		sids.clear();
		signs.clear();
		finishedScripts.clear();
		collectedItems.clear();
		
		// load new state
		if(!DSM.isDisableLoading()){
			SavegameParser sp = new SavegameParser();
			SavegameContainer sc = sp.read(ar.getExternalPrefix() + getSavegameFilename(slot));
			
			// unbox persistent data
			for(VisitedSector vs : sc.getVisitedSectors()){
				// Goes through addVisitedSector so the list and the lookup map are rebuilt
				// together.
				addVisitedSector(vs.x, vs.y);
			}
			
			Map<String, SavegameContainer.SIDContainer> tmp = sc.getSIDContainers();
			for(Map.Entry<String, SavegameContainer.SIDContainer> t : tmp.entrySet()){
				// Each saved id list is copied into a fresh HashSet owned by this class.
				sids.put(t.getKey(), new HashSet<Long>(t.getValue().getSIDs()));
			}
			
			signs.addAll(sc.getSigns());

			collectedItems.addAll(sc.getItems());
			
			finishedScripts.addAll(sc.getFinScr());

			// update spawnpoint
			spawnpoint = sc.getSpawnpoint();
			spawnBX = sc.getSpawnBX();
			spawnBY = sc.getSpawnBY();
			
			// boomerang status
			boomerangFound = sc.isBoomerangFound();
			
			// umbrella status
			umbrellaFound = sc.isUmbrellaFound();

			// money
			collectedMoney = sc.getCollectedMoney();
			
			// numCoffees
			numCoffees = sc.getNumCoffees();
			
			// houseBuilt
			houseBuilt = sc.getHouseBuilt();
		}
	}
	
	// save everything to disk
	public static void save(){
		assert(setUp);
		
		if(!DSM.isDisableSaving()){
			// copy sids into SIDContainer collection to persist
			Map<String, SavegameContainer.SIDContainer> tmp = new HashMap<String, SavegameContainer.SIDContainer>();
			
			for(Map.Entry<String, HashSet<Long>> s : sids.entrySet()){
				tmp.put(s.getKey(), new SavegameContainer.SIDContainer(s.getValue()));
			}
			// Passes the live collections and current scalar values straight to the container.
			SavegameContainer sc = new SavegameContainer(visitedSectors, tmp, signs, spawnpoint, spawnBX, spawnBY, collectedMoney, finishedScripts, boomerangFound, umbrellaFound, collectedItems, numCoffees, houseBuilt);
			SavegameSerializer ss = new SavegameSerializer(getSavegameFilename(slot), sc);
			ss.write(ar.getExternalPrefix());
		}
	}

	/**
	 * Only checks whether the savegame file for the slot exists under the resolver's external
	 * prefix.
	 */
	public static boolean slotEmpty(int slot, IActionResolver ar) {
		String file = ar.getExternalPrefix() + "/" + getSavegameFilename(slot);
		FileHandle fileHandle = Gdx.files.external(file);
		return !fileHandle.exists();
	}
	
	public static void deleteSlot(int slot, IActionResolver ar) {
		assert(setUp);
		String file = ar.getExternalPrefix() + "/" + getSavegameFilename(slot);
		FileHandle fileHandle = Gdx.files.external(file);
		fileHandle.delete();
	}
	
	public static float getPercentageComplete(int slotNum, IActionResolver ar) {
		if (SaveManager.slotEmpty(slotNum, ar)) return 0f;

		SavegameParser sp = new SavegameParser();
		SavegameContainer sc = sp.read(ar.getExternalPrefix() + getSavegameFilename(slotNum));

		// Example: 67 collected gives 67/135*100*0.98 ≈ 48.6, rounded to 49; 135 collected gives
		// 98.
		float moneyPerc = Math.round(sc.getCollectedMoney() / 135.0f * 100 * 0.98f);
		// A finished "theEnd" script adds 2, so 135 money plus that script reaches the cap of 100.
		float endBossPerc = sc.getFinScr().contains("theEnd")?2:0;
		
		return Math.min(100, moneyPerc + endBossPerc);
	}
	
	public static boolean allSlotsEmpty(IActionResolver ar) {
		// Checks slots 0 to 3 and stops at the first slot that has a file.
		return slotEmpty(0, ar) && 
			   slotEmpty(1, ar) && 
			   slotEmpty(2, ar) &&
			   slotEmpty(3, ar);
	}
}
