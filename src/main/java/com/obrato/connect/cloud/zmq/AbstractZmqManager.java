/*
 * Performs one blocking ZeroMQ request/reply exchange per call and reports the result to one
 * ZmqDataListener. doGetRequest and doPostRequest only fix the type field before calling
 * doRequest. doRequest wraps the command in a JSON envelope and sends it on a fresh REQ socket
 * with a random identity. It then classifies the reply as success (code 0), server error, timeout
 * or malformed, and calls the listener on the caller's thread.
 */
package com.obrato.connect.cloud.zmq;

import com.obrato.constants.ServerAddress;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.zeromq.ZMQ;

import tools.androidtools.L;

public class AbstractZmqManager {

    /**
     * This listener is given once at construction and receives exactly one callback per doRequest
     * call.
     */
    private ZmqDataListener listener;

    public AbstractZmqManager(ZmqDataListener listener) {
        this.listener = listener;
    }

    public String getAddress() {
        return ServerAddress.ZMQ_ADDRESS;
    }

    /**
     * The call blocks for up to 6000 ms and then fires exactly one listener callback, so callers
     * run it on a worker thread.
     */
    public void doRequest(final String type, final String cmd, final String devid, final String times, final JSONObject data){
        Map<String, Object > paramsMap = new HashMap<>();
        paramsMap.put("type", type);
        paramsMap.put("cmd", cmd);
        paramsMap.put("devid", devid);
        paramsMap.put("times", times);
        // A null payload goes out as an empty string rather than being left out.
        paramsMap.put("data", data==null?"":data);

        JSONObject params = new JSONObject(paramsMap);
        String sendData = params.toString();
        L.i("send data: "+type+" "+cmd);

        // request/reply socket: send once and wait for the answer
        ZMQ.Context context = ZMQ.context(1);
        // A new context and socket are made on every call; both are closed after the reply, the
        // socket without lingering so that terminating the context does not wait on an unsent
        // request.
        ZMQ.Socket requester = context.socket(ZMQ.REQ);
        // With this timeout, recv returns null when no reply arrives in 6000 ms, which leads to
        // the null-data error below.
        requester.setReceiveTimeOut(6000);
        final SimpleDateFormat sf = new SimpleDateFormat("MMddHHmmssSSSS");
        Random r = new Random();
        StringBuilder sb =  new StringBuilder();
        sb.append(sf.format(new Date()));
        sb.append(r.nextInt(10000));
        // The identity is a 14-digit timestamp (month through four-digit milliseconds) followed by
        // an unpadded random number from 0 to 9999. This gives 15 to 18 characters, so concurrent
        // requests are unlikely to share one.
        String identity = sb.toString();
        requester.setIdentity(identity.getBytes());

        L.i("zmq socket: "+getAddress());
        requester.connect(getAddress());
        requester.send(sendData.getBytes(), 0);
        String recv = null;
        byte[] reply = requester.recv(0);

        L.i("recv: "+reply);
        requester.setLinger(0);
        requester.close();
        context.term();

        // A timeout or failed receive ends up here with an empty error code.
        if (reply == null) {
            this.listener.onZmqErrorOccurred("", "ZMQ returns a null data.");
        } else {
            try {
                String s = new String(reply);
                L.i("recv string:"+s);
                recv = s;

                JSONObject o = new JSONObject(recv);
                // A reply that lacks an integer code also throws, so it is reported as invalid
                // JSON.
                int code = o.getInt("code");
                if (code == 0) {
                    // Success hands over the whole raw reply string.
                    this.listener.onZmqDataChanged(recv);
                } else {
                    // The non-zero code is passed as text and the message is left empty.
                    this.listener.onZmqErrorOccurred(String.valueOf(code), "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.listener.onZmqErrorOccurred("", "ZMQ returned data is not a valid JSON.");
            }
        }
    }

    public void doGetRequest(final String cmd, final String devid, final String times, final JSONObject data){
        doRequest("GET", cmd, devid, times, data);
    }

    public void doPostRequest(final String cmd, final String devid, final String times, final JSONObject data){
        doRequest("POST", cmd, devid, times, data);
    }
}
