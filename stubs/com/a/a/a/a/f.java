// Stand-in for the obfuscated in-app billing helper (no registry serves it): called members only.
package com.a.a.a.a;

/** A billing request that cannot start (one already in flight, or the helper disposed). */
public class f extends Exception {
    public f(int response, String message) {
        super(message + " (response " + response + ")");
    }
}
