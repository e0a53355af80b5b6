/*
 * A deferred piece of work that ActionQueue.flush runs once.
 */
package com.cyvatix.mergeSdk.merge.queue;

/**
 * An action held until the SDK is initialised.
 */
public interface QueuedAction {

    void execute();
}
