package com.cyvatix.sdk;

import com.cyvatix.sdk.inner.platform.IListener;

/**
 * The game's (or merge layer's) listener of the channel SDK.
 */
public interface CyvaTixChannelListener extends IListener {
}
