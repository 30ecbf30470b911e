/*
 * Runs blocking HTTP GET checks against a URL. TestUrl calls executeHttpGet once and repeats only
 * after an exception, turning each failure into an HttpResponseInfo that carries an error record.
 * executeHttpGet opens an HttpURLConnection, stores the status code, and reads the body through
 * getBytesByInputStream, which collects a whole stream into a byte array. No state is shared
 * between calls, so each check uses its own connection.
 */
package com.telmelio.servermonitorplus.util;

import android.util.Log;

import com.telmelio.servermonitorplus.entity.HttpResponseInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpConnect {
	private static final String DEFAULT_CHARSET = "ISO-8859-1";

	private static HttpClient mHttpClient;

	private static HttpClient getHttpClient(int timeout) {
		if (mHttpClient == null) {
			try {
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, DEFAULT_CHARSET); //setting a default charset
				HttpProtocolParams.setUseExpectContinue(params, true);
				ConnManagerParams.setTimeout(params, timeout);
				HttpConnectionParams.setConnectionTimeout(params, timeout);
				HttpConnectionParams.setSoTimeout(params, timeout);
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				registry.register(new Scheme("https",
						SSLSocketFactory.getSocketFactory(), 443));
				ClientConnectionManager manager = new ThreadSafeClientConnManager(
						params, registry);
				mHttpClient = new DefaultHttpClient(manager, params);
			} catch (Exception e) {
				e.printStackTrace();
				return new DefaultHttpClient();
			}
		}
		return mHttpClient;
	}

	/**
	 * Exceptions from URL parsing, connecting or reading are not caught here and reach the caller.
	 * The connection is still disconnected first, in the finally block.
	 */
	public static HttpResponseInfo executeHttpGet(String strURL, int timeout)
			throws Exception {

		HttpResponseInfo responseInfo = new HttpResponseInfo();

		URL url = new URL(strURL);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		try {

		// Asks the server not to keep the connection alive, so each check opens a fresh connection
		// instead of reusing a pooled one.
		urlConnection.setRequestProperty("Connection", "close");
		// One timeout value in milliseconds bounds both connecting and each read; zero means no
		// limit for HttpURLConnection.
		urlConnection.setConnectTimeout(timeout);
		urlConnection.setReadTimeout(timeout);
		urlConnection.connect();

		// HttpURLConnection gives -1 here when the reply is not valid HTTP, so the status code can
		// also be "-1".
		int code = urlConnection.getResponseCode();

		responseInfo.setStatusCode(String.valueOf(code));

		// An error status (400 and above) has its body on the error stream, which may be absent.
		InputStream in = code >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();

		byte[] byteContent = in == null ? new byte[0] : getBytesByInputStream(in);

		// The body is always decoded as UTF-8, whatever charset the server declares.
		String siteContent = new String(byteContent, "UTF-8");

		responseInfo.setSiteContent(siteContent);

		} finally {
			urlConnection.disconnect();
		}

		return responseInfo;
	}

	/**
	 * Returns every byte until the end of the stream, or null if a read fails. Both stream
	 * wrappers are closed in every case, which also closes the given stream.
	 */
	public static byte[] getBytesByInputStream(InputStream in) {
		byte[] bytes = null;
		Log.i("httpConnection", in.toString());
		BufferedInputStream bufferedinputstream = new BufferedInputStream(in);
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(
				bytearrayoutputstream);
		byte buffer[] = new byte[8192];
		try {
			int in_count;
			// read returns -1 at the end of the stream, which ends the loop. It never returns 0
			// for this non-empty buffer.
			while ((in_count = bufferedinputstream.read(buffer)) > 0) {
				bufferedoutputstream.write(buffer, 0, in_count);
			}
			// The buffered writer can hold up to 8192 bytes. Without this flush, toByteArray would
			// miss the tail of the body.
			bufferedoutputstream.flush();
			byte data[] = bytearrayoutputstream.toByteArray();
			bytes = data;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedoutputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bufferedinputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	/**
	 * Makes one attempt, then retries only after a failure, up to retry more attempts.
	 */
	public static HttpResponseInfo TestUrl (String url, int timeout,
			final int retry) {
		// Counts the attempts still allowed. For example, retry 2 gives 3 attempts, and retry 0
		// gives exactly one.
		int doretry = retry + 1;
		HttpResponseInfo responseInfo = null;
		do {
			try {
				// A successful attempt replaces any failure record left by earlier attempts.
				responseInfo = executeHttpGet(url, timeout);
			} catch (final Exception e) {
				// executeHttpGet threw before assigning, so the object from an earlier failure is
				// reused. Its error record keeps the latest non-empty message.
				if (responseInfo == null) {
					responseInfo = new HttpResponseInfo();
				}
				String errorMessage = e.getMessage();
				if (errorMessage != null && !errorMessage.equals("")) {
					responseInfo.setSiteErrorRecord(errorMessage);
				}
				// Whatever status an earlier step set, a failure always stores the fixed code
				// 1001.
				responseInfo.setStatusCode(String.valueOf(1001));
				doretry--;
				// Jumps to the loop condition and retries at once, with no delay. When the count
				// reaches 0, the last failure info is returned.
				continue;
			}
			break;
		} while (doretry > 0);
		return responseInfo;
	}
}
