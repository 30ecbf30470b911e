/*
 * Pings a host chosen by the user and streams the system ping output into a text view.
 * onCreateView must run first, because it finds the views that onActivityCreated then fills. The
 * address box is seeded from the site whose id arrives in the "pingsiteid" intent extra. The
 * button starts a PingTask that runs the ping command in the background and appends each output
 * line to pingtext on the UI thread.
 */
package com.telmelio.servermonitor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingFragment extends Fragment {
	/**
	 * Accumulated ping output; the button resets it and each progress update appends to it.
	 */
	String pingtext;
	private SharedPreferences mSaveDataPref;
	private ServerMonitor mServerMonitor;
	/**
	 * Static, like mTry and mSiteId, so every instance shares it. onActivityCreated sets it in
	 * milliseconds, and it is passed to ping in whole seconds.
	 */
	private static int mTimeOut;
	private static int mTry;

	private View mPingView;

	private EditText mPingAddressEdit;
	private Button mPingButton;
	private TextView mPingContextText;

	private static int mSiteId;

	@Override
	public void onAttach(Activity activity) {
		Log.i("PingFragment onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("PingFragment onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		mServerMonitor = (ServerMonitor) getActivity()
				.getApplicationContext();// 取得Application anytime

		mSaveDataPref = getActivity().getSharedPreferences(
				"com.telmelio.servermonitor", getActivity().MODE_PRIVATE);

		mTimeOut = 3000;
		mTry = 4;

		mSiteId = getActivity().getIntent().getIntExtra("pingsiteid", -1);

		// get webpage address from site id
		String[] s = null;
		Cursor siteCursor = null;
		// An exception during the lookup, such as no site for id -1, is caught, leaving s null.
		try {
			siteCursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
			siteCursor.moveToFirst();
			SiteInfo site = new SiteInfo(siteCursor);
			s = site.getSite_address().split("//");
		} catch (Exception e) {
		} finally {
			siteCursor.close();
		}

		// strip the scheme from the address, if there is one
		try {
			// s[1] is the part after the scheme. With no scheme the index is out of range, and the
			// catch falls back to s[0].
			mPingAddressEdit.setText(s[1]);
		} catch (Exception e) {
			if (s != null) {
				mPingAddressEdit.setText(s[0]);
			}
		}

		// Build.VERSION.SDK holds the API level as a string. Below 11, the result text gets a
		// tap-to-copy listener that uses the text ClipboardManager.
		String androidVer = Build.VERSION.SDK;
		Log.e("androidSDK>>>" + androidVer);
		if (Integer.parseInt(androidVer) < 11) {
			mPingContextText.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					ClipboardManager cm = (ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(mPingContextText.getText());
					Toast.makeText(getActivity(),
							getString(R.string.copy_reminder),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("PingFragment onCreateView");

		mPingView = inflater.inflate(R.layout.ping_fragment_view, null);

		mPingAddressEdit = (EditText) mPingView
				.findViewById(R.id.edit_fragment_ping_address);
		mPingButton = (Button) mPingView.findViewById(R.id.button_ping_fragment);
		mPingContextText = (TextView) mPingView
				.findViewById(R.id.text_fragment_ping_context);

		mPingButton.setOnClickListener(new PingButtonOnClickListener());

		return mPingView;
	}

	@Override
	public void onDestroy() {
		Log.i("PingFragment onCreateView");
		super.onDestroy();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		Log.i("PingFragment onOptionsMenuClosed");
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPause() {
		Log.i("PingFragment onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i("PingFragment onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.i("PingFragment onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i("PingFragment onStop");
		super.onStop();
	}

	/**
	 * Runs ping off the UI thread and forwards each output line through publishProgress.
	 */
	class PingTask extends AsyncTask<String, String, String> {
		private Process p = null;

		protected String doInBackground(String... params) {
			String s = null;
			String ipAddress = params[0];

			// The address must contain a dot and be longer than three characters.
			if (ipAddress.contains(".") && ipAddress.length() > 3) {
				try {
					// params hold the address, the count and the timeout in seconds, all as
					// strings. A non-numeric value ends in the catch, and its message becomes the
					// returned error.
					int pingNumber = Integer.parseInt(params[1]);
					int timeout = Integer.parseInt(params[2]);
					// A count of zero or less runs nothing and returns null, the same result as a
					// successful run.
					if(pingNumber > 0){
						// the address is passed as a single argument
						ping(new String[] { "ping", "-c",
								String.valueOf(pingNumber), "-W",
								String.valueOf(timeout), ipAddress.trim() });
					}
				} catch (Exception ex) {
					Log.e("Ping", "Error: " + ex.getMessage());
					s = "Error: " + ex.getMessage();
				}
			} else {
				Log.e("Ping", "Error: Invalid network address");
				s = "Error: Invalid network address";
			}
			// Null on success, otherwise the error text; onPostExecute does nothing with it.
			return s;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Runs on the UI thread, so the text view can be updated; each line is appended after
			// a newline.
			pingtext = pingtext + "\n" + values[0];
			mPingContextText.setText(pingtext);
		}

		@Override
		protected void onPostExecute(String result) {
		}

		private void ping(String[] command) {
			try {
				p = Runtime.getRuntime().exec(command);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						p.getInputStream()), 8192);
				String lineReceived;

				// readLine blocks until the process writes a line or closes its output, so lines
				// appear as ping produces them.
				while ((lineReceived = in.readLine()) != null) {
					publishProgress(lineReceived);
				}
				in.close();
				p.destroy();
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
	}

	public class PingButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mPingContextText.setText("");
			// Each run starts the text afresh with a header line.
			pingtext = "Ping result is ...";
			PingTask ps = new PingTask();
			String[] b = { mPingAddressEdit.getText().toString(),
					String.valueOf(mTry), String.valueOf(mTimeOut / 1000) };
			ps.execute(b);
		}
	}
}
