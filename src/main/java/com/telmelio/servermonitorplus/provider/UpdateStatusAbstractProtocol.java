/*
 * Base class for protocol checkers. It defines the shared port-type keys, status values and
 * message formats, and declares the check, log-reading and access steps that each protocol
 * implements. initValues loads the timeout and retry count from the app's preferences into
 * package-visible fields that subclasses use, so it must run before those fields hold the saved
 * settings.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.SettingsActivity;

import java.util.List;

public abstract class UpdateStatusAbstractProtocol {


    public static final String SOCKET = "SOCKET";

    public static final String WEBSITE = "website";
    public static final String SERVER = "server";

    public static final String ICMP = "ICMP";

    public static final String FTP = "FTP";
    public static final String SSH = "SSH";
    public static final String SMTP = "SMTP";


    /**
     * Status values that SiteNotification compares against. FALSE marks the failure state and is a
     * string, not a boolean.
     */
    public static final String NORMAL = "normal";
    public static final String WARNING = "warning";
    public static final String FALSE = "false";
    public static final String UNKNOWN = "unknown";


    public static final String SUCCESS = "success";

    public static final String ERROR_PING_STATUS = "(Error) in %1$d ms";


    /**
     * Refers only to argument 2, so String.format still needs two arguments, and the first one is
     * ignored.
     */
    public static final String CONTENT_CHECK_ERROR = "Content check error in %2$d ms";
    public static final String ERROR_WEBSITE_STATUS = "%1$s Error in %2$d ms";
    public static final String NORMAL_WEBSITE_STATUS = "%1$s (OK) in %2$d ms";

    public static final String ERROR_SERVER_STATUS = "Port %1$s (close) in %u2$d ms";
    public static final String NORMAL_SERVER_STATUS = "Port %1$s (open) in %2$d ms";

    public static final String NORMAL_PING_STATUS = "(OK) in %1$d ms";

    public static final String NOT_GROUP_TITLE = "NotTitle";


    /**
     * Stays 0 until initValues runs. After that it defaults to 30000 when no preference has been
     * saved.
     */
    int timeout = 0;


    int retry;

    ServerMonitorPlus serverMonitor;
    SharedPreferences sp;

    /**
     * 获取站点的状态结果
     *
     * @param siteInfo             请求对象info
     * @param normalStatsCodeArray 用于http类型，拥有状态码的数组
     * @param timeout              超时时间
     */
    public abstract StatusResult getStatus(SiteInfo siteInfo, List<StatusResult> normalStatsCodeArray, int timeout);

    /**
     * 根据 logInfo 检查状态，并转化成 string
     */
    public abstract String checkStatusByLogInfo(LogInfo logInfo, SiteInfo siteInfo, int errorCount);

    /**
     * 访问服务器，返回本次访问的日志信息
     */
    public abstract LogInfo accessServer(SiteInfo siteInfo, int timeout, int retry);

    /**
     * 读取设置中的超时时间和重连次数
     */
    void initValues(Context context) {
        // Reads the same private preferences file that SettingsActivity names, so values saved
        // there apply here.
        sp = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        //获取超时时间
        timeout = sp.getInt("connection_timeout_data", 30000);
        //获取重连次数
        retry = sp.getInt("reconnect_tries_data", 0);
        // The application object must be a ServerMonitorPlus, or this cast throws
        // ClassCastException.
        serverMonitor = (ServerMonitorPlus) context.getApplicationContext();

    }


}
