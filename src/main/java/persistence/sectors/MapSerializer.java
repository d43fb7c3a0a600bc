/*
 * Writes a map to m.xml through an IXMLWriter. The level element carries three attributes: the
 * initial script, the music and the dark flag. Inside it come six child elements in a fixed order,
 * and grid builds the text of each one from the matching tile field.
 */
package persistence.sectors;

import com.badlogic.gdx.Gdx;

import map.Map;
import map.Tile;

import xml.IXMLWriter;

/**
 * Writes the map file MapParser reads: one row per line, top row first, one digit per value.
 */
public class MapSerializer
{
	private final String foldername;
	private final Map map;
	private final IXMLWriter writer;
	
	public MapSerializer(String foldername, Map map, IXMLWriter writer)
	{
		this.foldername = foldername;
		this.map = map;
		this.writer = writer;
	}
	
	public void write(String folder)
	{
		try
		{
			// The path is absolute, and folder is joined directly to foldername, so folder must
			// end with a separator.
			writer.startDocument(Gdx.files.absolute(folder + foldername + "/m.xml"));
			writer.startElement("level");
			writer.attribute("initialScript", map.initialScript);
			writer.attribute("music", map.music);
			writer.attribute("dark", Boolean.toString(map.dark));
			// The loop runs over a fixed list of names, and grid chooses which tile field to write
			// by comparing against these exact strings.
			for (String element : new String[] {"tiles", "set", "backdrop1", "backdrop2", "backdrop3", "backdrop4"})
			{
				writer.startElement(element);
				writer.characters(grid(element));
				writer.endElement(element);
			}
			writer.endElement("level");
			writer.endDocument();
		}
		catch (Exception e)
		{
			// Write errors are printed and swallowed, so the caller gets no sign that the save
			// failed.
			e.printStackTrace();
		}
	}
	
	private String grid(String element)
	{
		StringBuilder sb = new StringBuilder();
		// Rows are written from the highest index down, so the top row comes first. With a height
		// of 3, rows 2, 1 and 0 are written in that order.
		for (int j = map.getHeight() - 1; j >= 0; j--)
		{
			for (int i = 0; i < map.getWidth(); i++)
			{
				Tile t = map.tiles[i][j];
				// The set element writes two numbers per tile: the tileset and then the variation.
				// Tileset 2 with variation 7 gives "27". Any name not matched above falls to the
				// final else and writes backdrop4.
				if (element.equals("tiles"))			sb.append(t.solid);
				else if (element.equals("set"))			sb.append(t.tileset).append(t.variation);
				else if (element.equals("backdrop1"))	sb.append(t.backdrop1);
				else if (element.equals("backdrop2"))	sb.append(t.backdrop2);
				else if (element.equals("backdrop3"))	sb.append(t.backdrop3);
				else									sb.append(t.backdrop4);
			}
			// Every row ends with a newline, including the last one.
			sb.append('\n');
		}
		return sb.toString();
	}
}
