// Stand-in for the obfuscated in-app billing helper (no registry serves it): called members only.
package com.a.a.a.a;

/** A purchase flow has finished; the purchase is null unless it succeeded. */
public interface h {
    void a(j result, l purchase);
}
