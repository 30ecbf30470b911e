/*
 * Checks an SMTP server by opening a TCP connection, reading its greeting, sending HELO and
 * reading the reply, then records the reply's three-digit code in a log entry. accessServer marks
 * only a reply code of 250 as success, and getStatus shows only a stored code of 250 as open.
 * checkStatusByLogInfo instead relies on the log entry's success flag and the slow threshold.
 */
package com.telmelio.servermonitorplus.provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class SMTPProtocol extends UpdateStatusAbstractProtocol {

    @Override
    public LogInfo accessServer(SiteInfo info, int test_connection_timeout, int priority) {

        long start, duration, end;
        String errorMsg = null;
        // Starts at 1001 and is replaced only when the HELO read returns a line, so a connect
        // failure, timeout, parse error or closed stream leaves 1001.
        int response = 1001;

        start = System.currentTimeMillis(); // Start the clock

        // Create a socket with a timeout
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(info.getSite_address(), info.getServer_port()),test_connection_timeout);
            // The same timeout bounds each readLine, so a silent server throws
            // SocketTimeoutException into the catch instead of blocking.
            socket.setSoTimeout(test_connection_timeout);


            // Create an input stream reader & a buffered reader
            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Get the output stream from the socket.
            OutputStream os = socket.getOutputStream();
            // Read the server greeting line.
            String smtpResponse, sendStatement;
            int smtpResponseCode = 0;
            smtpResponse = input.readLine();
            if(smtpResponse!= null && !smtpResponse.equals(""))
            {
                // substring(0, 3) throws on a line shorter than three characters and parseInt
                // throws on non-digits; both land in the catch with response still 1001.
                smtpResponseCode = Integer.parseInt(smtpResponse.substring(0, 3));
            }
            // SMTP HELO command
            sendStatement="HELO "+info.getSite_address()+"\r\n";
            os.write(sendStatement.getBytes("UTF-8"));
            smtpResponse = input.readLine();
            if(smtpResponse!= null && !smtpResponse.equals(""))
            {
                smtpResponseCode = Integer.parseInt(smtpResponse.substring(0, 3));
            }

            //After get HELO response , we could treat SMTP server have responsed the HELO
            //command.
            if(smtpResponse != null)
            {
                // If the HELO reply is an empty line, the greeting's code is kept here. For
                // example, greeting "220 ready" followed by "" gives 220, which is not success.
                response = smtpResponseCode;
            }
            socket.close();
        } catch (Exception e)
        {
            e.printStackTrace();
            errorMsg = e.getMessage();
        }
        finally
        {
            // Closing again after the close in the try has no effect on a Socket, and this close
            // also covers the exception path.
            try { socket.close(); } catch (Exception ignored) { }
        }

        end = System.currentTimeMillis();
        // Duration spans the connect, both reads and any exception handling, and is cast to int
        // for the log.
        duration = end-start;

        LogInfo logInfo;

        if(response == 250)
        {
            logInfo = new LogInfo(0,info.getId(),String.valueOf(response),(int)duration,priority,start,"",0,"", 1);
        }else
        {
            // For a non-250 reply that raised no exception, errorMsg is still null at this point.
            logInfo = new LogInfo(0,info.getId(),String.valueOf(response),(int)duration,priority,start,errorMsg,0,"", 0);
        }

        return logInfo;
    }

    @Override
    public StatusResult getStatus(SiteInfo info, List<StatusResult> resultList, int request_api_slow_setting) {

        StatusResult result = new StatusResult();

        String site_name = info.getSite_name();
        String site_id = ""+info.getId();
        String site_status_code = info.getStatus_code();
        int request_time = info.getRequest_time();
        int server_port   = info.getServer_port();


        result.setSiteType("server");
        result.setSiteId("#"+site_id);
        result.setSiteName(site_name);
        result.setTitleInfo(" ");
        result.setIsTitle("NotTitle");

        // A site that was never checked shows as unknown: either the code is null, or the code is
        // "0" with a request time of 0.
        if(site_status_code == null || (request_time == 0 && site_status_code.equals("0")))
        {
            result.setStatusString("Unknown");
            result.setNormal("unknown");
        }
        else
        {
            if(!site_status_code.equals("") && site_status_code.equals(String.valueOf(250)))
            {
                // A time at or above the slow threshold counts as warning. For example, with a
                // threshold of 800, 800 ms gives warning and 799 ms gives normal.
                if(request_time>=request_api_slow_setting)
                    result.setNormal("warning");
                else
                    result.setNormal("normal");

                result.setStatusString(String.format("Port %1$s (open) in %2$d ms", String.valueOf(server_port), request_time));
            }
            else
            {
                result.setNormal("false");
                result.setStatusString(String.format("(Error) in %1$d ms", request_time));
            }
        }

        return result;
    }

    @Override
    public String checkStatusByLogInfo(LogInfo logInfo, SiteInfo siteInfo, int request_api_slow) {
        int responseTime = logInfo.getRequest_time();
        String code = logInfo.getStatus_code();
        int is_success = logInfo.getIs_success();
        String status;
        // Order matters: unknown is tested first and the success flag second, so a failed entry is
        // false even when it was fast.
        if (code == null || (responseTime == 0 && "0".equals(code))) {
            status = "unknown";
        } else  if (is_success == 0) {
            status = "false";
        } else if (responseTime >= request_api_slow) {
            status = "warning";
        } else {
            status = "normal";
        }
        return status;
    }
}
