// Stand-in for the obfuscated in-app billing helper (no registry serves it): called members only.
package com.a.a.a.a;

/** Details of a product: its id and price. */
public class n {
    private final String sku;
    private final String price;

    public n(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String a() {
        return sku;
    }

    public String b() {
        return price;
    }
}
