// Stand-in for the obfuscated in-app billing helper (no registry serves it): called members only.
// It answers unpaid: an inventory holds no purchase and a purchase flow ends unpaid, unless a
// test itself has given a purchase through addTestPurchase. Every queried product is listed at
// the price of the system property bgnj.billing.price. The key it is handed is ignored.
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    static final int REQUEST_CODE = 6;
    private static final List<l> testPurchases = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean disposed;
    private h purchaseListener;
    private String purchaseSku;
    private final Context context;

    public b(Context context, String key) {
        this.context = context;
    }

    /** For tests only: the store now owns this purchase. */
    public static synchronized void addTestPurchase(l purchase) {
        testPurchases.add(purchase);
    }

    /** For tests only: the store owns no purchase again. */
    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
    }

    private static synchronized l owned(String sku) {
        for (l p : testPurchases) {
            if (p.a().equals(sku)) return p;
        }
        return null;
    }

    /** Starts setup; the listener hears on the main thread. */
    public void a(final g listener) {
        main.post(() -> listener.a(disposed ? new j(3, "Billing service unavailable") : new j(0, "Setup successful")));
    }

    /** Launches the purchase screen; its result comes back through the activity's onActivityResult. */
    public void a(Activity activity, String sku, String itemType, List<String> oldSkus, h listener, String extraData) throws f {
        if (disposed || purchaseListener != null) throw new f(-1008, "Purchase not possible now");
        purchaseListener = listener;
        purchaseSku = sku;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("type", itemType), REQUEST_CODE);
    }

    /** Finishes a purchase flow; false when the result is not the helper's. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || purchaseListener == null) return false;
        h listener = purchaseListener;
        purchaseListener = null;
        l purchase = owned(purchaseSku);
        if (purchase != null) {
            listener.a(new j(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.a(new j(-1005, "User canceled"), null);
        } else {
            // The store's purchase screen tells the user why the purchase ended.
            String unpaid = "Purchase not completed: billing is unavailable, no payment was taken";
            android.widget.Toast.makeText(context, unpaid, android.widget.Toast.LENGTH_LONG).show();
            listener.a(new j(3, unpaid), null);
        }
        return true;
    }

    /** Dispose. */
    public void a() {
        disposed = true;
        purchaseListener = null;
    }

    /** Queries the inventory with the details of the given products. */
    public void a(List<String> inappSkus, List<String> subsSkus, final i listener) throws f {
        if (disposed) throw new f(-1008, "Helper disposed");
        final k inventory = new k();
        String price = System.getProperty("bgnj.billing.price", "1.99");
        for (List<String> list : java.util.Arrays.asList(inappSkus, subsSkus)) {
            if (list == null) continue;
            for (String sku : list) {
                inventory.details.put(sku, new n(sku, price));
                l p = owned(sku);
                if (p != null) inventory.purchases.add(p);
            }
        }
        main.post(() -> listener.a(new j(0, "Inventory refresh successful"), inventory));
    }
}
