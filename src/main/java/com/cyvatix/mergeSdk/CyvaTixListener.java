package com.cyvatix.mergeSdk;

import com.cyvatix.mergeSdk.merge.IListener;

/**
 * The game's listener for SDK results.
 */
public interface CyvaTixListener extends IListener {
}
