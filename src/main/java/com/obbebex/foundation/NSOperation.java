package com.obbebex.foundation;

public class NSOperation extends NSObject {
    /**
     * A plain NSOperation does nothing when run; subclasses override main.
     */
    public NSOperation() {
    }

    /**
     * The work of the operation; a queue calls it on a background thread.
     */
    public void main() {
    }
}
