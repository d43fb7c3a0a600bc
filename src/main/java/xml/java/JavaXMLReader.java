package xml.java;

import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import utils.IActionResolver;

import xml.IAttributesWrapper;
import xml.IXMLReader;

/**
 * Reads with the platform's SAX parser, after decrypting the whole file with the fixed key if asked.
 */
public class JavaXMLReader implements IXMLReader
{
	private final boolean decrypt;
	
	/**
	 * ar is not needed: the decrypting key is the fixed one, the only one the writer uses.
	 */
	public JavaXMLReader(IActionResolver ar, boolean decrypt)
	{
		this.decrypt = decrypt;
	}
	
	@Override
	public void parse(FileHandle file, final IHandler handler) throws Exception
	{
		byte[] bytes = file.readBytes();
		if (decrypt)
		{
			bytes = JavaEncryptionUtils.getDecryptCipher().doFinal(bytes);
		}
		
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(bytes), new DefaultHandler()
		{
			@Override
			public void startDocument()
			{
				handler.startDocument();
			}
			
			@Override
			public void endDocument()
			{
				handler.endDocument();
			}
			
			@Override
			public void startElement(String uri, String localName, String qName, final Attributes atts)
			{
				handler.startElement(uri, localName, qName, new IAttributesWrapper()
				{
					@Override
					public String getValue(String name)
					{
						return atts.getValue(name);
					}
				});
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
			{
				handler.endElement(uri, localName, qName);
			}
			
			@Override
			public void characters(char[] ch, int start, int length)
			{
				handler.characters(ch, start, length);
			}
		});
	}
}
