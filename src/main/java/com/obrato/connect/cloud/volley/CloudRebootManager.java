/*
 * Asks the device service over ZeroMQ to reboot and reports the result to a VolleyDataListener as
 * a DirectPostRetBean. doRequest runs the GET on a new thread. AbstractZmqManager calls
 * onZmqDataChanged or onZmqErrorOccurred from that thread, and these forward to the inherited
 * notify methods.
 */
package com.obrato.connect.cloud.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.cloud.zmq.AbstractZmqManager;
import com.obrato.connect.cloud.zmq.ZmqDataListener;
import com.obrato.connect.direct.bean.DirectPostRetBean;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class CloudRebootManager extends AbstractVolleyJSONObjectManager<DirectPostRetBean> implements ZmqDataListener {

    private AbstractZmqManager zmq;

    public CloudRebootManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> l) {
        super(queue, l);
        this.zmq = new AbstractZmqManager(this);
    }

    @Override
    public String getURL(String... params) {
        // No HTTP address is built; the request goes only over ZMQ.
        return "";
    }

    @Override
    public void manageResponse(JSONObject response) {
        try {
            DirectPostRetBean b = DirectPostRetBean.from(response);
            this.notifyDataChanged(b);
        } catch (JSONException e) {
            e.printStackTrace();
            this.notifyErrorOccurred("", "Response has wrong format for this JSON.");
        }
    }

    public void doRequest(final String devid, final String timestamp){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null payload is sent as an empty string in the data field.
                zmq.doGetRequest("api_system_reboot", devid, timestamp, null);
            }
        }).start();
    }

    @Override
    public void onZmqDataChanged(String data) {
        // A reply with code 0 is reported as a bean built from 0L, whatever else it holds.
        this.notifyDataChanged(new DirectPostRetBean(0L));
    }

    @Override
    public void onZmqErrorOccurred(String errCode, String errMsg) {
        this.notifyErrorOccurred(errCode,errMsg);
    }

}
