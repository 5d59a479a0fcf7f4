package uk.co.selrarex.claimapp.utils.zip;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import uk.co.selrarex.claimapp.utils.IOHelper;
import uk.co.selrarex.claimapp.utils.Logger;

/**
 * Helper class for writing files referenced by content URIs to a ZIP archive.
 * 
 */
public class ClaimZipOutputStream extends ZipOutputStream {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = ClaimZipOutputStream.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Both the copy buffer and the BufferedInputStream use this size, so one read never exceeds
     * the buffer.
     */
    private static final int BUFFER = 2048;

    // ===========================================================
    // Fields
    // ===========================================================

    private Context context;
    private byte[] buffer;

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * @see java.util.zip.ZipOutputStream#ZipOutputStream(java.io.OutputStream)
     */
    public ClaimZipOutputStream(final Context context, final OutputStream os) {

        super(os);

        this.context = context;
        // One buffer is reused for every file, so putFile calls on the same stream must not run
        // concurrently.
        buffer = new byte[BUFFER];
    }

    /**
     * Writes the file by content URI string to the ZIP archive stream
     * 
     * @param name the name of the ZIP entry
     * @param uri the content URI string of the file to be put into the ZIP archive
     */
    public void putFile(final String name, final String uri) {

        putFile(name, Uri.parse(uri));
    }

    /**
     * Writes the file by content URI to the ZIP archive stream
     * 
     * @param name the name of the ZIP entry
     * @param uri the content URI of the file to be put into the ZIP archive
     */
    public void putFile(final String name, final Uri uri) {

        InputStream is = null;
        BufferedInputStream bis = null;

        try {

            is = context.getContentResolver().openInputStream(uri);
            bis = new BufferedInputStream(is, BUFFER);

            ZipEntry entity = new ZipEntry(name);

            // An entry must be opened before any write; a duplicate name makes this throw and that
            // file is skipped.
            putNextEntry(entity);

            int count;

            while ((count = bis.read(buffer, 0, BUFFER)) != -1) {

                write(buffer, 0, count);
            }

            // Closing the entry finishes its data so the next putNextEntry starts a fresh entry.
            closeEntry();

        } catch (Exception e) {

            LOG.e(e, "fail put file  %s to ZIP archive", name);

        } finally {

            // Only the input streams are closed here; the ZIP stream stays open for further
            // entries.
            IOHelper.closeQuaitly(bis, is);
        }
    }
}
