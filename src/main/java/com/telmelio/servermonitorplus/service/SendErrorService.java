/*
 * An IntentService that, for each intent on its worker thread, reads an upload time range from the
 * "send_error_pref" preferences and runs ErrorInfoUploader over it. Afterwards it schedules a
 * broadcast to RestartUploadReceiver for mInterval seconds later, but only if uploading is
 * permitted. That keeps the upload cycle running.
 */
package com.telmelio.servermonitorplus.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telmelio.servermonitorplus.receiver.RestartUploadReceiver;
import com.telmelio.servermonitorplus.util.ErrorInfoUploader;
import com.telmelio.servermonitorplus.util.Log;
import com.telmelio.servermonitorplus.util.PublicFunction;

import java.util.Calendar;

public class SendErrorService extends IntentService {

    private Intent mIntent;
    private PendingIntent mPendingIntent;
    private Calendar mCalendar;
    private AlarmManager mAlarmManager;
    private int mInterval;
    private long mEndTime;
    private long mStartTime;
    private SharedPreferences mPreferences;

    /**
     * Passed to setExactAlarmCompat as its interval argument.
     */
    private static long time_interval = 30000;
    public static final String UPLOAD_ERROR_RECEIVER_STR = "com.telmelio.servermonitorplus.UploadErrorData.receiver";

    /**
     * The no-argument constructor lets the system instantiate the service, naming its worker
     * thread "send_error".
     */
    public SendErrorService() {
        super("send_error");
    }

    public SendErrorService(String name) {
        super(name);
        Log.i("iii", "constructor");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        initValues();
        ErrorInfoUploader uploader = new ErrorInfoUploader(this, mStartTime, mEndTime);
        uploader.upLoadErrorInfo();
        Log.i("iii", "onHandleIntent");
        setAlarms();
    }

    private void initValues() {
        mPreferences = getSharedPreferences("send_error_pref", Context.MODE_PRIVATE);
        mInterval = mPreferences.getInt("upload_error_data_interval", 10);
        long currentTime = System.currentTimeMillis();
        // Without stored values the range ends now and starts mInterval seconds earlier. With the
        // default of 10, that is the last 10000 ms.
        mStartTime = mPreferences.getLong("time_of_start_upload_error", currentTime - mInterval * 1000);
        mEndTime = mPreferences.getLong("time_of_end_upload_error", currentTime);
    }

    private void setAlarms() {
        boolean permission = mPreferences.getBoolean("is_permitted_to_upload", false);
        // Without permission no next alarm is set, so the cycle stops after this run.
        if (!permission) {
            return;
        }
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.add(Calendar.SECOND, mInterval);
        mIntent = new Intent(UPLOAD_ERROR_RECEIVER_STR);
        mIntent.setClass(this, RestartUploadReceiver.class);
        // Request code 0 with an explicit receiver class.
        mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PublicFunction.setExactAlarmCompat(mCalendar.getTimeInMillis(),  mPendingIntent, time_interval, mAlarmManager);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call hands the intent to IntentService's queue, which is what leads to
        // onHandleIntent. START_STICKY then replaces the default return value.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }


}
