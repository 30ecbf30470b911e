/*
 * Copies the app's SQLite database file and its SharedPreferences XML file between the app's
 * private data directory and a folder the user picked through the Storage Access Framework, in
 * either direction. backupData and restoreData check the folder and then ask for confirmation in a
 * dialog. The chosen button runs performBackup or performRestore, and both stream bytes through
 * the two private copy helpers. A backup records its time in prefs, notifies the BackupCallback
 * and can pass both new document URIs to an email chooser. A restore ends by calling
 * DataBaseAdapter.updateBackup, but only when a database file was copied.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 负责备份和恢复响应的数据内容（数据库和 SharedPreferences）
 */
public class BackAndRestoreData {

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * performBackup stores the value under this key as a String of epoch milliseconds, not as a
     * long, so a reader must parse it before passing it to formatDate.
     */
    private final String LAST_LOCAL_BACKUP_TIME = "last_local_backup_time";
    /**
     * Holds the same text as DEST_DB_FILE_NAME. The lookup name and the created name must stay
     * equal, or a later backup will not see the earlier copy and will not offer to overwrite it.
     */
    private final String SOURCE_DB_FILE_NAME = "ServerMonitor.db";
    private final String DEST_DB_FILE_NAME = "ServerMonitor.db";
    private final String SETTINGS_FILE_NAME = "com.telmelio.servermonitor.xml";

    public BackAndRestoreData(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.telmelio.servermonitor", Context.MODE_PRIVATE);
    }

    public File getDBInData(){
        return context.getDatabasePath(DEST_DB_FILE_NAME);
    }

    /**
     * Formats in the device's default time zone and locale. A new SimpleDateFormat is made on each
     * call, so callers never share formatter state.
     */
    public static String formatDate(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public File getSettingConfigDataInData(){
       return new File(context.getApplicationInfo().dataDir + "/shared_prefs/"+ SETTINGS_FILE_NAME);
    }

    /**
     * Goes ahead only when the tree URI resolves to an existing, writable folder; otherwise it
     * only shows a toast. Every path ends in performBackup, and the paths differ only in the old
     * files handed over for deletion and in the email flag.
     */
    public void backupData(Uri folderUri, BackupCallback callback) {
        Log.v("backup data called"+folderUri.toString());
        DocumentFile folder = DocumentFile.fromTreeUri(context, folderUri);
        if (folder != null && folder.exists() && folder.canWrite()) {
            DocumentFile dbFile = folder.findFile(SOURCE_DB_FILE_NAME);
            DocumentFile settingsFile = folder.findFile(SETTINGS_FILE_NAME);

            // If either backup file already exists, a three-button overwrite dialog appears, and
            // Cancel leaves the folder untouched. If neither exists, the only question asked is
            // whether to email the files.
            if (dbFile != null || settingsFile != null) {
                String[] options = {"Overwrite and Send Email", "Overwrite Only", "Cancel"};
                new AlertDialog.Builder(context)
                        .setTitle(R.string.warn)
                        .setMessage(R.string.cover_back)
                        .setPositiveButton(options[0], (dialog, which) -> {
                            try {
                                performBackup(folder, dbFile, settingsFile, true, callback);
                            } catch (FileNotFoundException e) {
                                // The lambda cannot throw the checked exception raised when the
                                // local file cannot be opened, so it is rethrown unchecked from
                                // inside the click handler.
                                throw new RuntimeException(e);
                            }
                        })
                        .setNeutralButton(options[1], (dialog, which) -> {
                            try {
                                performBackup(folder, dbFile, settingsFile, false, callback);
                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(e);
                            }
                        })
                        .setNegativeButton(options[2], null)
                        .show();
            } else {
                new AlertDialog.Builder(context)
                        .setTitle("Send Email?")
                        .setMessage("Backup operations will proceed. Do you want to send the backup files by email?")
                        .setPositiveButton("Yes", (dialog, which) -> {
                            try {
                                // Nothing exists yet in the folder, so null is passed for both old
                                // files and no deletion happens.
                                performBackup(folder, null, null, true, callback);
                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(e);
                            }
                        })
                        .setNegativeButton("No", (dialog, which) -> {
                            try {
                                performBackup(folder, null, null, false, callback);
                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(e);
                            }
                        })
                        .show();
            }
        } else {
            Toast.makeText(context, "Can't write to the selected folder!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the old copies before creating new ones, because DocumentFile.createFile does not
     * replace an existing document. Without the delete, the new files may not get the exact names
     * that findFile and performRestore look for.
     */
    private void performBackup(DocumentFile folder, DocumentFile dbFile, DocumentFile settingsFile, boolean sendEmail, BackupCallback callback) throws FileNotFoundException {
        if (dbFile != null) dbFile.delete();
        if (settingsFile != null) settingsFile.delete();

        File dbFileInData = getDBInData();
        File settingsFileInData = getSettingConfigDataInData();

        DocumentFile newPersistentFile = folder.createFile("application/octet-stream", DEST_DB_FILE_NAME);
        DocumentFile newSettingsFile = folder.createFile("application/octet-stream", SETTINGS_FILE_NAME);

        String previousBackupTime = prefs.getString(LAST_LOCAL_BACKUP_TIME, null);
        String timeMillis = String.valueOf(System.currentTimeMillis());
        // commit() writes synchronously, so the timestamp is on disk before the settings file is
        // copied into the backup.
        prefs.edit().putString(LAST_LOCAL_BACKUP_TIME, timeMillis).commit();
        // The FileInputStream constructor throws when the local file is missing. By that point the
        // old copies have been deleted and the empty new documents already exist.
        try {
            copyFileFromFileToUri(context,new FileInputStream(dbFileInData), newPersistentFile.getUri());
            copyFileFromFileToUri(context,new FileInputStream(settingsFileInData), newSettingsFile.getUri());
        } catch (RuntimeException e) {
            prefs.edit().putString(LAST_LOCAL_BACKUP_TIME, previousBackupTime).commit();
            Toast.makeText(context, "Backup failed!", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(context, "Backup completed!", Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.onBackupCompleted();
        }

        Uri dbUri = newPersistentFile.getUri();
        Uri xmlUri = newSettingsFile.getUri();
        // The email is offered only after the toast, the timestamp and the callback, and it
        // attaches the URIs of the documents just written.
        if(sendEmail){
            sendBackupFilesByEmail(context, dbUri, xmlUri, context.getString(R.string.app_name)+"App Backup", "Backup files in attachment");
        }
    }


    /**
     * Copies in 1 KB chunks until read returns -1, then closes both streams. An IOException is
     * printed and rethrown unchecked, so performBackup does not report completion after it.
     */
    private void copyFileFromFileToUri(Context context, InputStream inputStream, Uri destinationUri) {
        try (InputStream source = inputStream;
             OutputStream outputStream = context.getContentResolver().openOutputStream(destinationUri)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns silently if either argument is null. It copies in 4 KB chunks until read returns -1
     * and then flushes. try-with-resources closes only the input stream; the caller's destination
     * stream is left open.
     */
    private void copyFileFromUriToFile(Context context, Uri sourceUri, OutputStream destination) {
        if (sourceUri == null || destination == null) {
            return;
        }
        try (InputStream inputStream = context.getContentResolver().openInputStream(sourceUri)) {
            if (inputStream == null) {
                throw new IOException("Can't open inputStream from: " + sourceUri);
            }

            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                destination.write(buffer, 0, length);
            }
            destination.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private boolean restoreFile(Uri sourceUri, File target) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            copyFileFromUriToFile(context, sourceUri, bytes);
        } catch (RuntimeException e) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            bytes.writeTo(out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks only that the folder exists, not that it is readable, before asking the user to
     * confirm a restore that overwrites local data.
     */
    public void restoreData(Uri folderUri){
        if (folderUri == null) {
            Toast.makeText(context, "No folder selected!", Toast.LENGTH_SHORT).show();
            return;
        }
        DocumentFile folder = DocumentFile.fromTreeUri(context, folderUri);
        if (folder != null && folder.exists()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.restore_warning_info)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                        try {
                            performRestore(folder);
                        } catch (FileNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            Toast.makeText(context, "Can't access the selected folder!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Scans the folder for the two exact file names. Each file is restored on its own, so a folder
     * holding only the XML restores only the settings.
     */
    private void performRestore(DocumentFile folder) throws FileNotFoundException {
        DocumentFile[] files = folder.listFiles();
        Uri persistentUri = null;
        Uri settingsUri = null;
        boolean persistentFileExists = false;
        boolean settingsFileExists = false;

        // If a name appears more than once in the listing, the last match wins.
        for (DocumentFile file : files) {
            if (DEST_DB_FILE_NAME.equals(file.getName())) {
                persistentFileExists = true;
                persistentUri = file.getUri();
            } else if (SETTINGS_FILE_NAME.equals(file.getName())) {
                settingsFileExists = true;
                settingsUri = file.getUri();
            }
        }

        File dbfile = getDBInData();
        File settingfile = getSettingConfigDataInData();

        if (persistentFileExists) {
            // The backup is read in full before the local database is opened for writing.
            if (!restoreFile(persistentUri, dbfile)) {
                Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (settingsFileExists) {
            if (!restoreFile(settingsUri, settingfile)) {
                Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show();
                return;
            }
            // MODE_MULTI_PROCESS makes the app's cached settings reload the file changed on disk
            context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        }
        // The database upgrade runs only after a database file was copied. If it fails, an error
        // toast replaces the completion toast.
        if (persistentFileExists) {
            try {
                DataBaseAdapter db = new DataBaseAdapter(context);
                db.updateBackup();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error during database upgrade", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(context, "Restore completed!", Toast.LENGTH_SHORT).show();
    }

    public interface BackupCallback {
        void onBackupCompleted();
    }

    /**
     * Sends both URIs as EXTRA_STREAM in one ACTION_SEND_MULTIPLE intent, database first and
     * settings second. Any exception from starting the chooser turns into a toast.
     */
    public void sendBackupFilesByEmail(Context context, Uri dbUri, Uri xmlUri,String subject,String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("application/octet-stream");
        // Grants the receiving app read access to the document URIs, which it could not open
        // otherwise.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ArrayList<Uri> attachmentUris = new ArrayList<>();
        attachmentUris.add(dbUri);
        attachmentUris.add(xmlUri);

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send email using:"));
        } catch (Exception ex) {
            Toast.makeText(context, context.getString(R.string.unable_open_mail), Toast.LENGTH_LONG).show();
        }
    }
}
