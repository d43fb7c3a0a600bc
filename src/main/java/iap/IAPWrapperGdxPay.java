/*
 * Adapts the gdx-pay PurchaseSystem to the resolver's purchase interface. setup stores a config
 * and installs the store. A single PurchaseObserver then routes install, purchase and restore
 * results to the callbacks saved by install, purchase and restore. Restored "unlock_full_game"
 * purchases set boughtFullVersion and save it through IAPSerializer, and getData loads that state
 * lazily through IAPParser. Purchase and restore callbacks are cleared after they fire, so each
 * one gets a single outcome.
 */
package iap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;

import utils.IActionResolver;

public class IAPWrapperGdxPay implements IActionResolver.IIAPWrapper {
	private PurchaseManagerConfig config = null;
	private boolean isInstalled = false;
	private IAPData data = null;
	/**
	 * Callback for the pending purchase. purchase overwrites it, so only the most recent caller is
	 * notified.
	 */
	private IPurchaseResultCB currentCB = null;
	private IRestoreResultCB restoreResultCB = null;
	/**
	 * True while an install is in flight, so repeated install calls don't start a second one.
	 */
	private boolean tryingToInstall = false;

	private final IActionResolver ar;

	public IAPWrapperGdxPay(IActionResolver ar) {
		this.ar = ar;
	}

	public IAPData getData() {
		// Reads from disk only on first access. Later calls return the cached object, which
		// setDataAndSave keeps in step with the file.
		if (data == null) {
			data = new IAPParser().read(ar);
		}
		return data;
	}

	public void setDataAndSave(IAPData data) {
		this.data = data;
		new IAPSerializer(data).write(ar);
	}

	@Override
	public boolean isInstalled() {
		return isInstalled;
	}

	@Override
	public void setup(PurchaseManagerConfig config) {
		// When no manager is registered, the config is not kept and install never runs, so
		// isInstalled stays false.
		if (!PurchaseSystem.hasManager()) {
			return;
		} else {
			this.config = config;
			// With a null callback, nobody is told the result of this install.
			install(null);
		}
	}

	@Override
	public void install(final IInstallResultCB installResultCB) {
		// Don't install if already installed
		// Don't attempt to install if already trying to install
		if (isInstalled || tryingToInstall) {
			return;
		}
		tryingToInstall = true;

		// Open PurchaseSystem before using.
		PurchaseSystem.install(new PurchaseObserver() {
			@Override
			public void handleRestore(Transaction[] transactions) {
				message(" - totally " + transactions.length
						+ " purchased products\n");

				for (int i = 0; i < transactions.length; ++i) {
					if (transactions[i].isPurchased()) {
						message("Purchased:    . " + transactions[i].getIdentifier()
								+ "\n");
						// Only the full-game unlock changes saved data. Other purchased
						// identifiers are only logged.
						if ("unlock_full_game".equals(transactions[i]
								.getIdentifier())
								&& transactions[i].isPurchased()) {
							IAPData data = getData();
							data.boughtFullVersion = true;
							setDataAndSave(data);
						}
					} else {
						message("Not purchased (cancelled, refunded):    . "
								+ transactions[i].getIdentifier() + "\n");
					}

				}
				// Nulling the callback stops a later restore event from reporting to an old
				// caller.
				if (restoreResultCB != null) {
					restoreResultCB.onComplete();
					restoreResultCB = null;
				}
			}

			@Override
			public void handleRestoreError(Throwable e) {
				message(" - error during purchase manager restore: " + e + "\n");
				if (restoreResultCB != null) {
					restoreResultCB.onError();
					restoreResultCB = null;
				}
			}

			@Override
			public void handleInstall() {
				message(" - purchase manager installed: " + PurchaseSystem.storeName()
						+ ".\n");

				if (installResultCB != null) {
					installResultCB.onSuccess();
				}

				// isInstalled becomes true only here. On install error it stays false and
				// tryingToInstall is reset, so install can be retried.
				isInstalled = true;
				tryingToInstall = false;
			}

			@Override
			public void handleInstallError(Throwable e) {
				message(" - error installing purchase manager: " + e + "\n");

				if (installResultCB != null) {
					installResultCB.onError();
				}

				tryingToInstall = false;
			}

			@Override
			public void handlePurchase(Transaction transaction) {
				message(" - purchased: " + transaction.getIdentifier() + "\n");

				if (currentCB != null) {
					currentCB.onComplete();
					currentCB = null;
				}
			}

			@Override
			public void handlePurchaseError(Throwable e) {
				message(" - error purchasing: " + e + "\n");

				if (currentCB != null) {
					// For example, buying the unlocked game again reports onComplete instead of
					// onError.
					if (e instanceof RuntimeException) {
						RuntimeException re = (RuntimeException) e;
						String message = re.getMessage();

						// "IabResult: 7" means the item is already owned
						if (message != null && message.startsWith("IabResult: 7")) {
							currentCB.onComplete();
							currentCB = null;
							return;
						}
					}

					currentCB.onError();
					currentCB = null;
				}
			}

			@Override
			public void handlePurchaseCanceled() {
				message(" - purchase cancelled.\n");

				if (currentCB != null) {
					currentCB.onCancel();
					currentCB = null;
				}
			}
		}, config);
	}

	protected void message(String msg) {
		Gdx.app.log("IAP", msg);
	}

	@Override
	public String getPrice(String sku) {
		// Stays null when getInformation throws, so callers must treat null as meaning no price.
		String price = null;
		try {
			Information information = PurchaseSystem.getInformation(sku);
			price = information.getLocalPricing();
		} catch (RuntimeException e) {
			// no price available, null is returned
		}

		return price;
	}

	@Override
	public void purchase(String sku, IPurchaseResultCB resultCB) {
		// Stored before the call so the observer finds it when the result arrives.
		currentCB = resultCB;
		PurchaseSystem.purchase(sku);
	}

	@Override
	public void restore(IRestoreResultCB resultCB) {
		restoreResultCB = resultCB;
		PurchaseSystem.purchaseRestore();
	}

	public void shutdown() {
		// Dispose is skipped unless handleInstall has run.
		if (isInstalled) {
			PurchaseSystem.dispose();
		}
	}

	// ------------------------------
	// PUBLIC STATIC INTERFACES
	// ------------------------------

	public interface IInstallResultCB {

		/**
		 * Called from handleInstallError, while onSuccess is called from handleInstall.
		 */
		void onError();

		void onSuccess();
	}
}
