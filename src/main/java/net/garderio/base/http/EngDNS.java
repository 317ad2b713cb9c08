/*
 * OkHttp DNS resolver that resolves through InetAddress.getAllByName and returns the addresses
 * with IPv4 ones placed first.
 */
package net.garderio.base.http;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class EngDNS implements Dns {
	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		if (TextUtils.isEmpty(hostname))
			throw new UnknownHostException("hostname == null");
		// InetAddress.getAllByName(host)方法，去做DNS解析
		try {
			// 循环遍历结果，并进行对应的判断处理
			List<InetAddress> inetAddressList = new ArrayList<InetAddress>();
			for (InetAddress address : InetAddress.getAllByName(hostname)) {
				//优先使用Ipv4
				if (address instanceof Inet4Address) {
					// Inserting at index 0 moves IPv4 addresses ahead but reverses their order:
					// results v6a, v4a, v4b give [v4b, v4a, v6a].
					inetAddressList.add(0, address);
				} else {
					inetAddressList.add(address);
				}
			}
			// 将最终结果进行返回,如果没有该域名的IP会抛出异常
			return inetAddressList;
		} catch (NullPointerException e) {
			// A NullPointerException from resolution is rethrown as the UnknownHostException the
			// Dns interface declares, keeping the original as its cause.
			UnknownHostException unknownHostException = new UnknownHostException("Broken system behavior");
			unknownHostException.initCause(e);
			throw unknownHostException;

		}
	}
}
