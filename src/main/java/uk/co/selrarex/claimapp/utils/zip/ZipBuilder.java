package uk.co.selrarex.claimapp.utils.zip;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.utils.IOHelper;
import uk.co.selrarex.claimapp.utils.Logger;

/**
 * Utility class for building ZIP archives
 * 
 */
public class ZipBuilder {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = ZipBuilder.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Builds a ZIP archive of the files associated to the passed mapping. Files will be added in
     * the iteration order of the mapping; entries with a null URI are skipped.
     * 
     * @param context the application context
     * @param files the mapping of entry names to content URIs of files to add to the ZIP archive
     * @return the created ZIP archive
     * @throws Exception in case of any I/O errors at writing the archive
     * @see {@link java.io.File File}
     * @see {@link java.util.LinkedHashMap LinkedHashMap}
     * 
     */
    public static File build(final Context context, final Map<String, String> files)
            throws Exception {

        // The archive goes to a temp file named from a string resource pattern.
        final File outFile = IOHelper.getTempFile(context.getString(R.string.zip_filename_patern));

        FileOutputStream fos = null;
        ClaimZipOutputStream out = null;
        try {
            fos = new FileOutputStream(outFile);
            // Buffering the file stream batches the many small writes the ZIP format produces.
            out = new ClaimZipOutputStream(context, new BufferedOutputStream(fos));

            // Entries follow the map's key order, so pass a LinkedHashMap when archive order
            // matters.
            for (final String name : files.keySet()) {

                final String uri = files.get(name);

                if (uri == null) {
                    continue;
                }

                LOG.d("put ZIP file %s, uri %s", name, uri);

                // A failing file is logged inside putFile and does not stop the loop.
                out.putFile(name, uri);
            }

            // Closing the ZIP stream writes the central directory; an error here reaches the caller.
            out.close();
            return outFile;

        } finally {

            // Releases the streams when a write above failed.
            IOHelper.closeQuaitly(out, fos);
        }

    }

}
