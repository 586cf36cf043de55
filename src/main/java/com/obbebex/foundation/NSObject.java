/*
 * Base class giving every object selector performs and key-value storage with observers. Delayed
 * performs post to the main-thread handler and are tracked per target in a static identity map, so
 * cancelPreviousPerformRequestsWithTarget can pull them off the handler; each one drops its own
 * entry before it runs. setValue_forKeyPath writes into a per-object map that valueForKeyPath
 * checks before falling back to a field by reflection, then calls the observers whose key path
 * matches exactly.
 */
package com.obbebex.foundation;

import android.os.Handler;
import android.os.Looper;

import com.obbebex.foundation.helper.ReflectionHelper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class NSObject implements NSObjectProtocol {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Outlet {
    }

    // Private fields take the layer's '_' prefix; no storyboard key or outlet starts with one.
    private static final IdentityHashMap<Object, List<Runnable>> _pendingPerforms = new IdentityHashMap<>();
    private static Handler _mainHandler;
    private HashMap<String, Object> _kvcValues;
    private List<Object[]> _kvoObservers;

    public NSObject() {
    }

    public static Selector selector(String selector) {
        return new Selector(selector);
    }

    static synchronized Handler mainHandler() {
        if (_mainHandler == null || _mainHandler.getLooper() != Looper.getMainLooper()) {
            _mainHandler = new Handler(Looper.getMainLooper());
        }
        return _mainHandler;
    }

    /**
     * Drops the delayed performs still waiting for target.
     */
    public static void cancelPreviousPerformRequestsWithTarget(Object target) {
        synchronized (_pendingPerforms) {
            // Runs the handler has not yet started are removed; one already running finds no list
            // left and still performs.
            List<Runnable> pending = _pendingPerforms.remove(target);
            if (pending != null) {
                for (Runnable r : pending) {
                    mainHandler().removeCallbacks(r);
                }
            }
        }
    }

    /**
     * Delayed performs run on the main thread.
     */
    private void performLater(final Selector selector, long delayMs, final Object... args) {
        final Object target = this;
        Runnable r = new Runnable() {
            public void run() {
                synchronized (_pendingPerforms) {
                    List<Runnable> pending = _pendingPerforms.get(target);
                    // The run removes itself before performing, and removes the target's entry
                    // once its list is empty, so the map does not keep finished targets.
                    if (pending != null && pending.remove(this) && pending.isEmpty()) {
                        _pendingPerforms.remove(target);
                    }
                }
                selector.perform(target, args);
            }
        };
        synchronized (_pendingPerforms) {
            // Keyed by identity, so objects with value equality such as NSRect or NSIndexPath keep
            // separate lists; registered before posting, so even a zero delay cannot run the task
            // before it is listed and leave a stale entry.
            _pendingPerforms.computeIfAbsent(target, k -> new ArrayList<>()).add(r);
        }
        mainHandler().postDelayed(r, delayMs);
    }

    public void performSelector(Selector selector, long delayMs) {
        performLater(selector, delayMs);
    }

    public void perform_with_afterDelay(Selector selector, Object arg, double seconds) {
        // Seconds to milliseconds, truncated: 1.5 gives 1500 and 0.0019 gives 1.
        performLater(selector, (long) (seconds * 1000), arg);
    }

    public void performSelector_inBackground_with(Selector selector, Object arg) {
        selector.performInBackground(this, arg);
    }

    /**
     * With wait the caller blocks until the main thread has run it; on the main thread that means
     * running it at once.
     */
    public void performSelector_onMainThread_with_waitUntilDone(final Selector selector, final Object arg, boolean wait) {
        // Posting and then waiting from the main thread would block the very thread that has to
        // run the selector.
        if (wait && Thread.isMainThread()) {
            selector.perform(this, arg);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        mainHandler().post(new Runnable() {
            public void run() {
                try {
                    selector.perform(NSObject.this, arg);
                } finally {
                    done.countDown();
                }
            }
        });
        if (wait) {
            try {
                done.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag; the call then returns without waiting for the
                // selector.
                java.lang.Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stores the value by key (no field is needed) and tells the observers of that key.
     */
    public void setValue_forKeyPath(Object value, String keyPath) {
        if (_kvcValues == null) {
            _kvcValues = new HashMap<>();
        }
        // A null value is stored too, and then hides any field of that name from valueForKeyPath,
        // which checks containsKey.
        _kvcValues.put(keyPath, value);
        if (_kvoObservers != null) {
            // Iterates a copy, so an observer may register more observers from inside its
            // callback.
            for (Object[] o : new ArrayList<>(_kvoObservers)) {
                if (keyPath.equals(o[1])) {
                    // Only New yields {"new": value}; a null value, or registration without New,
                    // gives an empty change, since the factory skips null values.
                    NSMutableDictionary change = o[2] == NSKeyValueObservingOption.New ? NSMutableDictionary.dictionaryWithObjectsAndKeys(value, "new") : new NSMutableDictionary();
                    ((NSObject) o[0]).observeValueForKeyPath_ofObject_change_context(keyPath, this, change, o[3]);
                }
            }
        }
    }

    /**
     * A stored value first, else a field of that name.
     */
    public Object valueForKeyPath(String keyPath) {
        if (_kvcValues != null && _kvcValues.containsKey(keyPath)) {
            return _kvcValues.get(keyPath);
        }
        return ReflectionHelper.getValue(this, keyPath);
    }

    public void addObserver_forKeyPath_options_context(NSObject observer, String keyPath, NSKeyValueObservingOption options, Object context) {
        if (_kvoObservers == null) {
            _kvoObservers = new ArrayList<>();
        }
        _kvoObservers.add(new Object[]{observer, keyPath, options, context});
    }

    public void observeValueForKeyPath_ofObject_change_context(String keyPath, NSObject object, NSDictionary change, Object context) {
    }
}
