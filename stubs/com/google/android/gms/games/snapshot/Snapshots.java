// Stand-in for Google Play Games services (no registry serves it): a snapshot keeps its bytes
// in a local file, files/snapshots/<player id>/<name>, of the app's own folder.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.io.File;

public final class Snapshots {
    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();
    }

    public interface CommitSnapshotResult extends Result {
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
        File dir = new File(client.context.getFilesDir(), "snapshots/" + client.playerId);
        File file = new File(dir, name);
        final Snapshot snapshot = file.exists() || createIfNotFound ? new Snapshot(file) : null;
        return new PendingResult<OpenSnapshotResult>(() -> snapshot);
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
                                                              SnapshotMetadataChange change) {
        snapshot.getSnapshotContents().save();
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() { });
    }
}
