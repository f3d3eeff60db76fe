/*
 * Implementers get the two changes as separate calls, with no detail about the network.
 */
package com.zendesk.sdk.network;

/**
 * Hears when the network comes and goes.
 */
public interface NetworkAware {

    void onNetworkAvailable();

    void onNetworkUnavailable();
}
