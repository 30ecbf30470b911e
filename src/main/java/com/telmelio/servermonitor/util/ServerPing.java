/*
 * Two reachability checks. pingHost runs a one-packet system ping, drains its output and error
 * streams on StreamGobbler threads, has a watchdog thread destroy the process after timeout
 * milliseconds, and returns the exit code, or -1 if the ping could not be run. testPort opens a
 * TCP connection with a timeout and returns SERVER_NORMAL or SERVER_ERROR. Both retry recursively
 * while reTry is above 1 and write failure text to the ServerMonitor log for StartTime through
 * PublicFunction.setLog.
 */
package com.telmelio.servermonitor.util;

import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.provider.LogInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ServerPing {
    /**
     * Result codes of testPort.
     */
    public static final int SERVER_NORMAL = 1000;
    public static final int SERVER_ERROR = 1001;

    /**
     * Static and shared by all calls; pingHost keeps each call's result in a local variable.
     */
    static int status = -1;//状态
    /*
     * 执行Ping命令，
     */

    public static int pingHost(final String ip, final int timeout,int reTry,ServerMonitor serverMonitor, long StartTime) {

        int result = -1;
        try {

            // -c 1 sends a single echo request; -w passes timeout to ping as its deadline.
            final Process p = Runtime.getRuntime().exec("ping -c 1 -w " + String.valueOf(timeout) + " " + ip);

            // Each stream is drained on its own thread, so ping cannot stall on a full pipe while
            // waitFor blocks.
            StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(),"OUTPUT",serverMonitor,StartTime);

            StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(),"ERROR",serverMonitor,StartTime);

            // start gobbling each stream
            errorGobbler.start();
            outputGobbler.start();

            // kill the process once the timeout has passed
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Destroying the process makes waitFor return even if ping hangs; after a
                        // quick ping the thread still sleeps the whole timeout before destroying
                        // the finished process.
                        sleep(timeout);//毫秒
                        p.destroy();//关闭process
                        status = -1;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            // Blocks until ping exits or is destroyed; exit code 0 means a reply arrived.
            result = p.waitFor();

            if (result != 0) {
                Log.e("执行ping \"" + ip + "\"时返回值=" + p.exitValue());
                // reTry counts total attempts: a call with 3 fails, recurses with 2, then with 1,
                // where 1 > 1 stops, giving three tries; 0 or 1 means one try.
                if(reTry>1) pingHost(ip,timeout,reTry - 1,serverMonitor,StartTime);
            }


        } catch (IOException e) {
            Log.e(e.getMessage());
        }catch (Exception e){
            Log.e(e.getMessage());}



        Log.d(ip+"服务器状态：",""+result);
        return result;
    }

    public static int testPort(String url, final int port, int timeout,int reTry, ServerMonitor serverMonitor, long StartTime) {

        Socket socket = null;
        // Starts at SERVER_ERROR's value 1001 and becomes SERVER_NORMAL only when a connect, this
        // one or a retry, succeeds within timeout milliseconds.
        int status = 1001;

        try {

            Log.d("socket tcp test :" + port);
            socket = new Socket();

            socket.connect(new InetSocketAddress(url, port), timeout);

            Log.d("网站端口检测", url + ": " + port + " is open");

            status = SERVER_NORMAL;

        } catch (SocketTimeoutException e) {
            Log.e("connect timeout" + e.getMessage());

            // The log text is never empty, because a null exception message becomes the string
            // null.
            LogInfo logInfo = new LogInfo(0,0,"",0,0,StartTime,""+e.getMessage(),0,"");
            PublicFunction.setLog(serverMonitor, StartTime, logInfo);

            // The retry result is returned, so a later success returns SERVER_NORMAL.
            if(reTry>1) status = testPort(url, port,timeout,reTry - 1, serverMonitor, StartTime);

        } catch (ConnectException e) {
            Log.e("connectE" + e.getMessage());

            LogInfo logInfo = new LogInfo(0,0,"",0,0,StartTime,""+e.getMessage(),0,"");
            PublicFunction.setLog(serverMonitor, StartTime, logInfo);

            if(reTry>1) status = testPort(url, port, timeout,reTry - 1, serverMonitor, StartTime);

        } catch (IOException e) {
            Log.e("IOe" + e.getMessage());

            LogInfo logInfo = new LogInfo(0,0,"",0,0,StartTime,""+e.getMessage(),0,"");
            PublicFunction.setLog(serverMonitor, StartTime, logInfo);

            if(reTry>1) status = testPort(url, port,timeout,reTry - 1, serverMonitor, StartTime);

        } catch (Exception e) {
            LogInfo logInfo = new LogInfo(0,0,"",0,0,StartTime,""+e.getMessage(),0,"");
            PublicFunction.setLog(serverMonitor, StartTime, logInfo);

            if(reTry>1) status = testPort(url, port,timeout,reTry - 1, serverMonitor, StartTime);
        } finally {
            Log.d("finally");
            Log.d("  tcp connected :   " + socket.isConnected());
            // Each attempt closes its own socket here, on success and failure alike.
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return status;
    }


    /**
     * Reads one process stream to its end, printing each line with a type prefix; only ERROR text,
     * if any, is stored as a log entry for StartTime.
     */
    static class StreamGobbler extends Thread
    {
        InputStream is;
        String type;
        ServerMonitor serverMonitor;
        long StartTime;


        StreamGobbler(InputStream is, String type, ServerMonitor serverMonitor, long createTime)
        {
            this.is = is;
            this.type = type;
            this.serverMonitor = serverMonitor;
            this.StartTime = createTime;
        }

        public void run()
        {
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                String line = null;
                String log = "";
                while ( (line = br.readLine()) != null) {
                    System.out.println(type + ">" + line);
                    // Collected as type>line entries, each ending with a newline.
                    log += type + ">" + line + "\n";
                }
                if(!log.equals("") && type.equals("ERROR")){
                    LogInfo logInfo = new LogInfo(0,0,"",0,0,StartTime,log,0,"");
                    PublicFunction.setLog(serverMonitor, StartTime, logInfo);
                }



            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            finally {
                try {
                    br.close();
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
