/*
 * Runs the command string given at construction on a background thread and gathers its standard
 * output, one line per entry, into al. readend is cleared when a run starts and set once reading
 * stops, normally or after an exception. Both fields are volatile, so another thread polling
 * readend sees these writes.
 */
package com.telmelio.servermonitor.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PingRead {

    public volatile boolean readend = false;

    public volatile List<String> al = null;
    
    
    private String mPingUrl;
    private Context mContext;
    public PingRead(Context context, String pingurl) {
        this.mPingUrl = pingurl;
        this.mContext = context;
    }

    public class ReadPingContextThread extends Thread {
        public void run() {
        	
            // A fresh list is made on each run, so anyone still holding the previous list sees no
            // new lines.
            al = new ArrayList<String>(100);
            al.clear();
            readend = false;

            Runtime run = Runtime.getRuntime();
            Process proc = null;
            
            try {
                String str = mPingUrl;
                proc = run.exec(str);
                // Lines are read only after the command has exited.
                proc.waitFor();
                InputStream input = proc.getInputStream();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(input));
                StringBuffer stringBuffer = new StringBuffer();
                String line = "";
                while ((line = in.readLine()) != null) {
                    al.add(line);
                    // Pauses 200 ms between lines, so al fills gradually.
                    sleep(200);
                } 
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
                readend = true;
            }
        }
    }
}
