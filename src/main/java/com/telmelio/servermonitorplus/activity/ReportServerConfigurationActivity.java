/*
 * Lets the user set up error reporting to a server: an address, a checkbox allowing uploads and an
 * upload interval picked as hours and minutes, all kept in the "send_error_pref" preferences.
 * onCreate binds the views and opens the preferences, onResume fills the screen from them, and the
 * save menu item writes them back. A test request is built with Retrofit against the typed address
 * and observed with RxJava on an IO thread, with results handled on the main thread, where it
 * shows a dialog and records the outcome in "test_ip_status". When uploads are allowed and that
 * flag is set, saving stores a start and end time window and starts SendErrorService.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.ads.InterstitialAdHelper;
import com.telmelio.servermonitorplus.dialog.DialogAdapter;
import com.telmelio.servermonitorplus.entity.TestIpInfo;
import com.telmelio.servermonitorplus.provider.UpLoadErrorInfoService;
import com.telmelio.servermonitorplus.service.SendErrorService;
import com.telmelio.servermonitorplus.util.IsInternet;
import com.telmelio.servermonitorplus.util.Log;
import com.telmelio.servermonitorplus.util.TimeFormatter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReportServerConfigurationActivity extends AppCompatActivity{
    /**
     * Shown after the last-report label in onResume when no start time has been stored.
     */
    private static final String NO_LAST_UPLOAD_TIME_DATA = "N/A";
    private ServerMonitorPlus mServerMonitor;
    private SharedPreferences mSharedPreference;
    private EditText mIpAddressEditText;
    private Button mTestBtn;
    private CheckBox mIsUploadErrorCheckBox;
    private TextView mReportTimeTextView;
    /**
     * Upload interval in seconds, written to the preferences only on save. onResume loads it from
     * the preferences, and the time picker changes it when it yields a nonzero value.
     */
    private int mUploadErrorInterval = 300; // second
    private Button mPickTimeBtn;
    private TimePickerDialog dialog;
    /**
     * Shared by the test request callbacks: created in onSubscribe, and dismissed in onComplete,
     * onError or onDestroy only if it is still showing.
     */
    private ProgressDialog mProgressDialog;
    private Retrofit mRetrofit;
    private Disposable mTestDisposable;
    private UpLoadErrorInfoService upLoadErrorInfoService;
    private InterstitialAdHelper mInterstitialHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_server_activity);
        // The ad is preloaded now so the cancel item can offer it before the screen closes.
        mInterstitialHelper = new InterstitialAdHelper(this);
        mInterstitialHelper.preloadAd();

        findViews();
        initValues();
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_server_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.cancel_upload_btn:
                if (mInterstitialHelper != null) {
                    // finish is handed to the helper as the action to run, and is called directly
                    // when there is no helper.
                    mInterstitialHelper.maybeShowAdBeforeAction(this::finish);
                } else {
                    finish();
                }
                break;

            case R.id.save_upload_btn:
                // An empty address is not written, so a previously saved address stays in place.
                String ipAddress = mIpAddressEditText.getText().toString();
                if(!ipAddress.equals("")){
                    mSharedPreference
                            .edit()
                            .putString("ip_address", ipAddress)
                            .apply();
                }
                boolean isPermittedToUpload = mIsUploadErrorCheckBox.isChecked();
                mSharedPreference
                        .edit()
                        .putBoolean("is_permitted_to_upload", isPermittedToUpload)
                        .apply(); // 設定是否允許上傳錯誤訊息
                // Stores the field value: the saved interval unless the picker changed it.
                mSharedPreference
                        .edit()
                        .putInt(
                                "upload_error_data_interval",
                                mUploadErrorInterval)
                        .apply(); // 設定錯誤訊息上傳的頻率（秒）

                if(isPermittedToUpload){ // 若使用者有選擇上傳選項
                    // testServer sets test_ip_status only when its background request ends (true
                    // on a SUCCESS reply, false otherwise) and then calls startUploadIfServerOk.
                    testServer(false); // 則會自動測試伺服器是否連通
                }

                // Logs every stored setting after the save, using fallbacks for keys that were
                // never written.
                Log.d("DEBUG", "permission" + "\t" +
                        mSharedPreference.getBoolean("is_permitted_to_upload", false));
                Log.d("DEBUG", "testok" + "\t" +
                        mSharedPreference.getBoolean("test_ip_status", false));
                Log.d("DEBUG", "start" + "\t" +
                        mSharedPreference.getLong("time_of_start_upload_error", 0));
                Log.d("DEBUG", "end" + "\t" +
                        mSharedPreference.getLong("time_of_end_upload_error", 0));
                Log.d("DEBUG", "interval" + "\t" +
                        mSharedPreference.getInt("upload_error_data_interval", 300));
                Log.d("DEBUG", "ipAddress" + "\t" +
                        mSharedPreference.getString("ip_address", "无"));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startUploadIfServerOk() {
        if(mSharedPreference.getBoolean("test_ip_status", false)){ // 且伺服器測試連通
            // 將當下時間減去上傳間隔設為上傳起始時間
            long currentTimeMillis = System.currentTimeMillis();
            // The window covers the last interval: with interval 300 and now at T ms,
            // start is T - 300000 and end is T. The largest pickable interval, 86399
            // s, times 1000 still fits in an int.
            int interval = mSharedPreference
                    .getInt("upload_error_data_interval", 300);
            mSharedPreference
                    .edit()
                    .putLong("time_of_start_upload_error", currentTimeMillis - interval * 1000)
                    .apply();
            // 將當下時間設為結束時間
            mSharedPreference
                    .edit()
                    .putLong("time_of_end_upload_error", currentTimeMillis)
                    .apply();
            // The service is started only after both window bounds have been stored.
            startService(new Intent(this, SendErrorService.class));

            new DialogAdapter(this)
                    .createDialog(getString(R.string.start_uploading));
            Log.d("DEBUG", "upload-start");
        } else {
            new DialogAdapter(this)
                    .createDialog(getString(R.string.server_configuration_is_unavailable));
        }
    }

    private void initValues() {
        // Every setting on this screen is read from and written to this one private file.
        mSharedPreference = getSharedPreferences("send_error_pref", MODE_PRIVATE);
    }

    private void setListeners() {
        mIpAddressEditText.addTextChangedListener(new IpWatcher());
        mTestBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                testServer(true);

            }
        });

        mPickTimeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The saved seconds are split to give the picker its starting time: 3725 gives
                // hour 1, minute 2, and 5 leftover seconds kept in minuteResidue.
                int savedInterval = mSharedPreference.getInt(
                        "upload_error_data_interval", 300);
                int hour = savedInterval / 3600;
                int hourResidue = savedInterval % 3600;
                int minute = hourResidue / 60;
                int minuteResidue = hourResidue % 60;
                dialog = new TimePickerDialog(ReportServerConfigurationActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker picker, int hour, int minute) {
                                int hourToSec = hour * 3600;
                                int minuteToSec = minute * 60;
                                // The picked time becomes seconds with the leftover seconds of the
                                // saved value added back: saved 3725, then picking 0:30, gives
                                // 1800 + 5 = 1805.
                                int interval = hourToSec + minuteToSec + minuteResidue;
                                // Zero only when the picker reads 0:00 and there are no leftover
                                // seconds; then a toast appears and the field keeps its value.
                                if (interval != 0) {
                                    mUploadErrorInterval = interval;
                                    String format;
                                    // Under one full minute the format is empty, so String.format
                                    // yields an empty label; otherwise the label is the total
                                    // minutes, so picking 1:30 shows 90.
                                    if (minuteToSec == 0 && hourToSec == 0) {
                                        format = "";
                                    } else {
                                        format = "%1$d " + getString(R.string.minute_lowercase) + " ";
                                    }
                                    mPickTimeBtn.setText(String.format(format, hour * 60 + minute));
                                } else {
                                    Toast.makeText(
                                            ReportServerConfigurationActivity.this,
                                            ReportServerConfigurationActivity.this.getResources()
                                                    .getString(R.string.interval_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, hour, minute, true);
                dialog.show();
            }
        });
    }

    private void testServer(final boolean isTestOnly) {
        // The keyboard is hidden first so the progress and result dialogs are not covered.
        hideKeyboard();
        String testUrl = mIpAddressEditText.getText().toString();

        try {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl("http://" + testUrl +
                            "/servermonitorReportingServer/index.php/home/test/testConnect/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        } catch (IllegalArgumentException e) {
            mSharedPreference.edit().putBoolean("test_ip_status", false).apply();
            new DialogAdapter(this)
                    .createDialog(getString(R.string.server_configuration_is_unavailable));
            return;
        }
        upLoadErrorInfoService = mRetrofit.create(UpLoadErrorInfoService.class);

        // With no network nothing is requested and no dialog appears.
        if (IsInternet.checkNetwork(this)) {// check is internet avaiable
            upLoadErrorInfoService
                    .loadRepo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<TestIpInfo>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Shown as indeterminate and cancelable; cancelling only
                                    // closes the dialog, the subscription is disposed when the
                                    // screen is destroyed.
                                    mTestDisposable = d;
                                    mProgressDialog = ProgressDialog.show(
                                            ReportServerConfigurationActivity.this, "Testing", null,
                                            true, true);
                                }

                                @Override
                                public void onComplete() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing())
                                        mProgressDialog.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Any error from the request, in transport or in parsing the
                                    // reply, ends with the unavailable dialog.
                                    if (mProgressDialog != null && mProgressDialog.isShowing())
                                        mProgressDialog.dismiss();
                                    mSharedPreference.edit().putBoolean("test_ip_status", false).apply();
                                    new DialogAdapter(ReportServerConfigurationActivity.this)
                                    .createDialog(ReportServerConfigurationActivity.this
                                    .getString(R.string.server_configuration_is_unavailable));
                                }

                                @Override
                                public void onNext(TestIpInfo info) {
                                    // Only a status of exactly SUCCESS counts; any other reply
                                    // clears the flag.
                                    if (info != null
                                            && info.getStatus().equals("SUCCESS")) {
                                        if (isTestOnly) {
                                            new DialogAdapter(ReportServerConfigurationActivity.this)
                                            .createDialog(getString(R.string.server_configuration_is_ok));
                                        }
                                        mSharedPreference.edit()
                                                .putBoolean("test_ip_status", true)
                                                .apply();
                                    } else {
                                        mSharedPreference.edit()
                                                .putBoolean("test_ip_status", false)
                                                .apply();
                                        if (isTestOnly) {
                                            new DialogAdapter(ReportServerConfigurationActivity.this)
                                            .createDialog(getString(R.string.server_configuration_is_unavailable));
                                        }
                                    }
                                    if (!isTestOnly) {
                                        startUploadIfServerOk();
                                    }
                                }
                            });// subscribe

        }
    }

    private class IpWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    private void findViews() {
        // The casts assume the layout gives these ids these widget types.
        mIpAddressEditText = (EditText) findViewById(R.id.ip_address_editText);
        mTestBtn = (Button) findViewById(R.id.test_btn);
        mIsUploadErrorCheckBox = (CheckBox) findViewById(R.id.is_start_upload_error_checkBox);
        // mServerMonitor holds the application object cast to ServerMonitorPlus.
        mServerMonitor = (ServerMonitorPlus) getApplicationContext();
        mReportTimeTextView = (TextView) findViewById(R.id.last_upload_textView);
        mPickTimeBtn = (Button) findViewById(R.id.pick_time_btn);
    }

    public void hideKeyboard() {
        // Uses the focused view's window token; with nothing focused the keyboard is left as it
        // is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        if (mTestDisposable != null) mTestDisposable.dispose();
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so stored values replace anything typed but not
        // saved.
        super.onResume();
        long startTime = mSharedPreference.getLong("time_of_start_upload_error", -1);
        String lastTimeUploadError;
        // -1 is the fallback passed to getLong, so it stands for a start time that has never been
        // stored.
        if (startTime == -1) {
            lastTimeUploadError = NO_LAST_UPLOAD_TIME_DATA;
        } else {
            lastTimeUploadError = TimeFormatter.getLocalTime(startTime, this, "yyyy-MM-dd HH:mm");
        }
        mReportTimeTextView.setText(getString(R.string.last_report_time) + " " + lastTimeUploadError);
        // The checkbox always mirrors the stored flag, which defaults to false.
        if (mSharedPreference.getBoolean("is_permitted_to_upload", false)) {
            mIsUploadErrorCheckBox.setChecked(true);
        } else {
            mIsUploadErrorCheckBox.setChecked(false);
        }

        String ipAddress = mSharedPreference.getString("ip_address", "");
        mIpAddressEditText.setText(ipAddress);

        // Same split as the picker, with the leftover seconds dropped from the label: 300 gives 0
        // hours and 5 minutes, shown as 5 minutes; 45 gives an empty label.
        int savedInterval = mSharedPreference
                .getInt("upload_error_data_interval", 300);
        mUploadErrorInterval = savedInterval;
        int hour = savedInterval / 3600;
        int hourResidue = savedInterval % 3600;
        int minute = hourResidue / 60;
        int minuteResidue = hourResidue % 60;
        String format;
        if (minute == 0 && hour == 0) {
            format = "";
        } else {
            format = "%1$d " + getString(R.string.minute_lowercase) + " ";
        }
        mPickTimeBtn.setText(String.format(format, hour * 60 + minute));
    }

}
