/*
 * Holds the saved full-version purchase flag as an XML attribute.
 */
package iap;

import org.simpleframework.xml.Attribute;

public class IAPData {
	@Attribute
	public boolean boughtFullVersion;
}
