/*
 * Collects the router's local API paths next to its base address. Each path starts with a slash,
 * so it joins directly to DEFAULT_ADDRESS, whose default has no trailing slash. DEFAULT_ADDRESS is
 * read once when the class loads, so setting the property later has no effect.
 */
package com.obrato.constants;

public class GateWayAddress {
    /**
     * Starts as null and is not final; nothing in this class assigns it.
     */
    public static String SERVER_ADDRESS = null;
    /**
     * The router's fixed address, set by the system property obrato.gateway.
     */
    public static final String DEFAULT_ADDRESS = System.getProperty("obrato.gateway", "http://192.168.9.1");
    public static final String POST_LOGIN = "/api/system/login";
    public static final String Get_OUT = "/api/system/logout";
    public static final String POST_WIZARD = "/api/wizard/wizard";
    public static final String POST_CMD = "/api/system/cmd";
    public static final String GET_TERMINAL = "/api/ntwk/getNetworkInfo";
    public static final String POST_TERMINAL = "/api/ntwk/setNetworkInfo";
    public static final String GET_WAN_INFO = "/api/ntwk/getWantcpipInfo";
    public static final String POST_WAN_INFO = "/api/ntwk/setWantcpipInfo";
    public static final String GET_WIFI_CONFIG = "/api/ntwk/getwlanconf";
    public static final String POST_WIFI_CONFIG = "/api/ntwk/setwlanconf";
    /**
     * GET_RATE and GET_WAN_BAND_WIDTH hold the same path, so either name reaches the same
     * endpoint.
     */
    public static final String GET_RATE = "/api/ntwk/getWanBandWidth";
    public static final String POST_WIFI_POWER = "/api/ntwk/setrfpower";
    public static final String GET_WIFI_POWER = "/api/ntwk/getrfpower";
    public static final String GET_WIFI_SCHED = "/api/ntwk/getwifiwlsch";
    public static final String POST_WIFI_SCHED = "/api/ntwk/setwifiwlsch";
    public static final String POST_WAN_BAND_WIDTH = "/api/ntwk/setWanBandWidth";
    public static final String GET_WAN_BAND_WIDTH = "/api/ntwk/getWanBandWidth";

}
