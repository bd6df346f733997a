// Stand-in for Google Play services (no registry serves it): called members only.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
