/*
 * Receives the result of opening a Google Play Games saved-game snapshot, casts it to an open
 * result and passes it, with the target manager, to the static open handler on MultiplayerManager.
 */
package com.sysalin.bgnjonline;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.snapshot.Snapshots;

final class OpenSnapshotCallback implements ResultCallback {

    final MultiplayerManager outer;
    final MultiplayerManager target;

    OpenSnapshotCallback(MultiplayerManager outer, MultiplayerManager target) {
        this.outer = outer;
        this.target = target;
    }

    @Override
    public final void onResult(Result result) {
        Snapshots.OpenSnapshotResult openResult = (Snapshots.OpenSnapshotResult) result;
        MultiplayerManager.onOpenSnapshotResult(target, openResult);
    }

}
