package xml;

import com.badlogic.gdx.files.FileHandle;

/**
 * Builds one XML document and writes it to the target on endDocument. attribute may only follow
 * startElement.
 */
public interface IXMLWriter
{
	public void startDocument(FileHandle target);
	
	public void startElement(String name);
	
	public void attribute(String name, String value);
	
	public void characters(String text);
	
	public void endElement(String name);
	
	public void endDocument() throws Exception;
}
