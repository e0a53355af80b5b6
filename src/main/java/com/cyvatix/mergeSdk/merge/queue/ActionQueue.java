/*
 * FIFO of QueuedActions that flush runs once each, in order.
 */
package com.cyvatix.mergeSdk.merge.queue;

import java.util.LinkedList;

/**
 * Runs queued actions in order, each once.
 */
public class ActionQueue {

    private final LinkedList<QueuedAction> actions = new LinkedList<>();

    public synchronized void enqueue(QueuedAction action) {
        actions.add(action);
    }

    public void flush() {
        QueuedAction action;
        // Takes one action per lock, so actions run unlocked, and ones enqueued meanwhile run in
        // this same flush.
        while ((action = next()) != null) {
            action.execute();
        }
    }

    private synchronized QueuedAction next() {
        return actions.poll();
    }
}
