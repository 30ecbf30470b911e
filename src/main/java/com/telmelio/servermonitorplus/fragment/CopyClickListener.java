/*
 * Copies whatever ping output the PingFragment currently shows to the clipboard, then confirms
 * with a short toast; the fragment must be attached to an activity when clicked.
 */
package com.telmelio.servermonitorplus.fragment;

import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.telmelio.servermonitorplus.R;

class CopyClickListener implements View.OnClickListener{
	
	final PingFragment fragment;
	CopyClickListener(final PingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager)fragment.getActivity().getSystemService(fragment.getActivity().CLIPBOARD_SERVICE);
		// Reads the text view directly, so during a running ping only the lines published so far
		// are copied.
		clipboard.setText(fragment.mPingContextText.getText()); 
		Toast.makeText(fragment.getActivity(),
				fragment.getString(R.string.copy_reminder),
				Toast.LENGTH_SHORT).show();
		
	}

}
