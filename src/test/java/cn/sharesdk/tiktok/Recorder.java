/*
 * Collects a platform's callbacks for the tests. Each callback appends its name to a
 * space-separated record and keeps its action, result or error, and the first callback releases
 * await. The callbacks and await's read share the object's lock, so await returns a consistent
 * record even when the platform calls back on another thread.
 */
package cn.sharesdk.tiktok;

import static org.junit.Assert.assertTrue;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app's listener in the tests: each callback that it got, the first one waited for across threads. */
class Recorder implements PlatformActionListener {
    /**
     * Counts down only once, so await waits for the first callback alone. Later callbacks are
     * still in the record if they arrive before await reads it.
     */
    private final CountDownLatch first = new CountDownLatch(1);
    final StringBuilder events = new StringBuilder();
    int action;
    HashMap<String, Object> res;
    Throwable error;

    static Recorder listen(Platform platform) {
        Recorder recorder = new Recorder();
        platform.setPlatformActionListener(recorder);
        return recorder;
    }

    public synchronized void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        this.res = res;
        record("complete", action);
    }

    public synchronized void onError(Platform platform, int action, Throwable t) {
        error = t;
        record("error", action);
    }

    public synchronized void onCancel(Platform platform, int action) {
        record("cancel", action);
    }

    private void record(String event, int action) {
        events.append(events.length() == 0 ? "" : " ").append(event);
        this.action = action;
        first.countDown();
    }

    /** What was reported, once the first callback came. */
    String await() throws InterruptedException {
        assertTrue("no callback", first.await(10, TimeUnit.SECONDS));
        synchronized (this) {
            return events.toString();
        }
    }
}
