// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
