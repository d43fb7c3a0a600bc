/*
 * Builds and holds the list of sectors found as folders under sectors/, each sized in 63-tile
 * cells from its map and summarised from its entities. generate must run first: it clears the
 * shared static list, reads each folder's map with MapInfoParser and its entities with
 * EntityParser, and files each entity's data into a SectorData by type. removeEmptySectors then
 * prunes that list, and getSectorData, sectorExists and getSectorList read it, so a later generate
 * replaces what every reader sees.
 */
package world;

import com.badlogic.gdx.files.FileHandle;

import entities.Beamer;
import entities.BeamerConsole;
import entities.Diamond;
import entities.Key;
import entities.KeyGate;
import entities.MyEntity;
import entities.Riddle;
import entities.SignGate;
import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import persistence.sectors.AbstractMapParser;
import persistence.sectors.EntityParser;

import utils.FileUtils;
import utils.IActionResolver;

import xml.IAttributesWrapper;
import xml.IXMLReader;

/**
 * The list of all sectors, found in the sectors folder. Each sector covers w x h cells of 63 x 63
 * tiles, with its lower left cell at x, y.
 */
public class World
{
	/**
	 * Shared by every static method; only generate and removeEmptySectors change it, and
	 * getSectorList hands out this list itself, so edits made through it change the world.
	 */
	private static final List<SectorData> sectors = new ArrayList<SectorData>();
	
	public static class MapInfo
	{
		/**
		 * Tileset of the bottom left tile.
		 */
		public final int tileset;
		
		public MapInfo(int tileset)
		{
			this.tileset = tileset;
		}
	}
	
	/**
	 * A sector's place and size in cells, and a summary of its entities for the minimap.
	 */
	public static class SectorData
	{
		public final int x, y, w, h;
		/**
		 * Holds tileset 0 until generate puts in the value read from the map.
		 */
		public MapInfo mapInfo = new MapInfo(0);
		
		public final List<SectorChanger.SectorChangerData> sectorChangers = new ArrayList<SectorChanger.SectorChangerData>();
		public final List<SectorLeaver.SectorLeaverData> sectorLeavers = new ArrayList<SectorLeaver.SectorLeaverData>();
		public final List<Diamond.DiamondData> diamonds = new ArrayList<Diamond.DiamondData>();
		public final List<Key.KeyData> keys = new ArrayList<Key.KeyData>();
		public final List<Riddle.RiddleData> riddles = new ArrayList<Riddle.RiddleData>();
		public final List<KeyGate.KeyGateData> keyGates = new ArrayList<KeyGate.KeyGateData>();
		public SignGate.SignGateData signGate;
		public BeamerConsole.BeamerConsoleData beamerConsole;
		public Beamer.BeamerData beamer;
		public SkyElevatorBasket.SkyElevatorBasketData skyElevatorBasketData;
		public SkyElevatorMain.SkyElevatorMainData skyElevatorMainData;
		
		/**
		 * Set only by generate; a SectorData built elsewhere stays non-empty, so
		 * removeEmptySectors keeps it.
		 */
		private boolean empty;
		
		public SectorData(int x, int y, int w, int h)
		{
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
		
		/**
		 * Gives the folder name that generate parses back, e.g. x 1, y 30 gives "1_30" and x -2, y
		 * 5 gives "-2_5", both of which pass its -?\d+ check.
		 */
		public String getFoldername()
		{
			return x + "_" + y;
		}
		
		/**
		 * Data of a type not listed here is dropped; for the single-valued kinds a later entry
		 * replaces an earlier one, so only the last sign gate, beamer console, beamer or sky
		 * elevator part read is kept.
		 */
		private void add(MyEntity.MyEntityData d)
		{
			if (d instanceof SectorChanger.SectorChangerData)					sectorChangers.add((SectorChanger.SectorChangerData) d);
			else if (d instanceof SectorLeaver.SectorLeaverData)				sectorLeavers.add((SectorLeaver.SectorLeaverData) d);
			else if (d instanceof Diamond.DiamondData)							diamonds.add((Diamond.DiamondData) d);
			else if (d instanceof Key.KeyData)									keys.add((Key.KeyData) d);
			else if (d instanceof Riddle.RiddleData)							riddles.add((Riddle.RiddleData) d);
			else if (d instanceof KeyGate.KeyGateData)							keyGates.add((KeyGate.KeyGateData) d);
			else if (d instanceof SignGate.SignGateData)						signGate = (SignGate.SignGateData) d;
			else if (d instanceof BeamerConsole.BeamerConsoleData)				beamerConsole = (BeamerConsole.BeamerConsoleData) d;
			else if (d instanceof Beamer.BeamerData)							beamer = (Beamer.BeamerData) d;
			else if (d instanceof SkyElevatorBasket.SkyElevatorBasketData)		skyElevatorBasketData = (SkyElevatorBasket.SkyElevatorBasketData) d;
			else if (d instanceof SkyElevatorMain.SkyElevatorMainData)			skyElevatorMainData = (SkyElevatorMain.SkyElevatorMainData) d;
		}
	}
	
	/**
	 * Reads only the size, the bottom left tileset and whether any tile is solid.
	 */
	private static class MapInfoParser extends AbstractMapParser
	{
		int width, height, tileset;
		boolean solid;
		
		MapInfoParser(IXMLReader reader)
		{
			super(reader);
		}
		
		@Override
		public void startDocument()
		{
			super.startDocument();
			// Resets the results so a parser used for a second document does not carry over the
			// first one's size, tileset or solid flag.
			width = height = tileset = 0;
			solid = false;
		}
		
		@Override
		public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts)
		{
			// Clearing at every element start leaves only the text after the latest start in
			// builder when endElement reads it.
			builder.setLength(0);
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
		{
			String[] lines = builder.toString().trim().split("\n");
			if (name.equalsIgnoreCase("tiles"))
			{
				// Counts rows and takes the width from the first row, e.g. "000\n010" gives height
				// 2, width 3 and solid true, since any digit 1 to 9 counts as solid; an empty
				// element gives height 1, width 0.
				height = lines.length;
				width = lines[0].trim().length();
				solid = builder.toString().matches("(?s).*[1-9].*");
			}
			else if (name.equalsIgnoreCase("set"))
			{
				// Takes the first character of the last row as a decimal digit, e.g. rows "12" and
				// "3" give tileset 3; a non-digit gives -1 from Character.digit.
				tileset = Character.digit(lines[lines.length - 1].trim().charAt(0), 10);
			}
		}
	}
	
	/**
	 * Rebuilds the list from every folder named x_y in the sectors folder.
	 */
	public static void generate(IActionResolver ar)
	{
		sectors.clear();
		
		for (FileHandle folder : FileUtils.internal("sectors/").list())
		{
			String[] xy = folder.name().split("_");
			// Skips files and any name that is not two optionally negative integers joined by one
			// underscore, e.g. "a_b" or "1_2_3".
			if (!folder.isDirectory() || xy.length != 2 || !xy[0].matches("-?\\d+") || !xy[1].matches("-?\\d+")) continue;
			
			MapInfoParser mip = new MapInfoParser(ar.createXMLReader(false));
			mip.read(folder.name());
			
			// Rounds the tile size up to whole cells, with at least one each way: width 126 gives
			// 2, 130 gives 3, and 0 still gives 1.
			SectorData sd = new SectorData(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]),
					Math.max(1, (int) Math.ceil(mip.width / 63f)), Math.max(1, (int) Math.ceil(mip.height / 63f)));
			sd.mapInfo = new MapInfo(mip.tileset);
			
			List<MyEntity.MyEntityData> entities = new EntityParser().read(folder.name());
			if (entities != null)
			{
				for (MyEntity.MyEntityData d : entities)
				{
					sd.add(d);
				}
			}
			// Empty only when no tile is solid and the entity file gave no data or an empty list.
			sd.empty = !mip.solid && (entities == null || entities.isEmpty());
			
			sectors.add(sd);
		}
	}
	
	/**
	 * Drops the sectors without solid tiles and entities from the list; their files stay.
	 */
	public static void removeEmptySectors()
	{
		for (Iterator<SectorData> it = sectors.iterator(); it.hasNext();)
		{
			if (it.next().empty) it.remove();
		}
	}
	
	public static List<SectorData> getSectorList()
	{
		return sectors;
	}
	
	public static boolean sectorExists(int x, int y)
	{
		return getSectorData(x, y) != null;
	}
	
	/**
	 * The sector that covers cell x, y, or null.
	 */
	public static SectorData getSectorData(int x, int y)
	{
		for (SectorData sd : sectors)
		{
			// Each sector covers x from sd.x up to but not including sd.x + w, and likewise for y;
			// e.g. a sector at 1, 30 with w 2 covers cells 1 and 2 but not 3. Overlaps resolve to
			// the first sector in list order.
			if (x >= sd.x && x < sd.x + sd.w && y >= sd.y && y < sd.y + sd.h) return sd;
		}
		return null;
	}
}
