/*
 * Sends JSON GET and POST requests through a shared Volley RequestQueue and turns the results into
 * calls on a VolleyDataListener. The instance is itself the response and error listener of each
 * request it builds. onResponse hands the parsed JSONObject to the subclass's manageResponse,
 * which reports a T through notifyDataChanged, and onErrorResponse goes through manageError to
 * notifyErrorOccurred. Subclasses supply the address through getURL, which the no-URL overloads
 * call with no arguments. Every request sends an If-Modified-Since header of "0" and has Volley's
 * response cache turned off.
 */
package tools.googletools;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractVolleyJSONObjectManager<T> implements Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * May be null; each do*Request method then reports "RequestQueue is null." with an empty code
     * instead of sending anything.
     */
    private RequestQueue que = null;
    /**
     * Optional; when null, both notify methods do nothing, so results and errors are dropped.
     */
    private VolleyDataListener<T> vdListener = null;

    public AbstractVolleyJSONObjectManager(RequestQueue que,
                                           VolleyDataListener<T> vdListener) {
        this.que = que;
        this.vdListener = vdListener;
    }

    /**
     * Builds a code and a message from a VolleyError. The code is the HTTP status when a network
     * response exists, else empty. The message is the error's localized message, falling back to
     * the status or to a fixed text. For example, a 404 with no message gives code "404" and
     * message "return code: 404". The method is public and not final, so subclasses may override
     * it; onErrorResponse still routes through it.
     */
    public void manageError(VolleyError error) {
        String errCode = "";
        String errMsg = "";
        if (error == null) {
            errMsg = "There is a null VolleyError";
            notifyErrorOccurred(errCode, errMsg);
        } else {
            if (error.networkResponse != null)
                errCode = String.valueOf(error.networkResponse.statusCode);

            if (error.getLocalizedMessage() == null) {
                if (error.networkResponse == null) {
                    errMsg = "There is a null network response of Volley ErrorList.";
                }
                else {
                    errMsg = "return code: " + errCode;
                }
            }
            else
                errMsg = error.getLocalizedMessage();
            notifyErrorOccurred(errCode, errMsg);
        }
    }

    public abstract void manageResponse(JSONObject response);

    /**
     * Receives no arguments from the overloads in this class; how any given strings shape the
     * address is up to the subclass.
     */
    public abstract String getURL(String ...str);

    public final void doGetRequest() {
        doGetRequest(getURL());
    }

    public final void doGetRequestWithTimeout(int milliSeconds) {
        doGetRequestWithTimeout(getURL(), milliSeconds);
    }

    public final void doPostRequest(JSONObject params) {
        doPostRequest(getURL(), params);
    }

    public final void doPostRequestWithTimeout(JSONObject params, int milliSeconds) {
        doPostRequestWithTimeout(getURL(), params, milliSeconds);
    }

    public final void doGetRequest(String url) {
        if (que != null) {
            // The anonymous subclass exists only to supply headers; the returned map is the whole
            // header set for the request.
            JsonObjectRequest r = new JsonObjectRequest(Request.Method.GET,
                    url,
                    null,
                    this,
                    this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("If-Modified-Since", "0");
                    return header;
                }
            };
            // Volley could otherwise answer a repeated GET from its cache; with caching off, each
            // call reaches the network. No retry policy is set here, so Volley's default applies.
            r.setShouldCache(false);
            que.add(r);
        }else {
            notifyErrorOccurred("", "RequestQueue is null.");
        }
    }

    public final void doGetRequestWithTimeout(String url, int milliSeconds) {
        if (que != null) {
            JsonObjectRequest r = new JsonObjectRequest(Request.Method.GET,
                    url,
                    null,
                    this,
                    this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("If-Modified-Since", "0");
                    return header;
                }
            };
            // Sets a timeout of milliSeconds, one retry and a backoff multiplier of 1, so the
            // retry's timeout doubles: 5000 gives a first try of 5000 ms and a retry of 10000 ms.
            r.setRetryPolicy(new DefaultRetryPolicy(milliSeconds, 1, 1));
            r.setShouldCache(false);
            que.add(r);
        }else {
            notifyErrorOccurred("", "RequestQueue is null.");
        }
    }

    public final void doPostRequest(String url, JSONObject params) {
        if (que != null) {
            JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, url, params, this, this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("If-Modified-Since", "0");
                    return header;
                }
            };
            // Uses a fixed policy of 3000 ms, then one retry at 6000 ms; doPostRequestWithTimeout
            // takes another value.
            r.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
            r.setShouldCache(false);
            que.add(r);
        }else {
            notifyErrorOccurred("", "RequestQueue is null.");
        }
    }

    public final void doPostRequestWithTimeout(String url, JSONObject params, int milliSeconds) {
        if (que != null) {
            JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST,
                    url,
                    params,
                    this,
                    this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("If-Modified-Since", "0");
                    return header;
                }
            };
            r.setShouldCache(false);
            r.setRetryPolicy(new DefaultRetryPolicy(milliSeconds, 1, 1));
            que.add(r);
        }else {
            notifyErrorOccurred("", "RequestQueue is null.");
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        manageError(error);
    }

    @Override
    public final void onResponse(JSONObject response) {
        manageResponse(response);
    }


    protected final void notifyDataChanged(T data) {
        if (vdListener != null)
            vdListener.onDataChanged(data);
    }

    protected final void notifyErrorOccurred(String errCode, String errMsg) {
        if (vdListener != null)
            vdListener.onErrorOccurred(errCode, errMsg);
    }
}
