/*
 * Holds app-wide login and connection state for the whole process and hands out shared services.
 * Credentials, token, device serial, SSID and phone id are each cached in a field. Each is loaded
 * from SharedPreUs storage on first read, and its setter writes both the field and storage, so
 * values survive restarts. A lazily created Volley queue carries requests, including the blocking
 * re-login in doReLogin, which posts the stored direct credentials to the direct login URL.
 * Activities register through addActivity so exit can finish them all before killing the process,
 * and navigation helpers and a static countdown dialog serve the screens.
 */
package com.obrato.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obrato.R;
import com.obrato.activity.LoginActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.volley.DirectPostLoginManager;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;
import com.orm.SugarApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.NetStatusUs;
import tools.androidtools.ResUs;
import tools.androidtools.SharedPreUs;
import tools.httptools.HttpManager;
import tools.j2setools.StrUs;
import tools.tools.CrashHandler;
import tools.widget.EasyCountDownDialog;

/**
 * 全局应用
 * 全局变量和状态应该在这里受管理
 * <p/>
 * 做缓存
 */
public class ObraToApplication extends SugarApp {
    /**
     * Null means not yet loaded; the matching getter then reads the stored value and caches it
     * here.
     */
    private String cloudPassword;
    private String cloudUsername;
    private String directPassword;
    private String directUsername;
    private String token;
    private String phoneUUID;
    /**
     * Kept only in memory, unlike its neighbours; getTimestamp turns null into an empty string.
     */
    private String timestamp;
    private String ssid;
    private String devSn;

    /**
     * Written by setConnectType, but getConnectType reads the stored int instead of this field.
     */
    private ConnectType connectType;
    private SharedPreferences preferences = null;
    private RequestQueue queue;
    private String gatewayIP;

    /**
     * Built on the first getDirectRetMsg call and reused afterwards.
     */
    private Map<Long, String> directRetMsg;

    /**
     * Activities registered through addActivity, finished together by exit.
     */
    private List<Activity> activities;

    public static int PullDownLimit = 10;

    /**
     * Last dialog shown by showEasyCountDownDialog; each call replaces it.
     */
    public static EasyCountDownDialog easyCountDownDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        //Activity缓存
        activities = new ArrayList<>();

        try {
            // Loads a certificate from the app assets into the shared HttpManager; if the asset
            // cannot be opened the IOException is only printed and startup continues without it.
            HttpManager.getInstantial().setCertificates(getAssets().open("seapai.cer"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getTimestamp() {
        // Empty string until setTimestamp has been called.
        return timestamp == null ? "" : timestamp;
    }

    public void setTimestamp(Long timestamp) {
        // Stored as the decimal text of the Long, so 1500 becomes "1500"; a null argument throws
        // NullPointerException at toString.
        this.timestamp = timestamp.toString();
    }

    public String getToken() {
        // The stored value is read only while the field is null, and after that the cached field
        // is returned; the other credential getters follow the same pattern.
        if (this.token == null) {
            this.token = SharedPreUs.getShareString(this, "appToken");
        }
        return this.token;
    }

    public void setToken(String token) {
        // Writes storage and field together so the two copies agree; the other setters do the
        // same, in one order or the other.
        SharedPreUs.setShareString(this, "appToken", token);
        this.token = token;
    }

    public String getPhoneUUID() {
        if (this.phoneUUID == null) {
            this.phoneUUID = SharedPreUs.getShareString(this, "appPhone");
        }
        return this.phoneUUID;
    }

    public void setPhoneUUID(String phoneUUID) {
        SharedPreUs.setShareString(this, "appPhone", phoneUUID);
        this.phoneUUID = phoneUUID;
    }

    public String getCloudPassword() {
        if (this.cloudPassword == null) {
            this.cloudPassword = SharedPreUs.getShareString(this, "appCloudPwd");
        }
        return this.cloudPassword;
    }

    public void setCloudPassword(String cloudPassword) {
        this.cloudPassword = cloudPassword;
        SharedPreUs.setShareString(this, "appCloudPwd", cloudPassword);
    }

    public String getCloudUsername() {
        if (this.cloudUsername == null) {
            this.cloudUsername = SharedPreUs.getShareString(this, "appCloudName");
        }
        return cloudUsername;
    }

    public void setCloudUsername(String cloudUsername) {
        this.cloudUsername = cloudUsername;
        SharedPreUs.setShareString(this, "appCloudName", cloudUsername);
    }

    public String getDirectPassword() {
        if (this.directPassword == null) {
            this.directPassword = SharedPreUs.getShareString(this, "appDirectPwd");
        }
        return directPassword;
    }

    public void setDirectPassword(String directPassword) {
        SharedPreUs.setShareString(this, "appDirectPwd", directPassword);
        this.directPassword = directPassword;
    }

    public String getDirectUsername() {
        if (this.directUsername == null) {
            this.directUsername = SharedPreUs.getShareString(this, "appDirectName");
        }
        return directUsername;
    }

    public void setDirectUsername(String directUsername) {
        this.directUsername = directUsername;
        SharedPreUs.setShareString(this, "appDirectName", directUsername);
    }

    public String getSsid() {
        if (this.ssid == null) {
            this.ssid = SharedPreUs.getShareString(this, "appSsid");
        }
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
        SharedPreUs.setShareString(this, "appSsid", ssid);
    }

    public SharedPreferences getSharedPreferences() {
        if (this.preferences == null) {
            // With readAgain false, defaults from setting_preference are applied only if they have
            // not been applied before, so values the user changed are kept.
            PreferenceManager.setDefaultValues(this, R.xml.setting_preference, false);
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return this.preferences;
    }

    public RequestQueue getRequestQueue() {
        // One queue per application, created on first use and shared by every caller, doReLogin
        // included.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        return queue;
    }

    public String getGatewayIP() {
        // When D.FLAG is set, the fixed default address is used and the network is not checked.
        if (D.FLAG) {
            // Every branch also writes the chosen address into the static
            // GateWayAddress.SERVER_ADDRESS, so other code reading that field sees the latest
            // result.
            GateWayAddress.SERVER_ADDRESS = GateWayAddress.DEFAULT_ADDRESS;
            return GateWayAddress.SERVER_ADDRESS;
        }
        if (!NetStatusUs.isWifiConnected(this)) {
            // Without a Wi-Fi connection the address falls back to loopback.
            GateWayAddress.SERVER_ADDRESS = "http://127.0.0.1";
        } else {
            // The gateway arrives as an int and StrUs turns it into address text behind the http
            // prefix.
            GateWayAddress.SERVER_ADDRESS = "http://" + StrUs.getIPStringFromInt(NetStatusUs.getGatewayIP(this));
        }
        return GateWayAddress.SERVER_ADDRESS;
    }

    public ConnectType getConnectType() {
        // Read fresh on every call; only a stored value equal to DIRECT's value selects DIRECT,
        // and any other value, including whatever getShareInt gives when nothing is stored, yields
        // CLOUD.
        int storedType = SharedPreUs.getShareInt(this, "appConnectType");

        if (storedType == ConnectType.DIRECT.getValue()) {
            return ConnectType.DIRECT;
        } else {
            return ConnectType.CLOUD;
        }

    }

    public void setConnectType(ConnectType connectType) {
        // Persists the enum's int value, which is the form getConnectType compares against.
        SharedPreUs.setShareInt(this, "appConnectType", connectType.getValue());
        this.connectType = connectType;
    }

    public String getDevSn() {
        if (this.devSn == null) {
            this.devSn = SharedPreUs.getShareString(this, "appDevSn");
        }
        return devSn;
    }

    public void setDevSn(String devSn) {
        SharedPreUs.setShareString(this, "appDevSn", devSn);
        this.devSn = devSn;
    }

    public Boolean doReLogin() {
        // Synchronized list so the listeners, which may run on another thread, and this waiting
        // method can share it; its first element is the outcome.
        final List<Boolean> ret = Collections.synchronizedList(new ArrayList<Boolean>());
        Map<String, String> m = new HashMap<>();
        m.put("username", getDirectUsername());
        m.put("password", getDirectPassword());
        // The body is a JSON object with username and password taken from the stored direct
        // credentials.
        JSONObject j = new JSONObject(m);
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, DirectPostLoginManager.getURL(), j, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    DirectPostRetBean b = DirectPostRetBean.from(jsonObject);
                    Long code = b.getCode();
                    // A response code of 0 counts as success; any other code counts as failure.
                    ret.add(0 == code ? Boolean.TRUE : Boolean.FALSE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed counts as failure.
                    ret.add(Boolean.FALSE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP errors count as failure.
                ret.add(Boolean.FALSE);
            }
        });
        getRequestQueue().add(r);
        // 只等待一次异步结果
        boolean flag = ret.isEmpty();
        while (flag) {
            try {
                Thread.sleep(2000);
                flag = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        // No result within the pause gives FALSE; otherwise the first recorded outcome is
        // returned.
        return ret.isEmpty() ? Boolean.FALSE : ret.get(0);
    }

    /**
     * 把Activity放到cache中，方便最后的程序退出
     *
     * @param activity Activity
     */
    public void addActivity(Activity activity) {
        // Each call appends, so the same activity added twice is held twice.
        activities.add(activity);
    }

    /**
     * 关闭所有的Activity窗体，退出程序
     */
    public void exit() {
        for (Activity activity : activities) {
            // Activities that are already finishing are skipped so finish is not called on them
            // again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Ends the whole process once the activities are finished, so nothing after exit runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 对于直连模式下的错误信息处理
     *
     * @return 信息
     */
    public Map<Long, String> getDirectRetMsg() {
        if (directRetMsg == null) {
            // Maps direct-mode codes -3, -2, 2, 3 and 4 to localized strings; any other code gives
            // null from Map.get.
            directRetMsg = new HashMap<>();
            directRetMsg.put(-3L, ResUs.getString(getApplicationContext(), R.string.msgNeg3String));
            directRetMsg.put(-2L, ResUs.getString(getApplicationContext(), R.string.msgNeg2String));
            directRetMsg.put(2L, ResUs.getString(getApplicationContext(), R.string.msg2String));
            directRetMsg.put(3L, ResUs.getString(getApplicationContext(), R.string.msg3String));
            directRetMsg.put(4L, ResUs.getString(getApplicationContext(), R.string.msg1String));
        }
        return directRetMsg;
    }

    /**
     * 跳转登陆页面
     *
     * @param activity Activity
     */
    public void gotoLoginActivity(Activity activity) {
        Intent i = new Intent(activity, LoginActivity.class);
        // The new screen is started before the caller is finished; the fade transition applies
        // from API level ECLAIR upward.
        activity.startActivity(i);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
        // Finishing the caller removes it from the back stack, so Back does not return to it.
        activity.finish();
    }

    /**
     * 跳转向导登陆页面
     *
     * @param activity Activity
     */
    public void gotoWizardActivity(Activity activity) {
        Intent i = new Intent(activity, LoginActivity.class);
        // Differs from gotoLoginActivity only by this true extra, stored under the key read from
        // keyIsSwitchUser.
        i.putExtra(getString(R.string.keyIsSwitchUser), true);
        activity.startActivity(i);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
        activity.finish();
    }

    /**
     * 显示easyCountDownDialog
     */

    public static void showEasyCountDownDialog(Activity activity, int countDown, String message) {
        // Replaces the static reference with a new dialog that counts down from countDown and
        // shows message.
        easyCountDownDialog = EasyCountDownDialog.newInstance(countDown).withMessage(message);
        // Shown through the activity's platform fragment manager with no tag.
        easyCountDownDialog.show(activity.getFragmentManager(), null);
    }
}
