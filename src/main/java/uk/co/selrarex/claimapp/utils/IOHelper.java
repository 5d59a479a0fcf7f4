package uk.co.selrarex.claimapp.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IOHelper {

	private static final Logger LOG = Logger.getLogger(IOHelper.class.getSimpleName());

	/** The app's temporary folder on external storage, readable by the mail app. */
	private static final String TEMP_DIR = "Android/data/uk.co.selrarex.claimapp/cache";

	/**
	 * Reads the stream to its end as UTF-8 text and closes it; on a read error, what was read so
	 * far.
	 */
	public static String inputStreamToString(InputStream is) {
		// The stream is closed whether the read ends normally or fails.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int count;
			while ((count = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} catch (IOException e) {
			LOG.e(e, "Failed to read stream");
		} finally {
			closeQuaitly(is);
		}
		try {
			// The charset is named as a string, so the call declares UnsupportedEncodingException;
			// UTF-8 is on every Java platform.
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			return bytes.toString();
		}
	}

	/**
	 * Null entries are skipped, and a close that fails is logged without stopping the rest.
	 */
	public static void closeQuaitly(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					LOG.w(e, "Failed to close %s", closeable);
				}
			}
		}
	}

	/** A file of that name in the temporary folder, which is made when missing. */
	public static File getTempFile(String name) {
		File dir = getTempDir();
		// mkdirs also returns false when the folder already exists.
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * Returns at once; a thread deletes only the files directly in the folder. listFiles gives
	 * null when the folder is missing.
	 */
	public static void clearTempDirAsynk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File[] files = getTempDir().listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
			}
		}).start();
	}

	public static void removeFileByUriAsynk(final String uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = Uri.parse(uri).getPath();
				// Comparing canonical paths means ".." or a link in the path can't point the
				// delete outside the folder.
				try {
					// only the app's own temp files: a photo picked from the gallery stays
					if (path != null && new File(path).getCanonicalFile().getParentFile()
							.equals(getTempDir().getCanonicalFile())) {
						new File(path).delete();
					}
				} catch (IOException e) {
					// the path can't be resolved, so it is left alone
				}
			}
		}).start();
	}

	private static File getTempDir() {
		return new File(Environment.getExternalStorageDirectory(), TEMP_DIR);
	}
}
