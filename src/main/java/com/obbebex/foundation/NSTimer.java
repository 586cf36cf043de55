package com.obbebex.foundation;

/**
 * Fires on the main thread; the selector gets the timer as its argument if it takes one.
 */
public class NSTimer extends NSObject {
    private Runnable tick;

    public static NSTimer scheduledTimerWithTimeInterval_target_selector_userInfo_repeats(double seconds, final Object target, final Selector selector, Object userInfo, final boolean repeats) {
        final NSTimer timer = new NSTimer();
        // Example: 1.5 s gives 1500 ms. The first tick fires one interval after scheduling, not at
        // once.
        final long intervalMs = (long) (seconds * 1000);
        timer.tick = new Runnable() {
            public void run() {
                if (repeats) {
                    // The next tick is posted before the selector runs, so calling invalidate
                    // inside the selector still stops the repeat.
                    mainHandler().postDelayed(this, intervalMs);
                }
                selector.perform(target, timer);
            }
        };
        mainHandler().postDelayed(timer.tick, intervalMs);
        return timer;
    }

    public void invalidate() {
        mainHandler().removeCallbacks(tick);
    }
}
