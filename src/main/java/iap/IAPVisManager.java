/*
 * Records visibility by saving a new IAPVisData with visible set to true.
 */
package iap;

import utils.IActionResolver;

public class IAPVisManager {

	private static IAPVisData data = null;
	
	public static void setVisible(IActionResolver ar) {
		data = new IAPVisData();
		data.visible = true;
		new IAPVisSerializer(data).write(ar);	
	}
}
