/*
 * Static helpers for emptiness, IPv4 and MAC checks, lenient Long parsing and int-to-address
 * conversion.
 */
package tools.j2setools;

/**
 * 功能：
 * 字符串工具
 */
public class StrUs {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 功能：
	 * 点分十进制 IPv4 地址，如 192.168.1.1
	 */
	public static boolean isIP(String s) {
		return s != null && s.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/**
	 * 功能：
	 * MAC 地址，如 00:1A:2B:3C:4D:5E，首字节在前
	 */
	public static boolean isMac(String s) {
		return s != null && s.matches("[0-9A-Fa-f]{2}([:-][0-9A-Fa-f]{2}){5}");
	}

	public static Long getLong(String s) {
		try {
			// Null, blank, non-numeric or out-of-range input returns null instead of throwing.
			return Long.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * 功能：
	 * 小端序的 int（如 DhcpInfo.gateway）转为 a.b.c.d
	 */
	public static String getIPStringFromInt(int ip) {
		// Example: 0x0101A8C0 gives 192.168.1.1. Using >>> for the top byte keeps it positive when
		// the high bit is set.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}
}
