/*
 * The validation helpers keep no state: the length checks compare against the public static bounds
 * at call time, and the pattern checks must match the whole string. Every canned getter builds a
 * new bean per call. getDirectPostRet, getDirectPower, getDirectRate and getDirectWan draw values
 * from counter, while getDirectUsers, getDirectSched and getDirectWifi return fixed content. The
 * value any one of those four getters returns therefore depends on how many counter-using calls
 * came before it, across all four.
 */
package com.obrato.constants;

import com.obrato.connect.direct.bean.DirectConfig2GBean;
import com.obrato.connect.direct.bean.DirectConfig5GBean;
import com.obrato.connect.direct.bean.DirectGetPowerBean;
import com.obrato.connect.direct.bean.DirectGetRateBean;
import com.obrato.connect.direct.bean.DirectGetSchedBean;
import com.obrato.connect.direct.bean.DirectGetUserBean;
import com.obrato.connect.direct.bean.DirectGetWanBean;
import com.obrato.connect.direct.bean.DirectGetWifiBean;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.bean.DirectUserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds canned responses and holds validation limits; the getters share one counter, so each call
 * changes what later calls return.
 */
public class D {
    public static boolean FLAG = false;
    /**
     * The bounds are public and not final, so code elsewhere can change them, and both length
     * checks see the new values on their next call.
     */
    public static int PASS_LEN_MIN = 8;
    public static int PASS_LEN_MAX = 63;
    public static int SSID_LEN_MIN = 1;
    public static int SSID_LEN_MAX = 29;

    /**
     * Both ends are inclusive: 8 and 63 pass, while 7 and 64 fail.
     */
    public static boolean isPasswordLengthValid(int len) {
        return PASS_LEN_MIN <= len && len <= PASS_LEN_MAX;
    }

    /**
     * Also inclusive: a length of 1 or 29 passes, while 0 or 30 fails.
     */
    public static boolean isSsidLengthValid(int len) {
        return SSID_LEN_MIN <= len && len <= SSID_LEN_MAX;
    }

    //汉字、数字、大写字母、小写字母和下划线
    private final static Pattern PATTERN = Pattern.compile("[\u4e00-\u9fa50-9a-zA-Z_]+");

    /**
     * matches() needs the whole string to consist of allowed characters, and the + needs at least
     * one, so "" returns false. A string with a space or hyphen, such as "a-b", also fails. A null
     * argument throws NullPointerException.
     */
    public static boolean isValid(String string) {
        return PATTERN.matcher(string).matches();
    }

    private static long counter = 0;

    /**
     * The code follows the counter's parity: counter 0 gives 0, counter 1 gives 1, counter 2 gives
     * 0 again.
     */
    public static DirectPostRetBean getDirectPostRet() {
        final DirectPostRetBean b = new DirectPostRetBean();
        b.setCode(counter++ % 2);
        return b;
    }

    /**
     * Null or empty input returns false without compiling the pattern. Otherwise the pattern is
     * compiled anew on each call and must match the entire string.
     */
    public static boolean isEmail(String strEmail) {
        Pattern p;
        Matcher m;
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        boolean b;

        if (strEmail == null || "".equals(strEmail)) {
            b = false;
        } else {
            p = Pattern.compile(strPattern);
            m = p.matcher(strEmail);
            b = m.matches();
        }
        return b;
    }

    /**
     * Returns two fixed entries with no ids set. Both share the same MAC string, so a caller
     * keying on MAC sees them as one device.
     */
    public static DirectGetUserBean getDirectUsers() {
        final List<DirectUserBean> list = new ArrayList<>();
        list.add(new DirectUserBean().withIpAddr("192.168.1.101").withMacAddr("12:34:56:78:90:AB").withDevType("Huawei")
                .withLocal(0L).withConnectType(0L).withComment("").withUpTime(0L).withStatus(1L).withLimitEnable(1L)
                .withSpeedPer(33L));
        list.add(new DirectUserBean().withIpAddr("192.168.1.108").withMacAddr("12:34:56:78:90:AB").withDevType("Iphone")
                .withLocal(1L).withConnectType(1L).withComment("").withUpTime(0L).withStatus(1L).withLimitEnable(1L)
                .withSpeedPer(66L));
        final DirectGetUserBean b = new DirectGetUserBean();
        b.setUser(list);
        return b;
    }

    public static DirectGetPowerBean getDirectPower() {
        final DirectGetPowerBean b = new DirectGetPowerBean();
        // counter % 6 gives 0 to 5, and 3 is then mapped to 0, so the cycle reads 0, 1, 2, 0, 4, 5
        // and 3 never appears.
        b.setPowerMode(counter++ % 6);
        if (3 == b.getPowerMode()) {
            b.setPowerMode(0L);
        }
        return b;
    }

    public static DirectGetRateBean getDirectRate() {
        final DirectGetRateBean b = new DirectGetRateBean();
        b.setAuto(0L);
        // Bandwidth cycles from 1024 to 10240 in steps of 1024, e.g. counter = 4 gives 5 * 1024 = 5120.
        b.setBandWidth((counter++ % 10 + 1) * 1024L);
        return b;
    }

    /**
     * Returns fixed times without leading zeros and does not touch counter.
     */
    public static DirectGetSchedBean getDirectSched() {
        final DirectGetSchedBean b = new DirectGetSchedBean();
        b.setEnabled(1L);
        b.setStartTime("7:29");
        b.setEndTime("18:34");
        return b;
    }

    public static DirectGetWifiBean getDirectWifi() {
        DirectConfig2GBean b2 = new DirectConfig2GBean();
        b2.setEnabled(Boolean.TRUE);
        b2.setChannel(0L);
        b2.setEnctype(4L);
        b2.setKey("abcd");
        b2.setSsid("xyz");
        DirectConfig5GBean b5 = new DirectConfig5GBean();
        b5.setEnabled(Boolean.TRUE);
        b5.setChannel(0L);
        b5.setEnctype(6L);
        b5.setKey("abcd5G");
        b5.setSsid("5Gxyz");
        DirectGetWifiBean ret = new DirectGetWifiBean();
        ret.setConfig2g(b2);
        ret.setConfig5g(b5);
        return ret;
    }

    public static DirectGetWanBean getDirectWan() {
        DirectGetWanBean b = new DirectGetWanBean();
        // counter % 3 gives 0, 1 or 2, and 2 is mapped to 3, so type is 0, 1 or 3. For example,
        // entering with counter 5 gives type 3, then dnsMode 6 % 2 = 0, then macCloneEnabled 7 % 3
        // = 1.
        b.setType(counter++ % 3);
        if (2 == b.getType()) {
            b.setType(3L);
        }
        b.setIpaddr("192.168.1.133");
        b.setNetmask("255.255.255.0");
        b.setGateway("192.168.1.1");
        // counter is advanced twice per call, once for the type and once for dnsMode, which shifts the
        // sequence every other getter sees.
        b.setDnsMode(counter++ % 2);
        b.setDns1("8.8.8.8");
        b.setDns2("4.4.4.4");
        b.setFixedIpMtuSize(1500L);
        b.setDhcpMtuSize(1600L);
        b.setPppMtuSize(1700L);
        b.setPppoeName("user");
        b.setPppoePass("abc");
        // counter is read without advancing it, so this value follows from the two increments just
        // above.
        b.setMacCloneEnabled(counter % 3);
        b.setClonedMac("12:34:56:78:90:AB");
        return b;
    }
}
