/*
 * Receives the result of committing a Google Play Games snapshot, casts it to a commit result and
 * passes it to the static commit handler on MultiplayerManager, which gets no manager reference
 * from this callback.
 */
package com.sysalin.bgnjonline;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.snapshot.Snapshots;

final class CommitSnapshotCallback implements ResultCallback {

    final MultiplayerManager outer;
    final MultiplayerManager target;

    CommitSnapshotCallback(MultiplayerManager outer, MultiplayerManager target) {
        this.outer = outer;
        this.target = target;
    }

    @Override
    public final void onResult(Result result) {
        MultiplayerManager.onCommitSnapshotResult(
                (Snapshots.CommitSnapshotResult) result);
    }

}
