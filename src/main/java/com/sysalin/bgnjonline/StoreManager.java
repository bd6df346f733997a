/*
 * Tracks the state of two store products and reports it to the native layer through bgnjJNI. Setup
 * starts lazily in ensureSetup, and its callback calls queryInventory. The query's callback
 * records which product ids have a price, passes the prices and the listed purchases to the native
 * side, and ends in updateProductStates, which sends one status code per product. A product id is
 * a sealKeys value XORed with 0x5aa57ed9, and the same XOR turns an id back into a key.
 */
package com.sysalin.bgnjonline;

import com.sysalin.bgnjonline.swig.bgnjJNI;

import java.util.ArrayList;
import java.util.List;

public final class StoreManager implements com.a.a.a.a.g, com.a.a.a.a.i, com.a.a.a.a.h {
	private BgMain activity;
	private com.a.a.a.a.b iabHelper;
	private boolean setupInProgress;
	private boolean setupDone;
	private boolean inventoryReady;
	private boolean fetchFailed;
	private boolean[] ownedProducts;
	private com.a.a.a.a.k inventory;
	private boolean errorPending;
	private long lastQueryTime;
	/**
	 * Set once a query starts and used with lastQueryTime to throttle queryInventory.
	 */
	private boolean stateNeedsRefresh;
	
	public StoreManager(BgMain main) {
		super();
		activity = main;
		iabHelper = new com.a.a.a.a.b(activity, GameUtil.shiftChars("z<a^+qL~8#+Vry=@W:wOR(AFf,_WzP;i;\\`~Emv4Wk%F\"~X`b,o_z@!qOquHk&3^bCzUz?\\\"^sbya'wNC8W>;d/BgWsB.q9wO{oQY={[0/Y.,!\\:aXuVy-1e;bz&%4u[{YI3M>{gDb1>BG5J(M0>zhR3YOTYd*L ;|O*\\U4%GcJP=@EmeP\\O&\"R3=c!BK-T1 KiBb]v&#Oe5yTubLeQ1+F6&~bZ:3r\\K!}H`$~sU|0XuN(ZJHw8QD^HEJ6g(lM4vB'y~%OnG=-7WNf'_1-?w{}d0{9Xn,jV]bHfg1x{9Il%K~u(Z)[L$&d$y7vpA@7:W\"!CIq(]B`lKOrgC.ORj`jpo%j:AOj/9R(B>0h0r{O*Q[#a*3Ec9D,b}s{u~YKU6{tDa`#XLr"));
		ownedProducts = new boolean[2];
	}

	public final void refreshInventory() {
		if (!ensureSetup())
			return;
		queryInventory();
	}

	// Billing setup has finished.
	@Override
	public final void a(com.a.a.a.a.j result) {
		setupInProgress = false;
		if (!result.a()) {
			setupDone = false;
			return;
		}
		setupDone = true;
		queryInventory();
	}

	/**
	 * Returns true only after a successful setup. The first call starts setup and returns false,
	 * and the setup callback then runs queryInventory.
	 */
	private boolean ensureSetup() {
		if (setupInProgress)
			return false;
		if (setupDone)
			return true;
		setupInProgress = true;
		iabHelper.a(this);
		return false;
	}

	// A purchase flow has finished.
	@Override
	public final void a(com.a.a.a.a.j result, com.a.a.a.a.l purchase) {
		if (result.b()) {
			// resetState clears stateNeedsRefresh, so the next query skips the one-hour throttle.
			resetState();
			queryInventory();
			return;
		}
		int ndx = findSkuIndex(purchase);
		if (ndx < 0)
			return;
		updateProductStates();
		getProductStatus(ndx);
		resetState();
		queryInventory();
	}

	// An inventory query has finished.
	@Override
	public final void a(com.a.a.a.a.j result, com.a.a.a.a.k loadedInventory) {
		// This sets fetchFailed, so getProductStatus reports 4, and the message shows only if
		// buyProduct set errorPending.
		if (result.b()) {
			inventoryReady = true;
			fetchFailed = true;
			if (errorPending) {
				activity.showMessageById(R.string.Could_not_load_products_msg);
			}
			errorPending = false;
			updateProductStates();
			activity.refreshQuitDialog();
			return;
		}
		inventory = loadedInventory;
		inventoryReady = true;
		errorPending = false;
		if (inventory != null) {
			for (int i = 0; i < 2; i++) {
				// Product ids are stored masked with 0x5aa57ed9.
				com.a.a.a.a.n item = inventory.a(String.valueOf(GameUtil.sealKeys[i] ^ 0x5aa57ed9));
				String price = null;
				if (item != null) {
					price = item.b();
				}
				if (price != null) {
					ownedProducts[i] = true;
					bgnjJNI.BG_SetPValue(i, price);
				} else {
					ownedProducts[i] = false;
				}
			}

			// Cleared before the purchase loop, so findSkuIndex restores errors and flags only for
			// purchases still listed.
			bgnjJNI.BG_ClearAllErrors();
			for (int i = 0; i < 2; i++)
				GameUtil.keyFlagsOff[i] = false;

			for (com.a.a.a.a.l item : (List<com.a.a.a.a.l>) inventory.a()) {
				if (item != null) {
					findSkuIndex(item);
				}
			}

			updateProductStates();
		}
		activity.refreshQuitDialog();
	}

	public final void buyProduct(int ndx, int[] requiredSkus) {
		String sku = String.valueOf(GameUtil.sealKeys[ndx] ^ 0x5aa57ed9);
		// After a failed fetch, a buy request turns into a new query with errorPending set.
		if (fetchFailed) {
			errorPending = true;
			queryInventory();
			return;
		}
		if (!ensureSetup())
			return;

		java.util.List<String> oldSkus = null;
		for (int i : requiredSkus) {
			if (i == ndx)
				continue;
			// Other required products whose native check has the top bit set and whose keyFlagsOff
			// is true are passed as old ids.
			if ((bgnjJNI.BG_ComputeError(i) & 0x80000000) != 0 && GameUtil.keyFlagsOff[i]) {
				String s = String.valueOf(GameUtil.sealKeys[i] ^ 0x5aa57ed9);
				if (oldSkus == null) {
					oldSkus = new ArrayList<String>();
				}
				oldSkus.add(s);
			}
		}
		try {
			iabHelper.a(activity, sku, "subs", oldSkus, this, "");
		} catch (com.a.a.a.a.f e) {
			a(new com.a.a.a.a.j(-1008, ""), (com.a.a.a.a.l) null);
		}
	}

	public final boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		return iabHelper.a(requestCode, resultCode, data);
	}

	// Names BgMain uses for the methods of this class.

	public final void start() {
		refreshInventory();
	}

	public final void refresh() {
		queryInventory();
	}

	public final void onPurchaseUpdate(int ndx, int[] requiredSkus) {
		buyProduct(ndx, requiredSkus);
	}

	public final boolean handleActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		return onActivityResult(requestCode, resultCode, data);
	}

	public final void dispose() {
		if (iabHelper != null)
			iabHelper.a();
		iabHelper = null;
	}

	public final void queryInventory() {
		// Skip re-querying within an hour unless the last query failed.
		if (stateNeedsRefresh) {
			long now = bgnjJNI.BG_GetDateSince1970();
			if (now - lastQueryTime < 3600 && !fetchFailed)
				return;
		}
		resetState();
		stateNeedsRefresh = true;
		lastQueryTime = bgnjJNI.BG_GetDateSince1970();
		// The first call lands here while setup is only starting, and marks this round failed
		// until the setup callback queries again.
		if (!ensureSetup()) {
			inventoryReady = true;
			fetchFailed = true;
			if (errorPending)
				activity.showMessageById(R.string.Could_not_load_products_msg);
			errorPending = false;
			updateProductStates();
			activity.refreshQuitDialog();
			return;
		}
		String[] skus = new String[2];
		if (ensureSetup()) {
			java.util.List<String> posSkus = null;
			java.util.List<String> negSkus = null;
			for (int i = 0; i < 2; i++) {
				skus[i] = String.valueOf(GameUtil.sealKeys[i] ^ 0x5aa57ed9);
				// Ids with keyFlagsOn go in the second list and the rest in the first. A list
				// stays null when no id belongs in it.
				if (GameUtil.keyFlagsOn[i]) {
					if (posSkus == null) {
						posSkus = new ArrayList<String>();
					}
					posSkus.add(skus[i]);
				} else {
					if (negSkus == null) {
						negSkus = new ArrayList<String>();
					}
					negSkus.add(skus[i]);
				}
			}
			try {
				iabHelper.a(negSkus, posSkus, this);
			} catch (com.a.a.a.a.f e) {
				a(new com.a.a.a.a.j(-1008, ""), (com.a.a.a.a.k) null);
			}
		}
		// The reset above left inventoryReady false, so both products report status 1 until the
		// inventory callback runs.
		updateProductStates();
		activity.refreshQuitDialog();
	}

	private void resetState() {
		stateNeedsRefresh = false;
		fetchFailed = false;
		inventoryReady = false;
		inventory = null;
		for (int i = 0; i < 2; i++)
			ownedProducts[i] = false;
	}

	/**
	 * XOR undoes itself: if sealKeys[1] is k, a purchase id of k ^ 0x5aa57ed9 gives k again and
	 * returns 1. Returns -1 when neither key matches.
	 */
	private static int findSkuIndex(com.a.a.a.a.l purchase) {
		int devError = purchase.b() ^ 0x5aa57ed9;
		int sku = GameUtil.parseIntSafe(purchase.a()) ^ 0x5aa57ed9;
		for (int i = 0; i < 2; i++) {
			if (sku == GameUtil.sealKeys[i]) {
				bgnjJNI.BG_ClearError(i, devError, GameUtil.sealChecks[i]);
				GameUtil.keyFlagsOff[i] = purchase.c();
				return i;
			}
		}
		return -1;
	}

	/**
	 * For products with keyFlagsOn, status 2 becomes 6 or 7 depending on keyFlagsOff, and status 3
	 * becomes 5.
	 */
	private void updateProductStates() {
		for (int i = 0; i < 2; i++) {
			int status = getProductStatus(i);
			if (GameUtil.keyFlagsOn[i]) {
				if (status == 2) {
					if (GameUtil.keyFlagsOff[i]) {
						status = 6;
					} else {
						status = 7;
					}
				} else if (status == 3) {
					status = 5;
				}
			}
			bgnjJNI.BG_SetPStatus(i, status);
		}
	}

	// Status code of a product as passed to the native layer.
	private int getProductStatus(int index) {
		// Tested in order: 1 before the inventory is ready, 4 after a failed fetch, 0 when not
		// owned, 2 when the native check's top bit is set, 3 when its low 31 bits match 0x5aa57ed9
		// ^ sealChecks[index], and 5 otherwise.
		if (!inventoryReady) {
			return 1;
		} else if (fetchFailed) {
			return 4;
		} else if (!ownedProducts[index]) {
			return 0;
		} else if ((bgnjJNI.BG_ComputeError(index) & 0x80000000) != 0) {
			return 2;
		} else if ((bgnjJNI.BG_ComputeError(index) & 0x7FFFFFFF) == ((0x5aa57ed9 ^ GameUtil.sealChecks[index]) & 0x7FFFFFFF)) {
			return 3;
		} else {
			return 5;
		}
	}
}
