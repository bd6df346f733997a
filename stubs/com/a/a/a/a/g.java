// Stand-in for the obfuscated in-app billing helper (no registry serves it): called members only.
package com.a.a.a.a;

/** Setup has finished. */
public interface g {
    void a(j result);
}
