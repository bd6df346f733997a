// Stand-in for Google Play Games services (no registry serves it): the bytes of a snapshot,
// read from and saved to its local file.
package com.google.android.gms.games.snapshot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class SnapshotContents {
    private final File file;
    private byte[] data;

    SnapshotContents(File file) {
        this.file = file;
    }

    public byte[] readFully() throws IOException {
        if (data == null) data = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        return data;
    }

    public boolean writeBytes(byte[] content) {
        data = content;
        return true;
    }

    void save() {
        if (data == null) return;
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
