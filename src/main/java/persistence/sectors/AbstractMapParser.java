/*
 * Base class for SAX-style handlers that read a sector's m.xml. read passes the file and this
 * handler to the IXMLReader. The reader then calls startDocument, which empties builder, and calls
 * characters repeatedly to add element text. Subclasses supply startElement and use builder.
 */
package persistence.sectors;

import utils.FileUtils;

import xml.IAttributesWrapper;
import xml.IXMLReader;

/**
 * Reads a sector's map file through the reader and collects element text in builder.
 */
public abstract class AbstractMapParser implements IXMLReader.IHandler
{
	protected final StringBuilder builder = new StringBuilder();
	private final IXMLReader reader;
	
	protected AbstractMapParser(IXMLReader reader)
	{
		this.reader = reader;
	}
	
	public void read(String foldername)
	{
		try
		{
			// The path is sectors/<foldername>/m.xml in internal storage.
			reader.parse(FileUtils.internal("sectors/" + foldername + "/m.xml"), this);
		}
		catch (Exception e)
		{
			// Parse failures are printed and not rethrown, so the caller gets no error and any
			// subclass state keeps whatever was read before the failure.
			e.printStackTrace();
		}
	}
	
	@Override
	public void startDocument()
	{
		// Only this method empties builder, so text from an earlier read does not carry over.
		// Within one document, text keeps piling up across elements unless a subclass clears it.
		builder.setLength(0);
	}
	
	@Override
	public void endDocument() { }
	
	@Override
	public abstract void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts);
	
	@Override
	public void endElement(String uri, String localName, String name) { }
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		// The reader can deliver one element's text in several pieces, so each piece is appended.
		builder.append(ch, start, length);
	}
}
