/*
 * Answers questions about network state and device addresses. A lazily created singleton holds the
 * application context and a ConnectivityManager, which the instance methods read for the active
 * network type, a 3G check, an availability check with a toast, and the carrier APN proxy. The
 * static methods need no instance: they read the Wi-Fi IP, walk the network interfaces for a local
 * or IPv4 address, or read total memory from /proc/meminfo.
 */
package com.brimemex.android.framework.utilssdk.base;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络相关操作工具类
 */
public final class NetworkUtils {
    /**
     * 单例对象
     */
    private static NetworkUtils INSTANCE;

    /**
     * WifiLock 独占锁的名字
     */
    private static final String WIFILOCK_NAME = "WIFILOCK";

    /**
     * WakeLock 手机独占锁的名字
     */
    private static final String WAKELOCK_NAME = "WAKELOCK";

    /**
     * 当前应用上下文
     */
    private final Context mContext;

    /**
     * 网络状态观察者
     */
    private ConnectivityManager mConnectivityManager;

    /**
     * Wi-Fi 独占锁
     */
    private volatile WifiManager.WifiLock mWifiLock;

    /**
     * 手机独占锁
     */
    private volatile PowerManager.WakeLock mWakeLock;

    /**
     * 网络可用状态
     */
    private volatile boolean mIsOpen;

    /**
     * 不允许直接实例化工具类,使用 {@link #getInstance}方法取得该类实例
     *
     * @param context
     */
    private NetworkUtils(Context context) {
        // Keeps the application context, so the singleton does not hold a shorter-lived context
        // such as an Activity.
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService
                (Context
                        .CONNECTIVITY_SERVICE);

    }

    /**
     * 取得工具类实例
     *
     * @param context
     * @return
     */
    public synchronized static NetworkUtils getInstance(Context context) {
        // A null context throws even when an instance already exists.
        if (context == null) {
            throw new NullPointerException();
        }
        // Only the first caller's context is used; context arguments passed on later calls are
        // ignored.
        if (INSTANCE == null) {
            INSTANCE = new NetworkUtils(context);
        }
        return INSTANCE;
    }

    /**
     * 获取网络类型
     *
     * @return networkType : -1------- 未连接网络
     * 0-------- 使用2G/3G移动流量
     * 1-------- 使用WiFi网络
     */
    public int getNetworkType() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        // Returns the ConnectivityManager type constant of the connected network, which is
        // TYPE_MOBILE (0) or TYPE_WIFI (1) in the documented cases; other connected types return
        // their own constants.
        return (activeNetwork != null && activeNetwork.isConnected())
                ? activeNetwork.getType() : -1;
    }

    /**
     * 得到设备的IP地址
     *
     * @param mContext
     * @return
     */
    public static String getWifiIp(Context mContext) {
        String ipAddress = "";
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context
                .WIFI_SERVICE);
        // Returns "no wifi" only when there is no WifiManager or no connection info; otherwise the
        // stored int is converted.
        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            int ipInt = wifiManager.getConnectionInfo().getIpAddress();
            ipAddress = intToIp(ipInt);
        } else {
            ipAddress = "no wifi";
        }

        return ipAddress;
    }

	/*
     * 将得到的int类型的IP转换为String类型
	 */

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 获取本机IP地址
     *
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address of any family, which may be IPv6.
                    // Returns null when there is none or when listing the interfaces fails.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 获取网络状态
     *
     * @param context
     * @return
     */
    public String getNetType(Context context) {
        String type = null;
        // Uses the context passed in rather than the stored one. Returns null when there is no
        // active network or its type is neither mobile nor Wi-Fi.
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (is3G()) {
                    type = "3g";
                } else {
                    type = "2g";
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "wifi";
            }

        }
        return type;
    }

    /**
     * 判断网络是否是3G
     */
    public boolean is3G() {
        // Expects an active network to exist; getNetType calls it only after checking for one.
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        int subType = info.getSubtype();
        boolean is3G = false;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                is3G = true;
                break;
            // LTE is counted as true here as well; any subtype not listed gives false.
            case TelephonyManager.NETWORK_TYPE_LTE:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                is3G = true;
                break;
            default:
                break;
        }
        return is3G;
    }

    /**
     * 检查网络可用状态
     *
     * @return 网络可用返回 true,否则返回 false
     */
    public boolean checkNetworkState() {
        if (mConnectivityManager == null || mConnectivityManager.getActiveNetworkInfo() == null
                || !mConnectivityManager.getActiveNetworkInfo().isAvailable()) {
            // Shows a toast as a side effect. The message comes from ResourceUtils, so
            // ResourceUtils.init must have been called first.
            Toast.makeText(mContext, ResourceUtils.getResString("lib_net_error"), Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取APN的代理
     *
     * @return
     */
    public InetSocketAddress getAPNProxy() {
        InetSocketAddress proxy = null;

        // A proxy is looked up only on a mobile connection; otherwise the method returns null.
        if (getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
            final Uri uri = Uri
                    .parse("content://telephony/carriers/preferapn");
            final Cursor c = mContext.getContentResolver().query(uri, null,
                    null, null, null);
            // Only the first row of the preferred APN query is read.
            if (c != null && c.moveToFirst()) {
                final String proxyAddress = c.getString(c
                        .getColumnIndex("proxy"));
                final String proxyPort = c.getString(c
                        .getColumnIndex("port"));
                // A blank proxy address gives null. A port of " 8080 " is trimmed to 8080, while a
                // port that cannot be parsed, such as "abc", falls back to 80.
                if (proxyAddress != null
                        && proxyAddress.trim().length() > 0) {
                    // 端口缺失或无法解析时使用默认端口 80
                    int port = 80;
                    if (proxyPort != null) {
                        try {
                            port = Integer.parseInt(proxyPort.trim());
                        } catch (NumberFormatException e) {
                            port = 80;
                        }
                    }
                    proxy = new InetSocketAddress(proxyAddress, port);
                }
            }
            // The cursor is closed whether or not a row was found.
            if (c != null)
                c.close();
        }
        return proxy;
    }

    public static String getMemoryTotal() {
        String memInfo_location = "/proc/meminfo";
        String memTotalLine = null;
        long initial_memory = 0L;
        try {
            FileReader localFileReader = new FileReader(memInfo_location);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader,
                    10000);
            memTotalLine = localBufferedReader.readLine();
            // Reads only the first line, taking its second whitespace-separated field as
            // kilobytes. "MemTotal: 2048 kB" gives 2048 * 1024 = 2097152 bytes. An IOException
            // leaves the result as "0".
            String[]fields = memTotalLine.split("\\s+");
            initial_memory = Long.valueOf(fields[1]) * 1024;
            localBufferedReader.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return String.valueOf(initial_memory);
    }

    public static String getIpv4Ip() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Unlike getLocalIpAddress, this accepts only IPv4 addresses, and it returns
                    // the string "null" rather than null when none is found or an exception
                    // occurs.
                    if (!inetAddress.isLoopbackAddress()&& inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "null";
    }
}
