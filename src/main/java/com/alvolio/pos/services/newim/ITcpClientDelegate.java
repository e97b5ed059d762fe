/*
 * Callbacks for connect, disconnect, errors and received bytes with a length.
 */
package com.alvolio.pos.services.newim;

public interface ITcpClientDelegate {


    void onConnected();
    void onDisconnected();
    void onDataReceived(byte[] data, int length);
    void onError(Exception ex);
}
