/*
 * Runs an embedded HTTP server on port 6678, built on NanoHTTPD's SimpleWebServer. When the URI
 * contains "data", serve looks for keywords in the raw query string and calls the
 * OnResponseListener to reload, delete or update server and website entries, or to stream the
 * database. It then answers with whatever text setData last stored. The listener calls run before
 * the reply is built, so a listener that calls setData during its callback has the new text
 * returned. Every other URI is served from the app's "www" assets, and openServer must be called
 * before any request is accepted.
 */
package com.telmelio.webserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class WebServer extends SimpleWebServer {
    public static final int REMOTE_PORT = 6678;

    private static final String URL_DATA = "data";

    private static final int REQUEST_CODE_SERVER = 1;
    private static final int REQUEST_CODE_WEBSITE = 2;

    private OnResponseListener mListener;
    private Context mContext;
    private String mData;

    public WebServer(Context context) {
        // The root directory here is used only by the super.serve fallback for data requests when
        // no data text is set.
        super(null, REMOTE_PORT, new File("/assets/www"), true);
        mContext = context;
    }

    public void setOnResponseListener(OnResponseListener listener){
        mListener = listener;
    }

    public void setData(String data){
        mData = data;
    }

    @Override
    public Response serve(IHTTPSession session){
        String uri = session.getUri();
        Log.d("YYY", "uri:" + uri);
        Log.d("YYY", "param:" + session.getQueryParameterString());
        // This is a substring match, so any path containing "data", such as "/mydata.js", takes
        // this branch.
        if(uri.contains(URL_DATA)){
            String queryParameterString = session.getQueryParameterString();
            if(!TextUtils.isEmpty(queryParameterString)){
                // The order of checks matters: a query holding "display_origin_data" is never
                // treated as a delete or an update.
                if(queryParameterString.contains("server") && queryParameterString.contains("display_origin_data")){
                    if(mListener != null) mListener.initDataResponse(REQUEST_CODE_SERVER);
                }else if(queryParameterString.contains("website") && queryParameterString.contains("display_origin_data")){
                    if(mListener != null) mListener.initDataResponse(REQUEST_CODE_WEBSITE);
                }
                else if(queryParameterString.contains("delete")){
                    // The position is the second &-separated piece of the query, so
                    // "delete=server&2" gives 2. If that piece is missing or not an integer, the
                    // call throws.
                    int pos = Integer.parseInt(queryParameterString.split("&")[1]);
                    if(mListener != null) {
                        mListener.deleteSiteResponse(pos);
                        if(queryParameterString.contains("server"))
                            mListener.initDataResponse(REQUEST_CODE_SERVER);
                        else if(queryParameterString.contains("website"))
                            mListener.initDataResponse(REQUEST_CODE_WEBSITE);
                    }
                }else if(queryParameterString.contains("download_db")) {
                    InputStream inputStream = mListener.getDatabaseFile();
                    Response.IStatus status = Response.Status.OK;
                    String mimeType = "application/octet-stream";

                    // A chunked response streams the file without knowing its length. The
                    // Content-Disposition header makes the browser save it as ServerMonitor.db.
                    Response response = NanoHTTPD.newChunkedResponse(status, mimeType, inputStream);
                    response.addHeader("Content-Disposition", "attachment; filename=ServerMonitor.db");
                    return response;
                }
                else{
                    Map<String, List<String>> parameters = session.getParameters();
                    // Only parameter names are forwarded, never their values. Each name other than
                    // "type" causes an update followed by a reload. "server" is checked before
                    // "website", so a query containing both is treated as server.
                    for(Map.Entry<String, List<String>> entry : parameters.entrySet()){
                        String key = entry.getKey();
                        Log.i("key:",key);
                        if(!key.equals("type")){
                            if(mListener != null){
                                if(queryParameterString.contains("server")) {
                                    mListener.updateSiteResponse("server",key);
                                    mListener.initDataResponse(REQUEST_CODE_SERVER);
                                }
                                else if(queryParameterString.contains("website")){
                                    mListener.updateSiteResponse("website",key);
                                    mListener.initDataResponse(REQUEST_CODE_WEBSITE);
                                }
                            }
                        }
                    }
                }
            }
            // With no data set (null or empty), the request is passed to SimpleWebServer's own
            // serving from its root directory.
            if(TextUtils.isEmpty(mData)) return super.serve(session);
            else{
                return newFixedLengthResponse(mData);
            }
        }
        try {
            // Paths ending in a slash get index.html, so "/" reads the asset "www/index.html", and
            // the MIME type comes from the file extension.
            if (uri.equals("/") || uri.endsWith("/")) {
                uri += "index.html";
            }
            String imagePath = "www" + uri;
            InputStream inputStream = mContext.getAssets().open(imagePath);

            Response.IStatus status = Response.Status.OK;
            String mimeType = NanoHTTPD.getMimeTypeForFile(uri);

            return NanoHTTPD.newChunkedResponse(status, mimeType, inputStream);
        } catch (IOException e) {
            Log.e("WebServer", "Error serving file", e);
            // A missing asset makes open throw, which is answered with a plain-text 404.
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Error 404, file not found.");
        }
    }

    public void openServer() throws IOException {
        // The second argument makes the listener thread a daemon, so it does not keep the process
        // alive by itself.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /**
     * initDataResponse receives 1 for the server list and 2 for the website list.
     */
    public interface OnResponseListener{
        void initDataResponse(int requestCode);
        void deleteSiteResponse(int pos);
        void updateSiteResponse(String target,String data);
        InputStream getDatabaseFile();
    }
}
