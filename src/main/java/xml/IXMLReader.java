package xml;

import com.badlogic.gdx.files.FileHandle;

/**
 * Pushes the events of one XML document to a handler, SAX style. name is the qualified name.
 */
public interface IXMLReader
{
	public void parse(FileHandle file, IHandler handler) throws Exception;
	
	public static interface IHandler
	{
		public void startDocument();
		
		public void endDocument();
		
		public void startElement(String uri, String localName, String name, IAttributesWrapper atts);
		
		public void endElement(String uri, String localName, String name);
		
		public void characters(char[] ch, int start, int length);
	}
}
