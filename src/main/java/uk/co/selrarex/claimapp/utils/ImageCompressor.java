/*
 * Shrinks damaged-area photos into small JPEG temp files. compressImages walks a map of area name
 * to image URI string and calls compressImage for each entry. compressImage decodes the image
 * through getScaledBitmap, which uses getSampleSize to pick a subsampling factor that cuts the
 * longer side down toward 960 pixels, then writes the bitmap at quality 50 into a temp file named
 * after the area. getImageAsBase64 is a separate instance helper that reads a whole URI into a
 * Base64 string.
 */
package uk.co.selrarex.claimapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import uk.co.selrarex.claimapp.utils.zip.ZipBuilder;

public class ImageCompressor {
  
  private static final String  TAG = ZipBuilder.class.getSimpleName();
  private static final Logger LOG = Logger.getLogger(TAG);

  /**
   * Threshold and divisor for subsampling in getSampleSize, not an exact output size.
   */
  private static final int     BIGGER_SIDE_MAX_LENGTH = 960;
  private static final int     IMAGE_QUALITY          = 50;  // 0 is worst quality, 100 is best quality

  public static final String   JPEG_EXTENTION = ".jpg";
  
  /**
   * Returns a new map from compressed file name (area name plus .jpg) to that file's file: URI
   * string. Areas with a null URI or an undecodable image are left out, so the result can be
   * smaller than the input. A write failure in compressImage stops the whole loop with its
   * exception.
   */
  public static Map<String, String> compressImages(Context context, Map<String, String> damagedAreas) throws Exception {
    LOG.d("start COMPRESS process, images count: " + damagedAreas.size());
    Map<String, String> result = new HashMap<String, String>();
    for (String file : damagedAreas.keySet()) {
      String uri = damagedAreas.get(file);
      if (uri == null) {
        LOG.d("NO image file for area: %s, continue process other images", file);
      } else {
        File compressed = compressImage(context, file, uri);
        if (compressed != null) {
          result.put(compressed.getName(), Uri.fromFile(compressed).toString());
        }
      }
    }
    LOG.d("finish COMPRESS process, images count: " + result.size());
    return result;
  }

  /**
   * Compress images and store them to tmp folder with new name.
   * New name is area name + {@value #JPEG_EXTENTION} (area.jpg)
   * @param context context used to open the image
   * @param areaName name of the damaged area
   * @param uri uri of the source image
   * @return instance of new {@link File} with compressed image or NULL
   * @throws Exception 
   */
  public static File compressImage(Context context, String areaName, String uri) throws Exception {
    File newImage = null;
    Bitmap img = getScaledBitmap(context, uri);
    if (img == null) {
      LOG.d("Bitmap from uri: %s is NULL", uri);
    } else {
      int w = img.getWidth();
      int h = img.getHeight();
      LOG.d("SCALED IMAGE WxH: %dx%d", w, h);
      
      newImage = IOHelper.getTempFile(areaName + JPEG_EXTENTION);
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;
      try {
        fos = new FileOutputStream(newImage);
        bos = new BufferedOutputStream(fos);
        // The bitmap is recycled as soon as the JPEG bytes are written, since nothing else holds
        // it. If compress throws, the streams are still closed in finally, but the exception
        // leaves this method and no file is returned.
        img.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, bos);
        img.recycle();
      } finally {
        IOHelper.closeQuaitly(bos, fos);
      }
    }
    return newImage;
  }

  /**
   * Decodes twice from the same descriptor: first only the bounds to pick a sample size, then the
   * subsampled pixels, and closes it. Returns null when the URI cannot be opened or the data does
   * not decode.
   */
  private static Bitmap getScaledBitmap(Context context, String uriPath) {
    ParcelFileDescriptor parcelDescr;
    try {
      parcelDescr = context.getContentResolver().openFileDescriptor(Uri.parse(uriPath), "r");
    } catch (FileNotFoundException e) {
      LOG.w(e, "Fail open file descriptor for uri %s", uriPath);
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    // This bounds-only pass fills outWidth and outHeight without allocating pixels, so large
    // photos can be measured cheaply. The flag must be cleared again before the second decode,
    // otherwise that decode would also yield no bitmap.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFileDescriptor(parcelDescr.getFileDescriptor(), null, options);
    options.inJustDecodeBounds = false;
    int sampleSize = getSampleSize(options.outHeight, options.outWidth);
    options.inSampleSize = sampleSize;

    Bitmap img = BitmapFactory.decodeFileDescriptor(parcelDescr.getFileDescriptor(), null, options);
    IOHelper.closeQuaitly(parcelDescr);

    return img;
  }

  /**
   * Divides the longer side by 960 with integer division and adds one, but only once that side
   * reaches 960. For example, a 4000x3000 photo gives 4000/960 = 4, plus 1 = 5; a side of exactly
   * 960 gives 2, and 959 gives 1. With equal sides the width branch runs, which yields the same
   * value.
   */
  private static int getSampleSize(int height, int width) {
    int biggerSide = Math.max(width, height);
    int sampleSize = 1;
    if (biggerSide >= BIGGER_SIDE_MAX_LENGTH) {
      if (height > width) {
        sampleSize = height / BIGGER_SIDE_MAX_LENGTH + 1;
      } else {
        sampleSize = width / BIGGER_SIDE_MAX_LENGTH + 1;
      }
    }
    return sampleSize;
  }

  /**
   * Copies the whole stream into memory in 2048-byte chunks, then encodes it with Base64.DEFAULT,
   * which inserts line breaks. On an open or read failure it logs and returns the empty result
   * instead of throwing.
   */
  public String getImageAsBase64(Context context, Uri uri) {
    String result = "";
    InputStream fullImgInputStream = null;
    ByteArrayOutputStream bOutput = null;
    try {
      fullImgInputStream = context.getContentResolver().openInputStream(uri);
      bOutput = new ByteArrayOutputStream();
      byte[] buffer = new byte[2048];
      int read;
      while ((read = fullImgInputStream.read(buffer)) != -1) {
        bOutput.write(buffer, 0, read);
      }
      result = Base64.encodeToString(bOutput.toByteArray(), Base64.DEFAULT);
    } catch (FileNotFoundException e) {
      Log.e("Claims app", "Failed to obtain input stream");
    } catch (IOException e) {
      Log.e("Claims app", "Failed to read and transform data ");
    } finally {
      try {
        if (fullImgInputStream != null) {
          fullImgInputStream.close();
        }
        if (bOutput != null) {
          bOutput.close();
        }
      } catch (IOException e) {
        Log.e("Claims app", "Failed to close stream");
      }
    }
    return result;
  }
}
