/*
 * Locates the app's database file and a settings file kept in a chosen folder, and copies one file
 * over another for backup and restore. Copying goes through file channels, and both streams are
 * closed in a finally block whatever happens.
 */
package com.telmelio.servermonitorplus.provider;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.SettingsActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DataCenter {

    /**
     * analysis the path of DataBases
     */
    public static File getDBInData() {
        // getDatabasePath only builds the path; the file may not exist yet.
        File dbFile = ServerMonitorPlus.getInstance().getDatabasePath("ServerMonitor.db");
        return dbFile;
    }

    /**
     * Data backup and restore
     *
     * @param f1:  copy file
     * @param f2:  new Generated file
     * @return True when success, and False when fail
     */
    public static boolean dataBackAndRestore(File f1, File f2) {

        boolean tempTag = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            String fromFileName = f1.toString();
            String toFileName = f2.toString();

            fis = new FileInputStream(fromFileName);
            FileChannel fcin = fis.getChannel();

            // Opening the target truncates any existing file, so a copy that fails after this
            // point can leave it empty or partial, and the method then returns false.
            fos = new FileOutputStream(toFileName);
            FileChannel fcout = fos.getChannel();
            fcout.transferFrom(fcin, 0, fcin.size());

            // The streams are also closed in the finally block on every path.
            fcin.close();
            fcout.close();
            tempTag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
        return tempTag;

    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder c when it is not already a directory and returns the path of the settings
     * file inside it; the file itself is not created.
     */
    public static File getSettingConfigDataInSd(String c) {
        File mFile = new File(c);
        try {
            if (!mFile.isDirectory()){
                mFile.mkdirs();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        File dbFile = new File(c.toString() + "/" + SettingsActivity.PREFS_NAME);
        return dbFile;
    }

}
