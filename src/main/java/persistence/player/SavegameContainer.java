/*
 * Holds one player's savegame state and maps it to XML with Simple XML. A load goes through the
 * annotated constructor, and a save goes through the annotated getters. Each getter repeats the
 * annotation of the matching constructor parameter, so a written file reads back into the same
 * values. The no-argument constructor gives a new game with every number at zero and every flag
 * false. The visitedSectors, sidContainers, numCoffees and houseBuilt entries may be missing from
 * a file, and then become empty collections or 0.
 */
package persistence.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;

/**
 * Start a new game:
 * new SavegameContainer();
 * 
 * Continue a game:
 * new SavegameParser().read(...);
 */
public class SavegameContainer
{
	/**
	 * The collections are final and filled with addAll. The getters return these same objects, so
	 * anything a caller adds to them is written by the next save.
	 */
	private final ArrayList<VisitedSector> visitedSectors 			= new ArrayList<VisitedSector>();
	private final Map<String, SIDContainer> sidContainers			= new HashMap<String, SIDContainer>();
	private final ArrayList<Integer> signs 			= new ArrayList<Integer>();
	private final ArrayList<String> finScr			= new ArrayList<String>();
	private final ArrayList<String> collectedItems		= new ArrayList<String>();
	private final long spawnpoint;
	private final int spawnBX;
	private final int spawnBY;
	private final int collectedMoney;
	private final boolean umbrellaFound;
	private final boolean boomerangFound;
	/**
	 * These are boxed because their XML attributes are optional. Both constructors replace null
	 * with 0, so the getters never return null.
	 */
	private final Integer numCoffees;
	private final Integer houseBuilt;
	
	/**
	 * New game
	 */
	public SavegameContainer() 
	{
		spawnpoint = 0L;
		spawnBX = 0;
		spawnBY = 0;
		collectedMoney = 0;
		umbrellaFound = false;
		boomerangFound = false;
		numCoffees = 0;
		houseBuilt = 0;
	}
	

	/**
	 * Simple XML uses this constructor on load. A null collection is skipped, which leaves the
	 * field as an empty list or map.
	 */
	public SavegameContainer (
			@ElementList(name="visitedSectors", required=false) 				Collection<VisitedSector> vs, 
			@ElementMap(name="sidContainers", required = false) 										Map<String, SIDContainer> sidContainers,
			@ElementList(name="signs") 											Collection<Integer> signs, 
			@Attribute(name="spawnpoint") 										long spawnpoint, 
			@Attribute(name="spawnBX")											int spawnBX,
			@Attribute(name="spawnBY")											int spawnBY,
			@Attribute(name="collectedMoney")									int collectedMoney,
			@ElementList(data=true, name="finScr") 								Collection<String> finScr,
			@Attribute(name="boomerangFound")									boolean boomerangFound,
			@Attribute(name="umbrellaFound") 									boolean umbrellaFound,
			@ElementList(data=true, name="collectedItems") 						Collection<String> collectedItems,
			@Attribute(name="numCoffees", required=false)						Integer numCoffees,
			@Attribute(name="houseBuilt", required=false)						Integer houseBuilt
	)
	{
		if (vs != null) 			this.visitedSectors.addAll(vs);
		if (sidContainers != null)	this.sidContainers.putAll(sidContainers);
		if (signs != null) 			this.signs.addAll(signs);
		if (collectedItems != null)	this.collectedItems.addAll(collectedItems);
		// A missing optional attribute arrives as null. A file without houseBuilt therefore loads
		// with houseBuilt 0 and not null.
		if (numCoffees == null) 	this.numCoffees = 0;
		else						this.numCoffees = numCoffees;
		if (houseBuilt == null) 	this.houseBuilt = 0;
		else						this.houseBuilt = houseBuilt;
		
		this.spawnpoint = spawnpoint;
		this.spawnBX = spawnBX;
		this.spawnBY = spawnBY;
		this.collectedMoney = collectedMoney;
		this.boomerangFound = boomerangFound;
		this.umbrellaFound = umbrellaFound;
		
		// finScr is copied last. An exception during the copy is printed and not rethrown, so
		// construction still finishes and the other fields stay as set above.
		if (finScr != null) 
		{
			try
			{
				this.finScr.addAll(finScr);
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
				System.out.println("Fuck!");
			}
		}
		
	}

	/**
	 * Simple XML writes from the getters. Each name here must equal the matching constructor
	 * parameter's name, or the saved file will not map back onto the constructor.
	 */
	@ElementList(name="visitedSectors", required=false)
	public Collection<VisitedSector> getVisitedSectors()
	{
		return visitedSectors;
	}
	
	@ElementMap(name="sidContainers", required = false)
	public Map<String, SIDContainer> getSIDContainers()
	{
		return sidContainers;
	}
	
	@ElementList(name="signs")
	public Collection<Integer> getSigns()
	{
		return signs;
	}
	
	@Attribute(name="spawnpoint")
	public long getSpawnpoint()
	{
		return spawnpoint;
	}
	
	@Attribute(name="spawnBX")
	public int getSpawnBX()
	{
		return spawnBX;
	}
	
	@Attribute(name="spawnBY")
	public int getSpawnBY()
	{
		return spawnBY;
	}
	
	@Attribute(name="collectedMoney")
	public int getCollectedMoney()
	{
		return collectedMoney;
	}
	
	@ElementList(data=true, name="finScr")
	public Collection<String> getFinScr() 
	{
		return finScr;
	}
	
	@ElementList(data=true, name="collectedItems")
	public Collection<String> getItems() 
	{
		return collectedItems;
	}
	
	@Attribute(name="boomerangFound")
	public boolean isBoomerangFound() 
	{
		return boomerangFound;
	}
	
	@Attribute(name="umbrellaFound")
	public boolean isUmbrellaFound() 
	{
		return umbrellaFound;
	}
	
	@Attribute(name="numCoffees", required=false)
	public Integer getNumCoffees() 
	{
		return numCoffees;
	}
	
	@Attribute(name="houseBuilt", required=false)
	public Integer getHouseBuilt() 
	{
		return houseBuilt;
	}
	
	/**
	 * Holds the list of longs stored under one key of sidContainers. The annotated constructor
	 * copies the list read from XML. The empty constructor gives a new container that callers fill
	 * through getSIDs.
	 */
	public static class SIDContainer
	{
		private final Collection<Long> sids = new ArrayList<Long>();
	
		public SIDContainer(	@ElementList(name="sids") Collection<Long> sids	)
		{
			this.sids.addAll(sids);
		}
		
		public SIDContainer(	) { }
		
		@ElementList(name="sids")
		public Collection<Long> getSIDs()
		{
			return sids;
		}
	}
	
}
