/*
 * Holds the cloud server's base addresses and request paths. The two ORIGINAL constants are read
 * from system properties once, at class load. SERVER_ADDRESS and ZMQ_ADDRESS start as mutable
 * copies of them, so code can point at another server and later restore the defaults from the
 * ORIGINAL values. The paths end with "?" so query parameters can follow directly.
 */
package com.obrato.constants;

public class ServerAddress {
    public static final String ORIGINAL_ZMQ_ADDRESS = System.getProperty("obrato.zmq", "tcp://203.0.113.10:60655");
    public static final String ORIGINAL_SERVER_ADDRESS = System.getProperty("obrato.server", "http://203.0.113.10:60680");
    /**
     * Public and non-final, so every reader sees whatever value was last assigned, not necessarily
     * the property value.
     */
    public static String SERVER_ADDRESS = ORIGINAL_SERVER_ADDRESS;
    public static String ZMQ_ADDRESS = ORIGINAL_ZMQ_ADDRESS;
    public static final String GET_REGISTER = "/api/services/regapi/Get_Regist_user?";
    public static final String GET_LOGIN = "api/services/auth/login?";
    /**
     * The terminal, WAN, Wi-Fi config, power and schedule paths, for both get and post, all hold
     * one and the same path, so the request's own parameters must tell the server which data is
     * meant.
     */
    public static final String POST_TERMINAL = "/api/services/getwifi/getWifiInfo?";
    public static final String GET_TERMINAL = "/api/services/getwifi/getWifiInfo?";

    public static final String POST_WAN_INFO = "/api/services/getwifi/getWifiInfo?";
    public static final String GET_WAN_INFO = "/api/services/getwifi/getWifiInfo?";

    public static final String POST_WIFI_CONFIG = "/api/services/getwifi/getWifiInfo?";
    public static final String GET_WIFI_CONFIG = "/api/services/getwifi/getWifiInfo?";

    public static final String POST_WIFI_POWER = "/api/services/getwifi/getWifiInfo?";
    public static final String GET_WIFI_POWER = "/api/services/getwifi/getWifiInfo?";

    public static final String POST_WIFI_SCHED = "/api/services/getwifi/getWifiInfo?";
    public static final String GET_WIFI_SCHED = "/api/services/getwifi/getWifiInfo?";

    public static final String GET_CLIENTS = "/api/services/client/getclient?";

    public static final String GET_CHANGE_PWD = "/api/services/dev/Updatep?";

    public static final String GET_DEVs = "/api/services/dev/getInfo?";

    public static final String GET_UPDATE_USER_ID = "/api/services/dev/Updateuserid?";

    public static final String GET_USERNAME = "/api/services/dev/Getusername?";

    public static final String UNBIND_DEV = "/api/services/dev/Deleteuserid?";
}
