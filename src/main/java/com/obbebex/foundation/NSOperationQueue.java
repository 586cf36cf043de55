/*
 * One shared queue that hands each operation's main to a cached thread pool, so operations may run
 * at the same time and in no set order.
 */
package com.obbebex.foundation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NSOperationQueue {
    private static final NSOperationQueue defaultQueue = new NSOperationQueue();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NSOperationQueue defaultQueue() {
        return defaultQueue;
    }

    public void addOperation(final NSOperation operation) {
        executor.execute(new Runnable() {
            public void run() {
                operation.main();
            }
        });
    }
}
