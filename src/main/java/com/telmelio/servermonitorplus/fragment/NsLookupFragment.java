/*
 * Resolves a host name typed by the user and shows its address. The query button starts an
 * AsyncTask that calls showDnsIp off the main thread and writes the result into a TextView. The
 * copy button takes the first line of that text, puts it on the clipboard and offers to open it in
 * a browser. Each name that resolves is added to a comma-separated string in the "history" shared
 * preferences. A menu item lists those names for reuse and can clear the list.
 */
package com.telmelio.servermonitorplus.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class NsLookupFragment extends Fragment {

	private ServerMonitorPlus mServerMonitor;

	protected ActionMode mActionMode;
	private AppCompatActivity mAllActivity;
	private View mNslookupView;
	private EditText mEdiText;
	private TextView mTextView;
	private SharedPreferences mSharedPreferences;
	/**
	 * Kept as a field because the focus listener shows the button only while the input has focus.
	 */
	private Button mClearButton;
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_nslookup_history, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("NsLookupFragment onOptionsItemSelected");
		switch (item.getItemId()) {
		case R.id.item_ns_history:
			showHistoryDialog();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.i("Fragment onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to add the history item.
		this.setHasOptionsMenu(true);

		mServerMonitor = (ServerMonitorPlus) getActivity().getApplicationContext();
		mAllActivity = (AppCompatActivity) getActivity();
		
		// History is a single comma-joined string under the key "history" in a private preferences
		// file. It must be opened here, before any lookup or history dialog reads it.
		mSharedPreferences = this.getActivity().getSharedPreferences(
				"history", Context.MODE_PRIVATE);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.i("NsLookupFragment onCreateView");
		((ServerMonitorPlusActivity) getActivity())
			.setCurrentFragment(new NsLookupFragment());
		mNslookupView = inflater.inflate(R.layout.frag_nslookup, null);	
		return mNslookupView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The widgets are found in mNslookupView, so this relies on onCreateView having run first.
		mClearButton = (Button) mNslookupView.findViewById(R.id.btn_ns_clear);
		Button mCopyButton = (Button) mNslookupView.findViewById(R.id.bt_ns_copy);
		mTextView = (TextView) mNslookupView.findViewById(R.id.text_showip);
		mEdiText = (EditText) mNslookupView.findViewById(R.id.edit_nslookup);
		
		mClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEdiText.getText().clear();
			}
		});
		mCopyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// copyIp returns "" for an error, empty or hint text, which gives a toast. Any
				// other value is copied and shown in showIpDialog.
				final String mIp = copyIp(mTextView.getText().toString());
				
				if (mIp.equals("")) {
					Toast.makeText(mServerMonitor, R.string.nslookup_toast_msg, Toast.LENGTH_SHORT).show();

				} else {
					ClipboardManager mClipboardManager = (ClipboardManager) mAllActivity.getSystemService(Context.CLIPBOARD_SERVICE);  
					ClipData mClipData = ClipData.newPlainText("Lable", mIp);  
					mClipboardManager.setPrimaryClip(mClipData);  
					showIpDialog(mIp);
				}				
				Log.d("---复制信息---"+mIp);
			}
		});
		mEdiText.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
			  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
               // Shows the clear button only while the input field is focused.
               if(hasFocus){  
                	mClearButton.setVisibility(View.VISIBLE);  
               }else{  
            	   mClearButton.setVisibility(View.GONE);  
               }  
            }  
        });  
		
		Button mQueryBtn = (Button) mNslookupView.findViewById(R.id.btn_nslookup);
		mQueryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// Blank input, or the literal placeholder text, shows a hint instead of starting a
				// lookup.
				if (mEdiText.getText().toString().trim().equals("")||
					mEdiText.getText().toString().trim().equals("Enter domain name")) {
					mTextView.setText(R.string.nslookup_text_hint);
				} else{
					MyNsTask mNsTask = new MyNsTask();
					Log.d("--------"+mEdiText.getText().toString());
					
					mNsTask.execute(mEdiText.getText().toString());
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Does the lookup on a background thread and posts the result to mTextView on the main thread.
	 */
	class MyNsTask extends AsyncTask<String, Void, String>{
		/**
		 * 使用的TextView的getText方法获取的字串
		 */
		String address = null;
		
		@Override
		protected String doInBackground(String... params) {
			// The lookup uses the string passed to execute.
			address = showDnsIp(params[0]);
			return address;
		}
		
		@Override  
        protected void onPostExecute(String result) {  
            super.onPostExecute(result);  
            mTextView.setText(result); 
        } 
		
	}

    /**
     * 将InetAddress转化为String型
     * */
    public String showDnsIp(String  sAddress){
    	String text = null;
    	try {
			// getByName yields one address, and getHostAddress gives its textual form. A name is
			// saved to history only after it resolves.
			InetAddress address = InetAddress.getByName(sAddress);
			text=address.getHostAddress();
			System.out.print(text);
			//存历史记录
			setHistory(sAddress);
			Log.d("--------调试sp-------");
			System.out.print(mSharedPreferences.getString("history", ""));
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// This error text contains "Error：", which copyIp checks for to refuse copying.
			text = "Error：Host not fond";
		}
        return text;
    }

    /**
     * 显示历史记录的dialog
     * */
    public void showHistoryDialog(){

    	AlertDialog.Builder mBuilder = new AlertDialog.Builder(mAllActivity);
    	// Splitting on "," gives one entry per saved name. An empty history gives a single empty
    	// entry. Choosing an entry puts it back into the input field.
    	final String[] items = getHistory().split(",");
    	
    	mBuilder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 setEditText(items[which]);
			}
		});
    	mBuilder.setTitle(R.string.nslookup_history_title).
    	setPositiveButton(R.string.nslookup_clear_btn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setHistoryNull();
			}
		});
    	mBuilder.create();
    	mBuilder.show();
    }
    /**
     * 显示复制的Ip信息
     * */
    public void showIpDialog(String mIp){
    	final String mUrl = mIp;
    	AlertDialog.Builder mBuilder = new AlertDialog.Builder(mAllActivity);
    	
    	mBuilder.setMessage("You've copied this IP:\n\t"+mUrl);
    	mBuilder.setTitle(R.string.nslookup_dialog_title);
    	mBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Log.v("-------点击了左边按钮-------");
			}
		});
    	mBuilder.setNegativeButton("Open this url", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				Uri mUri = Uri.parse("http://" + mUrl);
				mIntent.setData(mUri);
				mAllActivity.startActivity(mIntent);	
				dialog.cancel();
				Log.v("-------点击了左边按钮-------");
			}
		});
    	
    	mBuilder.create();
    	mBuilder.show();
    }
    
    /**
     * 对获取的string信息进行解析
     * */
    public String copyIp(String s){  
        String Ip = "";  
        String[] tempIp = new String[] { "", "", "", "", "" };
        if (!s.contains("Error：") && !s.equals("") && !s.equals("Please enter domain name")) {
        	tempIp = s.split("\n");
		}
        Ip = tempIp[0];
        return Ip;
        
    }  
    public void setHistory(String url){  
    	String history = mSharedPreferences.getString("history", "");  
        if(history.equals("")){  
            SharedPreferences.Editor editor = mSharedPreferences.edit();  
            editor.putString("history", url);  
            editor.commit();  
            history = url;  
        }
        if(!Arrays.asList(history.split(",")).contains(url)){  
            history += ","+url;  
            SharedPreferences.Editor editor = mSharedPreferences.edit();  
            editor.putString("history", history);  
            editor.commit();  
        }
    }
    public String getHistory(){
    	return mSharedPreferences.getString("history", "");  
    }
    public void setHistoryNull(){
    	SharedPreferences.Editor editor = mSharedPreferences.edit();  
        // Storing null for the key removes it, so getHistory falls back to "".
        editor.putString("history", null);
        editor.commit();
    }
    public void setEditText(String url){
    	mEdiText.setText(url);
    }

}
