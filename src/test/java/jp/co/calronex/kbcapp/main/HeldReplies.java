package jp.co.calronex.kbcapp.main;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.calronex.kbcapp.Wait;

/** Holds the app's background requests, so that a screen is left before their replies come back. */
final class HeldReplies {
    private HeldReplies() {
    }

    /** Runs what sends the requests, then what leaves the screen, then lets every reply come in. */
    static void comeAfter(Runnable requests, Runnable leave) {
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        try {
            requests.run();
            leave.run();
            Wait.until(() -> network.runAll() == 0);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }
}
