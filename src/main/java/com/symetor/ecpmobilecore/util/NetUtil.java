/*
 * Network and device-identity helpers: a connectivity check, the local IPv4 address, the wlan0 MAC
 * address, a device number that prefers the MAC over ANDROID_ID, and an A-record lookup.
 * dnsResolve either uses the system resolver or, when a server is given, builds a DNS query by
 * hand and sends it over UDP port 53. It passes the reply to firstARecord, which walks it with
 * skipName. Failures come back as "" (null for dnsResolve) instead of exceptions.
 */
package com.symetor.ecpmobilecore.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Random;

/**
 * 网络信息
 */
public class NetUtil {

	/**
	 * Placeholder address that Android reports when the real MAC is hidden; it is treated as no
	 * MAC.
	 */
	private static final String NO_MAC = "02:00:00:00:00:00";

	public static boolean isNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or it is not connected yet.
		return info != null && info.isConnected();
	}

	/**
	 * 第一个非回环的IPv4地址，没有时返回""
	 */
	public static String getIpAddress(Activity activity) {
		try {
			// Interfaces and addresses are checked in enumeration order. The first IPv4 address
			// that is not loopback wins, and IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * wlan0的MAC地址（aa:bb:cc:dd:ee:ff），取不到时返回""
	 */
	public static String getMacAddress(Activity activity) {
		try {
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			if (mac == null || mac.length == 0) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				// Each byte becomes two lowercase hex digits, and the bytes are joined by colons.
				sb.append(String.format("%02x", b & 0xff));
			}
			String ret = sb.toString();
			return NO_MAC.equals(ret) ? "" : ret;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备唯一号：MAC地址，取不到时为ANDROID_ID
	 */
	@SuppressLint("HardwareIds")
	public static String getUniquNO(Activity activity) {
		String mac = getMacAddress(activity);
		if (mac.length() > 0) {
			return mac;
		}
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 向serverIp（53端口）查询domain的A记录，返回第一个IPv4地址；serverIp为空时用系统解析。失败返回null
	 */
	public static String dnsResolve(String domain, String serverIp) {
		if (CommHelper.checkNull(domain)) {
			return null;
		}
		// Without a server, the system resolver is used and its first IPv4 result is returned.
		if (CommHelper.checkNull(serverIp)) {
			try {
				for (InetAddress address : InetAddress.getAllByName(domain)) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		DatagramSocket socket = null;
		try {
			// Random id in 0..65534, written into the query header; a reply is accepted only if it
			// carries the same id.
			int id = new Random().nextInt(0xffff);
			ByteArrayOutputStream query = new ByteArrayOutputStream();
			// The 12-byte header holds the id, the flags, a question count of one and zero counts
			// for the other sections.
			query.write(new byte[] { (byte) (id >> 8), (byte) id, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0 });
			// The name is written as labels, each a length byte followed by its ASCII bytes; for
			// example, "a.bc" becomes 1 'a' 2 'b' 'c'.
			for (String label : domain.trim().split("\\.")) {
				byte[] bytes = label.getBytes("US-ASCII");
				query.write(bytes.length);
				query.write(bytes);
			}
			// A zero byte ends the name. Type 1 and class 1 follow, asking for an IPv4 address
			// record, the type firstARecord looks for.
			query.write(new byte[] { 0, 0, 1, 0, 1 });
			byte[] request = query.toByteArray();
			socket = new DatagramSocket();
			// receive waits at most 5 seconds; a timeout throws and the method returns null.
			socket.setSoTimeout(5000);
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(serverIp.trim()), 53));
			// 512 bytes is the standard size limit for a DNS message over UDP.
			byte[] buf = new byte[512];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			return firstARecord(buf, packet.getLength(), id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private static String firstARecord(byte[] buf, int len, int id) {
		// Rejects a reply shorter than the header, one with a different id, or one with a nonzero
		// response code in the low four bits of byte 3.
		if (len < 12 || (((buf[0] & 0xff) << 8) | (buf[1] & 0xff)) != id || (buf[3] & 0x0f) != 0) {
			return null;
		}
		int qd = ((buf[4] & 0xff) << 8) | (buf[5] & 0xff);
		int an = ((buf[6] & 0xff) << 8) | (buf[7] & 0xff);
		int pos = 12;
		for (int i = 0; i < qd; i++) {
			// Each question is a name followed by 4 bytes of type and class, and is skipped whole.
			pos = skipName(buf, pos, len) + 4;
		}
		for (int i = 0; i < an && pos < len; i++) {
			// Each answer is a name followed by 10 fixed bytes: type (2), class (2), TTL (4) and
			// data length (2). The data comes after them.
			pos = skipName(buf, pos, len);
			if (pos + 10 > len) {
				return null;
			}
			int type = ((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff);
			int rdLength = ((buf[pos + 8] & 0xff) << 8) | (buf[pos + 9] & 0xff);
			pos += 10;
			// Only a type-1 record with 4 bytes of data is taken. Other records, such as a CNAME
			// placed before the address, are skipped by their data length.
			if (type == 1 && rdLength == 4 && pos + 4 <= len) {
				// The four bytes are masked to 0-255 and joined with dots, for example
				// 192.168.0.1.
				return (buf[pos] & 0xff) + "." + (buf[pos + 1] & 0xff) + "." + (buf[pos + 2] & 0xff) + "." + (buf[pos + 3] & 0xff);
			}
			pos += rdLength;
		}
		return null;
	}

	private static int skipName(byte[] buf, int pos, int len) {
		while (pos < len) {
			int l = buf[pos] & 0xff;
			// A zero byte ends the name, and the position just past it is returned. Example:
			// starting at 12 over the bytes 1 a 2 b c 0, the loop steps to 14, then 17, and
			// returns 18.
			if (l == 0) {
				return pos + 1;
			}
			// When the top two bits are set, the byte starts a two-byte pointer to a name
			// elsewhere, and that pointer ends the name here.
			if ((l & 0xc0) == 0xc0) {
				return pos + 2;
			}
			pos += l + 1;
		}
		return pos;
	}
}
