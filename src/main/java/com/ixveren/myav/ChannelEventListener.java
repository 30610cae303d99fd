/*
 * Callback taking a product, a channel state and three further integer values.
 */
package com.ixveren.myav;

public interface ChannelEventListener {
    void onChannelEvent(ProductInfo productInfo, int channelState, int value1, int value2, int value3);
}
