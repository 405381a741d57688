/*
 * Returns the device's IPv4 address as a dotted string. When Wi-Fi is off, it scans the network
 * interfaces and returns the first non-loopback IPv4 address it finds. Otherwise, or when the scan
 * finds nothing or throws, it reads the Wi-Fi connection's integer address and converts it with
 * intToIp.
 */
package com.talmero.booktime.httpserver.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Network {

	/**
	 * 获取局域网ip地址
	 */
	public static String getLocalIp(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			// Only reached with Wi-Fi off; the first matching address in interface order wins.
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							if (inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				}
			} catch (SocketException ex) {
				ex.printStackTrace();
			}
		}
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		return intToIp(wifiinfo.getIpAddress());
	}

	/**
	 * 将int类型转换成ip地址类型
	 */
	private static String intToIp(int ipInt) {
		return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "."
				+ ((ipInt >> 16) & 0xFF) + "." + (ipInt >> 24 & 0xFF);
	}
}
