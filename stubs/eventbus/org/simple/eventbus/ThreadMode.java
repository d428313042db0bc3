/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), which no reachable registry serves.
 */
package org.simple.eventbus;

/** Where a subscriber runs: MAIN on the main thread, POST on the posting thread. */
public enum ThreadMode {
    /**
     * AndroidEventBus also has an ASYNC mode; this stub has only MAIN and POST.
     */
    MAIN, POST
}
