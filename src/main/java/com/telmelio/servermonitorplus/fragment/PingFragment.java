/*
 * Runs the system ping command against an address the user types and streams its output into a
 * text view line by line. The button listener clears the view, resets the accumulated text and
 * starts a PingTask with the address, try count and a timeout in seconds. The task runs the
 * command off the main thread and publishes each output line through onProgressUpdate, which
 * appends it to pingtext. onPostExecute writes to the view only when an error message was
 * produced. onActivityCreated clears the address field, so it relies on onCreateView having
 * already created that field.
 */
package com.telmelio.servermonitorplus.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingFragment extends Fragment {

	private EditText mPingAddressEdit;
	/**
	 * Held in milliseconds here but divided to whole seconds before it reaches the command.
	 */
	private static int  mTimeOut;
	private static int mTry;
	TextView mPingContextText;
	/**
	 * Accumulates every published line so the view can be rewritten with the full output each
	 * time.
	 */
	String pingtext;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("PingFragment onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		ServerMonitorPlus serverMonitor = (ServerMonitorPlus)getActivity().getApplicationContext();
		SharedPreferences settings = getActivity().getSharedPreferences( SettingsActivity.PREFS_NAME, getActivity().MODE_PRIVATE );
		mTimeOut = 3000;
		mTry = 4;
		int pingsiteid = getActivity().getIntent().getIntExtra("pingsiteid", -1);
		mPingAddressEdit.setText("");
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("PingFragment onCreateView");
		View contentView = inflater.inflate(R.layout.ping_fragment_view, null);
		mPingAddressEdit = (EditText)contentView.findViewById(R.id.edit_fragment_ping_address);
		Button ping = (Button)contentView.findViewById(R.id.button_ping_fragment);
		mPingContextText = (TextView)contentView.findViewById(R.id.text_fragment_ping_context);
		ping.setOnClickListener(new PingButtonOnClickListener());
		return contentView;
	}

	@Override
	public void onDestroy() {
		Log.i("PingFragment onDestroy");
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
	
	public class PingButtonOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mPingContextText.setText("");
			pingtext = "Ping result is ...";
			// Parameters are ordered address, count, timeout to match doInBackground; 3000/1000
			// gives 3, so the default command waits 3 seconds per reply.
			new PingTask().execute(new String[]{mPingAddressEdit.getText().toString() ,String.valueOf(mTry) ,String.valueOf(mTimeOut/1000)});
		}
		
	}

	class PingTask extends AsyncTask<String, String, String>{
		private Process p = null;
		@Override
		protected void onPostExecute(String result) {
			if (result != null)
				mPingContextText.setText(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			String hostname = params[0];
			// Only a shape check: "a.b" (length 3) is rejected while "a.bc" passes, and no name
			// resolution happens here.
			if (!(hostname.contains(".") && hostname.length()>3)) {
				resultStr = "Error: Invalid network address";
				Log.e("Ping", "Error: Invalid network address");
			} else {
				try{
					int tryTimes = Integer.parseInt(params[1]);
					int timeout = Integer.parseInt(params[2]);
					String cmd = "ping ";
					// With a count of 0 or less no command runs and the result stays null, so the
					// view is left blank.
					if(tryTimes>0) {
						// With the defaults this builds "ping -c 4 -W 3 <host>".
						cmd =  cmd + "-c "+tryTimes + " " + "-W "+ timeout +" " + hostname;
						ping(cmd);
					}
				}catch(Exception e) {
					Log.e("Ping", "Error: " + e.getMessage());
					resultStr = "Error: " + e.getMessage();
				}
			}
			return resultStr;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pingtext = pingtext+ "\n" + values[0];
			mPingContextText.setText(pingtext);
		}
		 private void ping(final String cmd) {
			 	try{
			 		p = Runtime.getRuntime().exec(cmd);
			 		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()), 8192);
			 		String line = null;
			 		 // Blocks until the process closes its output, which happens after the last of
			 		 // the requested replies or timeouts.
			 		 while ((line = in.readLine()) != null) {
			 			publishProgress(line);
			 		 }
			 		in.close();
		            p.destroy();
			 	}catch (IOException e) {
			 		e.printStackTrace();
			 		// Launch failures surface as a progress line; doInBackground still returns
			 		// null, so onPostExecute does not overwrite it.
			 		publishProgress("Error: " + e.getMessage());
			 	}
		 }
	}
}
