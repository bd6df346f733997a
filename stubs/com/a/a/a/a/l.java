// Stand-in for the obfuscated in-app billing helper (no registry serves it): called members only.
package com.a.a.a.a;

/** A purchase: product id, purchase token value, auto-renewing. */
public class l {
    private final String sku;
    private final int token;
    private final boolean autoRenewing;

    public l(String sku, int token, boolean autoRenewing) {
        this.sku = sku;
        this.token = token;
        this.autoRenewing = autoRenewing;
    }

    public String a() {
        return sku;
    }

    public int b() {
        return token;
    }

    public boolean c() {
        return autoRenewing;
    }
}
