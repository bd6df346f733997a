// Stand-in for the obfuscated in-app billing helper (no registry serves it): called members only.
package com.a.a.a.a;

/** An inventory query has finished. */
public interface i {
    void a(j result, k inventory);
}
