/*
 * Holds one visibility flag as an XML attribute, false until set.
 */
package iap;

import org.simpleframework.xml.Attribute;

public class IAPVisData {
	@Attribute 
	public boolean visible = false;
}
