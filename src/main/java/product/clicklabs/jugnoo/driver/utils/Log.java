/*
 * Forwards each level to android.util.Log, with String.valueOf turning a null message into the
 * text null. writeLogToFile also logs at info level, then appends a timestamped line to a per-tag
 * file in the app's private files directory.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import product.clicklabs.jugnoo.driver.MyApplication;

/** The app's log: android.util.Log, and for writeLogToFile also a file per tag in the app's files. */
public class Log {

	public static void d(String tag, String message) {
		android.util.Log.d(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		android.util.Log.i(tag, String.valueOf(message));
	}

	public static void v(String tag, String message) {
		android.util.Log.v(tag, String.valueOf(message));
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, String.valueOf(message));
	}

	public static void writeLogToFile(String tag, String message) {
		i(tag, message);
		Context context = MyApplication.getInstance();
		// Before the application instance exists there is nowhere to write, so only the logcat
		// line remains.
		if (context == null) {
			return;
		}
		File file = new File(context.getFilesDir(), "log_" + tag + ".txt");
		// Append mode makes each call add one line, so the file grows across runs.
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(DateOperations.getCurrentTime() + " " + message + "\n");
		} catch (IOException e) {
			e(tag, e.toString());
		}
	}
}
