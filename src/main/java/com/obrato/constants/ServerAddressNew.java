/*
 * Holds complete URLs for the newer cloud service, used as they are rather than joined to a base
 * address. The auth and device URLs end with "?" for query parameters. The update check and the
 * version file folder use plain http on another port, and VER_FILE_URL ends with a slash so a file
 * name can be appended.
 */
package com.obrato.constants;

public class ServerAddressNew {
    public static final String API = "https://cloud.router.example:5080/oapi?";
    public static final String LOGIN = "https://cloud.router.example:5080/web/auth/login?";
    /**
     * LOOUT is the same string as LOGIN, so logout requests go to the login URL.
     */
    public static final String LOOUT = LOGIN;
    public static final String REGISTER = "https://cloud.router.example:5080/web/auth/register?";
    public static final String RESETPASSWROD = "https://cloud.router.example:5080/web/auth/send_resetmail?";
    public static final String ACTIVEUSER = "https://cloud.router.example:5080/web/auth/send_activate_mail?";
    public static final String BIND = "https://cloud.router.example:5080/web/device/bind_dev?";
    public static final String UNBAND = "https://cloud.router.example:5080/web/device/unbind_dev?";
    public static final String BIND_LIST = "https://cloud.router.example:5080/web/device/bind_list?";

    public static final String CHECK_UPDATE = "http://cloud.router.example:6080/app/Index/checkUpdate";
    public static final String VER_FILE_URL = "http://cloud.router.example:6080/Public/upload/app/";
}
