/*
 * Callbacks for the single outcome of a ZMQ request.
 */
package com.obrato.connect.cloud.zmq;

public interface ZmqDataListener {

    public void onZmqDataChanged(final String data);
    public void onZmqErrorOccurred(final String errCode, final String errMsg);

}
