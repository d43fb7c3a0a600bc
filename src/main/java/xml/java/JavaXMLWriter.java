/*
 * Collects one XML document as text in a StringBuilder and writes it on endDocument, as plain
 * UTF-8 or enciphered with the no-argument cipher of JavaEncryptionUtils. startDocument must come
 * first for each document, since it sets the target and clears the buffer.
 */
package xml.java;

import com.badlogic.gdx.files.FileHandle;

import java.io.OutputStream;

import xml.IXMLWriter;

/**
 * Builds the document in memory and writes it as UTF-8, encrypted with the fixed key if asked.
 */
public class JavaXMLWriter implements IXMLWriter
{
	private final boolean encrypt;
	private final StringBuilder sb = new StringBuilder();
	private FileHandle target;
	/**
	 * True while a start tag still lacks its closing '>', so attribute calls can add to it; the
	 * next startElement, characters or endElement closes it. E.g. startElement("a"),
	 * attribute("k", "1"), characters("x") gives <a k="1"> and then x on the next line.
	 */
	private boolean tagOpen = false;
	
	public JavaXMLWriter(boolean encrypt)
	{
		this.encrypt = encrypt;
	}
	
	@Override
	public void startDocument(FileHandle target)
	{
		this.target = target;
		sb.setLength(0);
		tagOpen = false;
	}
	
	@Override
	public void startElement(String name)
	{
		closeTag();
		sb.append('<').append(name);
		tagOpen = true;
	}
	
	@Override
	public void attribute(String name, String value)
	{
		sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
	}
	
	@Override
	public void characters(String text)
	{
		closeTag();
		sb.append(escape(text));
	}
	
	@Override
	public void endElement(String name)
	{
		closeTag();
		sb.append("</").append(name).append(">\n");
	}
	
	@Override
	public void endDocument() throws Exception
	{
		byte[] bytes = sb.toString().getBytes("UTF-8");
		if (encrypt)
		{
			bytes = JavaEncryptionUtils.getEncryptCipher().doFinal(bytes);
		}
		// write(false) replaces any existing file content; the finally block closes the stream
		// even when the write fails.
		OutputStream os = target.write(false);
		try
		{
			os.write(bytes);
		}
		finally
		{
			os.close();
		}
	}
	
	private void closeTag()
	{
		if (tagOpen)
		{
			sb.append(">\n");
			tagOpen = false;
		}
	}
	
	private static String escape(String s)
	{
		// & is replaced first so the entities added after it are not escaped twice: "<" becomes
		// "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
