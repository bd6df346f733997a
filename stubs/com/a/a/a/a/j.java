// Stand-in for the obfuscated in-app billing helper (no registry serves it): called members only.
package com.a.a.a.a;

/** Result of a billing request: response 0 is success. */
public class j {
    private final int response;
    private final String message;

    public j(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean a() {
        return response == 0;
    }

    public boolean b() {
        return !a();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
