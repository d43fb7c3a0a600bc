/*
 * Handles parser callbacks to build a sector's tile grid from a level document. startDocument
 * resets the grid. The level element supplies initialScript, music and dark. The text of the tiles
 * element creates the grid. The later set and backdrop1 to backdrop4 elements only fill fields of
 * tiles that already exist, so tiles must come first. Text collects in the inherited builder,
 * which is cleared after each grid element. After reading, createMap wraps the grid with the level
 * settings.
 */
package persistence.sectors;

import java.lang.reflect.Array;

import map.Map;
import map.Tile;

import world.World;

import xml.IAttributesWrapper;
import xml.IXMLReader;

public class MapParser
		extends AbstractMapParser
{

	public MapParser(IXMLReader reader)
	{
		super(reader);
	}
	
	/**
	 * Each grid element overwrites height and width. The grid is indexed tiles[x][y], with y = 0
	 * on the bottom row.
	 */
	private int height;
	private int width;
	private Tile[][] tiles;
	
	/**
	 * These defaults stay when the level element leaves out an attribute.
	 */
	private String initialScript =		"";
	private String music = 				"";
	private boolean dark = 				false;

	@Override
	public void endElement(String uri, String localName, String name)
	{
		super.endElement(uri, localName, name);
		
		// Each character of a row is one digit, used as the tile's solid value, and the tile's
		// other fields start at 0. Height is the number of lines and width is the trimmed length
		// of the first line, so every row must be at least that long.
		if (name.equalsIgnoreCase("tiles"))
		{
			String 		text = builder.toString();
			String[] 	lines = text.trim().split("\n");
			String[] 	rows = new String[lines.length];
			
			this.height = rows.length;
			this.width = rows.length > 0 ? lines[0].trim().length() : 0;
			
			int[] dims = {width, height};
			// Passing the dimensions {width, height} gives Tile[width][height], indexed by column
			// and then by row.
			this.tiles = (Tile[][]) Array.newInstance(Tile.class, dims);
			
			for (int j = 0; j < this.height; j++)
			{
				rows[j] = lines[j].trim();
			}
			
			// rows are stored top to bottom, tiles bottom to top
			for (int i = 0; i < this.width; i++)
			{
				for (int j = 0; j < this.height; j++)
				{
					char c = rows[j].charAt(i);
					
					String solid = Character.toString(c);
					
					// Line j from the top becomes y = height - 1 - j. With height 3, the first
					// line becomes y = 2 and the last line y = 0.
					tiles[i][this.height - 1 - j] = new Tile(i, this.height - 1 - j, Integer.parseInt(solid), 0, 0, 0, 0, 0, 0, 0);
				}
			}
			
			builder.setLength(0);
		}
		else if (name.equalsIgnoreCase("set"))
		{
			String 		text = builder.toString();
			String[] 	lines = text.trim().split("\n");
			String[] 	rows = new String[lines.length];
			
			this.height = rows.length;
			// Width is halved because each tile takes two characters. The row "1203" gives two
			// tiles: tileset 1 with variation 2, and tileset 0 with variation 3.
			this.width = rows.length > 0 ? lines[0].trim().length()/2 : 0;
			
			for (int j = 0; j < this.height; j++)
			{
				rows[j] = lines[j].trim();
			}
			
			// two characters per tile: tileset, then variation
			for (int i = 0; i < this.width; i++)
			{
				for (int j = 0; j < this.height; j++)
				{
					String tileset = rows[j].substring(i * 2, i * 2 + 1);
					String variation = rows[j].substring(i * 2 + 1, i * 2 + 2);
					
					// Only cells created by the tiles element are updated. The set grid must not
					// be larger than the tiles grid.
					if (tiles[i][this.height - 1 - j] != null)
					{
						tiles[i][this.height - 1 - j].tileset = Integer.valueOf(tileset);
						tiles[i][this.height - 1 - j].variation = Integer.valueOf(variation);
					}
				}
			}
			
			builder.setLength(0);
		}
		else if (name.equalsIgnoreCase("backdrop1"))
		{
			String 		text = builder.toString();
			String[] 	lines = text.trim().split("\n");
			String[] 	rows = new String[lines.length];
			
			this.height = rows.length;
			this.width = rows.length > 0 ? lines[0].trim().length() : 0;
			
			for (int j = 0; j < this.height; j++)
			{
				rows[j] = lines[j].trim();
			}
			
			for (int i = 0; i < this.width; i++)
			{
				for (int j = 0; j < this.height; j++)
				{
					String value = rows[j].substring(i, i+1);
					if (tiles[i][this.height - 1 - j] != null)
					{
						tiles[i][this.height - 1 - j].backdrop1 = Integer.valueOf(value);
					}
				}
			}
			
			builder.setLength(0);
		}
		else if (name.equalsIgnoreCase("backdrop2"))
		{
			String 		text = builder.toString();
			String[] 	lines = text.trim().split("\n");
			String[] 	rows = new String[lines.length];
			
			this.height = rows.length;
			this.width = rows.length > 0 ? lines[0].trim().length() : 0;
			
			for (int j = 0; j < this.height; j++)
			{
				rows[j] = lines[j].trim();
			}
			
			for (int i = 0; i < this.width; i++)
			{
				for (int j = 0; j < this.height; j++)
				{
					String value = rows[j].substring(i, i+1);
					if (tiles[i][this.height - 1 - j] != null)
					{
						tiles[i][this.height - 1 - j].backdrop2 = Integer.valueOf(value);
					}
				}
			}
			
			builder.setLength(0);
		}
		else if (name.equalsIgnoreCase("backdrop3"))
		{
			String 		text = builder.toString();
			String[] 	lines = text.trim().split("\n");
			String[] 	rows = new String[lines.length];
			
			this.height = rows.length;
			this.width = rows.length > 0 ? lines[0].trim().length() : 0;
			
			for (int j = 0; j < this.height; j++)
			{
				rows[j] = lines[j].trim();
			}
			
			for (int i = 0; i < this.width; i++)
			{
				for (int j = 0; j < this.height; j++)
				{
					String value = rows[j].substring(i, i+1);
					if (tiles[i][this.height - 1 - j] != null)
					{
						tiles[i][this.height - 1 - j].backdrop3 = Integer.valueOf(value);
					}
				}
			}
			
			builder.setLength(0);
		}
		else if (name.equalsIgnoreCase("backdrop4"))
		{
			String 		text = builder.toString();
			String[] 	lines = text.trim().split("\n");
			String[] 	rows = new String[lines.length];
			
			this.height = rows.length;
			this.width = rows.length > 0 ? lines[0].trim().length() : 0;
			
			for (int j = 0; j < this.height; j++)
			{
				rows[j] = lines[j].trim();
			}
			
			for (int i = 0; i < this.width; i++)
			{
				for (int j = 0; j < this.height; j++)
				{
					String value = rows[j].substring(i, i+1);
					if (tiles[i][this.height - 1 - j] != null)
					{
						tiles[i][this.height - 1 - j].backdrop4 = Integer.valueOf(value);
					}
				}
			}
			
			builder.setLength(0);
		}
	}

	/**
	 * Builds the map from whatever the last read left in the fields, so call it after the reader
	 * has run.
	 */
	public Map createMap(World.SectorData sd)
	{
		return new Map(sd, tiles, initialScript, music, dark);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts)
	{
		// get the level
		if (name.equalsIgnoreCase("level"))
		{
			String initialScriptValue = atts.getValue("initialScript");
			if (initialScriptValue != null)	this.initialScript = initialScriptValue;
			
			String musicValue = atts.getValue("music");
			if (musicValue != null)			this.music = musicValue;
			
			String darkValue = atts.getValue("dark");
			if (darkValue != null)			this.dark = Boolean.valueOf(darkValue);
		}
	}
	
	@Override
	public void startDocument()
	{
		super.startDocument();
		// The grid resets to a single empty column, so a document without tiles gives an empty map
		// and not the grid of an earlier read. initialScript and music are not reset here.
		this.height = 1;
		this.width = 1;
		this.tiles = new Tile[][] { new Tile[0] };
		this.dark = false;
	}
}
