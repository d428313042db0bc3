/*
 * Reads connection state from a Context's connectivity and Wi-Fi services, including the current
 * Wi-Fi link and its DHCP gateway. It can also open the wireless settings screen or switch to a
 * saved Wi-Fi network. connectWithSsid builds on isWifiConnected, which pairs the Wi-Fi check with
 * the SSID from getCurrentConnectionInfo.
 */
package tools.androidtools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.List;

/**
 * 
 * 功能：网络工具 
 *
 */
public class NetStatusUs {
	 /** 
     * 功能：是否连接 
     */ 
	public static boolean isConnected(Context act){
		// Stays false when the service reports no networks; becomes true at the first connected
		// one.
		boolean flag = false;
		ConnectivityManager mgr =  (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = mgr.getAllNetworkInfo();
		if (infos == null) {
			flag = false;
		} else {
			for(NetworkInfo info : infos) {
				if (info.isConnected()) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/** 
     * 功能：是否用wifi网络 
     */  
    public static boolean isWifiConnected(Context act) {  
        ConnectivityManager connectivityManager = (ConnectivityManager) act  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo wifiNetworkInfo = connectivityManager  
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
        // A missing Wi-Fi network info, as on a device without Wi-Fi, counts as not connected.
        if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {  
            return true;  
        }  
        return false;  
    }  
    
    /** 
     * 功能：是否用特定名字的手机热点连接 
     */  
	public static boolean isWifiConnected(Context act,String SSID)
	{
		// The SSID is read only after the Wi-Fi check passes; the match is an exact,
		// case-sensitive comparison with the SSID WifiInfo reports.
		return isWifiConnected(act) && getCurrentConnectionInfo(act).getSSID().equals(SSID);
	}
	
	/** 
     * 功能：跳转到网络设置界面 
     */  
	public static void goNetSettingUI(Activity act) {
		// Opens the system wireless settings screen by explicit component; request code 0 comes
		// back to the activity's onActivityResult.
		Intent intent = new Intent("/").setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"))
				.setAction(Intent.ACTION_VIEW);
		act.startActivityForResult(intent, 0);
	}
	
	/** 
     * 功能：得到网关Ip 
     */  
	public static int getGatewayIP(Context act)
	{
		WifiManager wm = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
		// Returns the gateway as the int DhcpInfo packs it in, not as dotted text.
		return wm.getDhcpInfo().gateway;
	} 
	
	/** 
     * 功能：得到现在wifi链接信息 
     */  
	public static WifiInfo getCurrentConnectionInfo(Context act)
	{
		WifiManager wm = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}
	
	/** 
     * 功能：连接已经保存的wifi或者热点 
     */  
	public static boolean connectWithSsid(Context act,final String SSID) {
		if(SSID==null)
		{
			return false;
		}
		
		// Already being on the requested network counts as success, with no change to the
		// configuration.
		if(!isWifiConnected(act, SSID))
		{
			WifiManager wm = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
			// getConfiguredNetworks can return null, for example when Wi-Fi is off: nothing to enable.
			List<WifiConfiguration> li = wm.getConfiguredNetworks();
			for (WifiConfiguration l : li == null ? Collections.<WifiConfiguration>emptyList() : li) {
				// Only the first saved network whose SSID matches exactly is enabled; passing true
				// makes enableNetwork disable the others, and its result is returned.
				if (l.SSID.equals(SSID)) {
					return wm.enableNetwork(l.networkId, true);
				}				
			}
		}
		else
		{
			return true;
		}
		
		// Reached when no saved network matches.
		return false;
	}
	
	/**
	 * 
	 * 防止实例化的方法
	 */
	private NetStatusUs() { 
		throw new UnsupportedOperationException(this.getClass() 
				.getSimpleName() + " can not be instantiated."); 
	} 
}
