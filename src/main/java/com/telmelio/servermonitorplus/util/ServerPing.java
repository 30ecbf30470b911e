/*
 * Checks whether a host is reachable, either by running the system ping command or by opening a
 * TCP connection to a port, and returns the outcome as a LogInfo holding a status code and a log
 * text. pingHost starts one ping process per attempt and reads its output and error streams on two
 * StreamGobbler threads. A separate watcher thread destroys the process after the timeout. The
 * exit status becomes the status code, and the collected error text becomes the log record. Both
 * checks retry until one attempt succeeds or the attempts run out, so the LogInfo holds the result
 * of the last attempt made.
 */
package com.telmelio.servermonitorplus.util;

import com.telmelio.servermonitorplus.provider.LogInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ServerPing {

  public static final int SERVER_NORMAL = 1000;
  public static final int SERVER_ERROR = 1001;
  /**
   * 250 is the SMTP reply code for a completed request.
   */
  public static final int SERVER_SMTP_NORMAL = 250;


  /**
   * @param IPAddr : host 網址 或 ip
   */
  public static LogInfo pingHost(String IPAddr, int timeout, int count)
  {
    Process p;
      LogInfo logInfo = new LogInfo();
    // The post-decrement test gives count + 1 attempts at most: with count 2 the tests see 2, 1
    // and 0, so there are three runs.
    do {
      try {
        p = Runtime.getRuntime().exec("ping -c 1 -w "+timeout+" "+IPAddr);

        // any error message?
        StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");
        // any output?
        StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");

        // Both streams are drained while the process runs, so ping cannot stall on a full output
        // pipe.
        errorGobbler.start();
        outputGobbler.start();

        // p is reassigned on each attempt, so it is not effectively final; the anonymous thread
        // needs this fixed copy to capture it.
        final Process finalP = p;
        new Thread() {
          public void run() {
            try {
              // Kills the ping after timeout milliseconds if it is still running, so the waitFor
              // below cannot wait forever on a hung process.
              sleep(timeout);
              finalP.destroy();
            } catch (InterruptedException e) {
              System.out.println(e.getMessage());
            }
          }
        }.start();
        int exitStatus = p.waitFor();
        logInfo.setStatus_code(String.valueOf(exitStatus));
        // siteLog is written by the gobbler thread, so the join is needed before reading it;
        // without it the field could still be null.
        errorGobbler.join();
        // Stays null when ping wrote nothing to its error stream.
        logInfo.setLog_record(errorGobbler.siteLog);
        if(exitStatus == 0){
            /* status
                0 成功
                1 連線不通
                2 錯誤
            */
            break;
        }
      } catch (IOException e) {
        // When exec itself fails, this attempt leaves logInfo as the previous attempt left it.
        System.out.println(e.getMessage());
      } catch (InterruptedException e) {
        System.out.println(e.getMessage());
      }
    }while(count-- > 0);

      return logInfo;
  }

  /**
   * Reads one stream line by line on its own thread and echoes each line as type + ">" + line.
   * Only an ERROR gobbler keeps the accumulated text, in siteLog.
   */
  static class StreamGobbler extends Thread
  {
    InputStream is;
    String type;
    String siteLog;

    StreamGobbler(InputStream is, String type)
    {
      this.is = is;
      this.type = type;
    }

    public void run()
    {
      InputStreamReader isr = null;
      BufferedReader br = null;
      try
      {
        isr = new InputStreamReader(is);
        br = new BufferedReader(isr);
        String line=null;
          String all = "";
        while ( (line = br.readLine()) != null) {
          System.out.println(type + ">" + line);
            // A stderr line "unknown host" adds "ERROR>unknown host\n".
            all = all + type + ">" + line + "\n";
        }
          // Output gobblers, and error gobblers that saw no lines, leave siteLog null.
          if(!all.equals("") && type.equals("ERROR")){
              siteLog = all;
          }
      } catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
      finally{
        try {
          br.close();
          isr.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

    /**
     * Port 偵察
     *
     * @param host IP or 網址
     */
  public static LogInfo testPort(String host, int port, int timeout, int count) {
      Socket socket = null;
      LogInfo logInfo = new LogInfo();
      do {
          try {
              InetSocketAddress socketAddress = new InetSocketAddress(host, port);

              socket = new Socket();
              // timeout is in milliseconds here. On success the code is set to SERVER_NORMAL and
              // the loop ends; each failure overwrites the message and sets SERVER_ERROR.
              socket.connect(socketAddress, timeout);
              logInfo.setStatus_code(String.valueOf(SERVER_NORMAL));
              logInfo.setLog_record("success");
              break;
          } catch (SocketTimeoutException e) {
              System.out.println(e.getMessage());
              logInfo.setLog_record(e.getMessage());
              logInfo.setStatus_code(String.valueOf(SERVER_ERROR));
          }catch (ConnectException e){
              System.out.println(e.getMessage());
              logInfo.setLog_record(e.getMessage());
              logInfo.setStatus_code(String.valueOf(SERVER_ERROR));
          }catch (IOException e) {
              System.out.println(e.getMessage());
              logInfo.setLog_record(e.getMessage());
              logInfo.setStatus_code(String.valueOf(SERVER_ERROR));
          }catch (Exception e) {
              System.out.println(e.getMessage());
              logInfo.setLog_record(e.getMessage());
              logInfo.setStatus_code(String.valueOf(SERVER_ERROR));
          } finally {
              // We've done the test, and we are closing the socket anyway
              if (socket != null && !socket.isClosed()) {
                  try {
                      socket.close();
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          }
      }while(count-- > 0);
      return logInfo;
  }
}
