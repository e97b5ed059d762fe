/*
 * Callback for passing a received response string on as text.
 */
package com.alvolio.pos.services.newim;

public interface ServiceListener {
    public void receivedResponse(String data);
}
