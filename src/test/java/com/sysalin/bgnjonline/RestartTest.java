package com.sysalin.bgnjonline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

/** The app's start with the window drawing its frames as on Android (as the start command runs it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestartTest {

    // The app closed in the middle of an online match (its saved state, from such a run);
    // the restart shows the lost connection once and no game-over dialog.
    @Test
    public void restartAfterACutOffMatchShowsTheLostConnection() throws IOException {
        try (InputStream in = getClass().getResourceAsStream("cut-off-match.bin")) {
            Files.copy(in, new File(RuntimeEnvironment.getApplication().getFilesDir(), "gamestateV1.bin").toPath());
        }
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("bgnj.relay.port", String.valueOf(free.getLocalPort()));
        }
        ShadowView.setUseRealDrawTraversals(true);
        ShadowChoreographer.setPaused(true);
        BgMain main = Robolectric.buildActivity(BgMain.class).setup().get();
        for (int t = 0; t < 4000; t += 15) {
            ShadowLooper.idleMainLooper(15, TimeUnit.MILLISECONDS);
        }
        assertNotNull(BgMainTest.find(main.getWindow().getDecorView(), main.getString(R.string.terminated_unexpectedly)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
    }
}
