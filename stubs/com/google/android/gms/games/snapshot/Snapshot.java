// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games.snapshot;

import java.io.File;

public final class Snapshot {
    private final SnapshotContents contents;

    Snapshot(File file) {
        contents = new SnapshotContents(file);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
