/*
 * Builds file paths for the app's SQLite database and its shared preferences file, both inside the
 * device data directory and inside a given backup directory. dataBackAndRestore copies its first
 * file onto its second, so swapping the arguments turns a backup into a restore. The backup
 * helpers try to create the backup directory before returning the target file.
 */
package com.telmelio.servermonitor.provider;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DataCenter {
	public static File getDBInData() {
		File data = Environment.getDataDirectory();
		// The path is the data directory plus a fixed package and database name, not one looked up
		// from the context.
		File dataFile = new File(data.toString()+ "/data/com.telmelio.servermonitor/databases/ServerMonitor.db");
		return dataFile;
	}
	
	public static File getDBfileInSd(String BACKUPDIR) {
		String dir = BACKUPDIR;
		File filedir = new File(dir);
		try {
			
			
			// mkdir creates only the last directory level; if a parent is missing the call fails
			// quietly and the returned File still points inside the missing directory.
			if (!filedir.isDirectory()) {
				filedir.mkdir();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		File outFile = new File(BACKUPDIR.toString() + "/ServerMonitor.db");
		
		return outFile;
	}
	public static boolean dataBackAndRestore(File data, File getFile) {
		FileChannel src = null;
		FileChannel dst = null;
		try {
			
	        String currentDBPath = data.toString();
	        
	        String backupDBPath = getFile.toString();
	            
            // FileOutputStream creates the target or truncates an existing one before the copy
            // starts.
            src = new FileInputStream(currentDBPath).getChannel();
            dst = new FileOutputStream(backupDBPath).getChannel();
           
            // Copies src.size() bytes from source position 0 into the destination starting at
            // position 0.
            dst.transferFrom(src, 0, src.size());
            // Streams are closed here on success; on an exception the finally block closes them.
            src.close();
            dst.close();
            return true;          
        } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
        } catch (IOException e) {
                e.printStackTrace();
                return false;
        } finally {
            // Closing a FileChannel that is already closed has no effect, so the success path's
            // earlier closes and these calls do not conflict.
            closeQuietly(src);
            closeQuietly(dst);
        }
	}

	private static void closeQuietly(FileChannel channel) {
		if (channel == null) {
			return;
		}
		try {
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static File getSettingConfigDataInData() {
		
		File data = Environment.getDataDirectory();
		// Preferences are read from the .xml file named after the package in shared_prefs.
		File dataFile = new File(data.toString()+ "/data/com.telmelio.servermonitor/shared_prefs/" + "com.telmelio.servermonitor" + ".xml");
		return dataFile;
	}
	public static File getSettingConfigDataInSd(String BACKUPDIR) {
		
		String dir = BACKUPDIR;
		File filedir = new File(dir);
		try {
			
			
			if (!filedir.isDirectory()) {
				filedir.mkdir();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The backup copy is named after the package without the .xml extension, so a restore must
		// pair this file with getSettingConfigDataInData.
		File outFile = new File(BACKUPDIR.toString() + "/" +"com.telmelio.servermonitor");
		
		return outFile;
	}
}
