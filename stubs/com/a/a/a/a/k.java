// Stand-in for the obfuscated in-app billing helper (no registry serves it): called members only.
package com.a.a.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An inventory: product details by id and the purchases owned. */
public class k {
    final Map<String, n> details = new HashMap<>();
    final List<l> purchases = new ArrayList<>();

    public n a(String sku) {
        return details.get(sku);
    }

    public List<l> a() {
        return purchases;
    }
}
