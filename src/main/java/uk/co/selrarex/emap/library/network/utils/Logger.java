/*
 * Mirrors messages to Android logcat and appends them to emap_log.txt in a directory under the
 * app's external cache. Each severity overload logs to Log at its level and then, except the
 * throwable-only warning, passes the message and throwable to writeToFile. writeToFile creates the
 * directory and file as needed, resets them once past a size limit, and appends one timestamped
 * entry. deleteLogFile and writeToFile are static synchronized, so they share the class lock and
 * never interleave; every call needs a Context to locate the cache directory.
 */
package uk.co.selrarex.emap.library.network.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Class to wrap up all logging functionality
 *
 */
public class Logger {

	/**
	 * Resolved as a child of the canonical external cache path, giving
	 * <cache>/eTouch_telematics/emap_log.txt.
	 */
	public static final String DIRECTORY = "/eTouch_telematics";
	
	private static final String TAG = "eTouch";
	// Maximum file size is 5Mb
    private static final long MAX_SIZE = 5242880L;
	
	/**
	 * Log functionality for each of the different severity levels.
	 * 
	 * @param tr A throwable instance
	 * @param context The context
	 */
	public static void i(Throwable tr, Context context) {
		// Logcat gets a null message with the throwable, while the file entry gets an empty
		// message followed by the stack trace.
		Log.i(TAG, null, tr);
		writeToFile("", tr, context);
	}

	public static void i(String msg, Context context) {
		Log.i(TAG, msg);
		writeToFile(msg, null, context);
	}

	public static void i(Throwable tr, String msg, Context context) {
		Log.i(TAG, msg, tr);
		writeToFile(msg, tr, context);
	}
	
	/**
	 * String.format runs before anything is logged, so a template needing more arguments than
	 * given throws and neither logcat nor the file receives the entry.
	 */
	public static void i(String msg, Context context, Object... args) {
		Log.i(TAG, String.format(msg, args));
		writeToFile(msg, null, context);
	}

	public static void i(Throwable tr, String msg, Context context, Object... args) {
		Log.i(TAG, String.format(msg, args), tr);
		writeToFile(msg, tr, context);
	}

	public static void d(Throwable tr, Context context) {
		Log.d(TAG, null, tr);
		writeToFile("", tr, context);
	}

	public static void d(String msg, Context context) {
		Log.d(TAG, msg);
		writeToFile(msg, null, context);
	}

	public static void d(Throwable tr, String msg, Context context) {
		Log.d(TAG, msg, tr);
		writeToFile(msg, tr, context);
	}
	
	public static void d(String msg, Context context, Object... args) {
		Log.d(TAG, String.format(msg, args));
		writeToFile(msg, null, context);
	}
	
	public static void d(Throwable tr, String msg, Context context, Object... args) {
		Log.d(TAG, String.format(msg, args), tr);
		writeToFile(msg, tr, context);
	}

	public static void w(Throwable tr, Context context) {
		// Only logcat receives this one; nothing is written to the log file.
		Log.w(TAG, null, tr);
	}

	public static void w(String msg, Context context) {
		Log.w(TAG, msg);
		writeToFile(msg, null, context);
	}

	public static void w(Throwable tr, String msg, Context context) {
		Log.w(TAG, msg, tr);
		writeToFile(msg, tr, context);
	}
	
	public static void w(String msg, Context context, Object... args) {
		Log.w(TAG, String.format(msg, args));
		writeToFile(msg, null, context);
	}

	public static void w(Throwable tr, String msg, Context context, Object... args) {
		Log.w(TAG, String.format(msg, args), tr);
		writeToFile(msg, tr, context);
	}

	public static void e(Throwable tr, Context context) {
		Log.e(TAG, null, tr);
		writeToFile("", tr, context);
	}

	public static void e(String msg, Context context) {
		Log.e(TAG, msg);
		writeToFile(msg, null, context);
	}

	public static void e(Throwable tr, String msg, Context context) {
		Log.e(TAG, msg, tr);
		writeToFile(msg, tr, context);
	}
	
	public static void e(String msg, Context context, Object... args) {
		Log.e(TAG, String.format(msg, args));
		writeToFile(msg, null, context);
	}

	public static void e(Throwable tr, String msg, Context context, Object... args) {
		Log.e(TAG, String.format(msg, args), tr);
		writeToFile(msg, tr, context);
	}
	
	/**
	 * Deletes every file directly inside the log directory and then the directory itself; the
	 * children go first because File.delete fails on a non-empty directory.
	 */
	public static synchronized void deleteLogFile(Context context) {
		File sdcard;
		File dirFiles;
        String[] children;
        boolean deleted;
		
		try {
            sdcard = context.getExternalCacheDir();
            Log.d(TAG, "Path to logs: " + sdcard.getAbsolutePath());
            dirFiles = new File(sdcard.getCanonicalPath(), DIRECTORY);
            // list() returns null when the path is not a directory or cannot be read, and the
            // check below then skips the loop.
            children = dirFiles.list();
            if(children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(dirFiles, children[i]).delete();
                }
            }
            deleted = dirFiles.delete();
            Log.e(TAG, "Deleted: " + deleted);
		} catch (IOException e) {
			Log.e(TAG, "Failed to delete log file");
		}
	}
	/**
	 * Generic method to write both debug and severe messages to the sdcard.
	 * 
	 * @param message The debug message
	 * @param tr A throwable instance
	 */
	private static synchronized void writeToFile(String message, Throwable tr, Context context) {
        OutputStream fOut = null;
        String receivedString;
        String exception;
		File dirFiles;
		File logs;
        String newline;

        
		try {
			newline = System.getProperty("line.separator");
			// getExternalCacheDir can return null when external storage is unavailable; the call
			// on it then throws NullPointerException, caught below, so the entry is dropped.
			File sdcard = context.getExternalCacheDir();
			dirFiles = new File(sdcard.getCanonicalPath(), DIRECTORY);
			if(!dirFiles.exists()) {
                dirFiles.mkdir();
			}
			logs = new File(dirFiles, "emap_log.txt");
			if(!logs.exists()) {
				logs.createNewFile();
				Log.d(TAG, "Path to logs: " + logs.getAbsolutePath());
			} else if(logs.length() > MAX_SIZE) {
                dirFiles.delete();
				// The lock is reentrant, so this nested synchronized call is allowed. Once the log
				// passes 5 MiB (5242880 bytes) it is dropped with its directory; the directory is
				// made again, and this write recreates the log when opened.
				deleteLogFile(context);
				dirFiles.mkdir();
			}
			
			StringBuilder receivedStringBuilder = new StringBuilder();
			// An entry is the Date's toString, then the tag with no space between them, a space,
			// the message, any stack trace and the line separator; message "start" gives
			// "<date>eTouch start" and a newline.
			receivedStringBuilder.append(new Date(System.currentTimeMillis()));
			receivedStringBuilder.append(TAG);
			receivedStringBuilder.append(" ");
			receivedStringBuilder.append(message);
			if(tr != null) {
                exception = Log.getStackTraceString(tr);
				receivedStringBuilder.append(exception);
			}
			receivedStringBuilder.append(newline);
			receivedString = receivedStringBuilder.toString();
			// true opens in append mode so entries accumulate; the stream also creates the file if
			// the reset above removed it.
			fOut = new FileOutputStream(logs,true);
			
			// getBytes encodes with the platform default charset.
			fOut.write(receivedString.getBytes());
			fOut.flush();
		} catch (IOException e) {
			Log.e(TAG, "Failed to create log file");
		} catch (NullPointerException e) {
            Log.e(TAG, "Failed to open log file. Does sdcard exist?");
        } finally {
			// closed whether or not the write went through
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					Log.e(TAG, "Failed to close log file");
				}
			}
		}
	}
}
