/*
 * Stand-in for the app store's billing service (Google Play billing through gdx-pay-android),
 * which cannot be had here. It always answers unpaid: installing works, every purchase ends in an
 * error, and a restore finds no transactions.
 */
package host;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class UnpaidPurchaseManager implements PurchaseManager {
	protected PurchaseObserver observer;
	private boolean installed = false;

	@Override
	public String storeName() {
		return "stand-in store";
	}

	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
		this.observer = observer;
		installed = true;
		observer.handleInstall();
	}

	@Override
	public boolean installed() {
		return installed;
	}

	@Override
	public void dispose() {
		installed = false;
		observer = null;
	}

	@Override
	public void purchase(String identifier) {
		observer.handlePurchaseError(new IllegalStateException("The stand-in store sells nothing: " + identifier));
	}

	@Override
	public void purchaseRestore() {
		observer.handleRestore(new Transaction[0]);
	}

	@Override
	public Information getInformation(String identifier) {
		return Information.UNAVAILABLE;
	}
}
