/*
 * Decodes images from files, streams and URIs at reduced size, and saves bitmaps. The sampled
 * decoders need the image bounds first, either from a bounds-only decode here or from
 * getImageBounds or getImageBoundsFromPath. They then pick inSampleSize through
 * calculateSampleSize, which rounds the estimate from computeInSampleSize. decodeSampledPath also
 * turns the result by the file's EXIF orientation. Most failures are printed and give null, 0 or
 * false rather than being thrown.
 */
package obbetra.filexpert.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils
{
  public static Bitmap rotateBitmap(int rotated, Bitmap bitmap)
  {
    Matrix matrix = new Matrix();
    // For 90 or 270 degrees the new bitmap's width and height are swapped.
    matrix.postRotate(rotated);
    
    System.out.println("angle2=" + rotated);
    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    
    return bitmap;
  }
  
  public static Bitmap decodeSampledFile(File file, int rqsW, int rqsH)
  {
    Bitmap ret = null;
    if ((file != null) && (file.exists()))
    {
      BitmapFactory.Options args = null;
      // A zero or negative request leaves args null, so the file is decoded at full size.
      // Otherwise the first decodeFile only fills outWidth and outHeight.
      if ((rqsW > 0) && (rqsH > 0))
      {
        args = new BitmapFactory.Options();
        args.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), args);
        // Here the smaller requested side is the target, unlike the stream and path decoders,
        // which use the larger side.
        int targetSize = Math.min(rqsW, rqsH);
        int pixels = rqsW * rqsH;
        
        int size = calculateSampleSize(args, targetSize, pixels);
        args.inSampleSize = size;
        args.inJustDecodeBounds = false;
        
        args.inInputShareable = true;
        args.inPurgeable = true;
      }
      try
      {
        ret = BitmapFactory.decodeFile(file.getPath(), args);
      }
      catch (OutOfMemoryError err)
      {
        err.printStackTrace();
      }
    }
    return ret;
  }
  
  public static Bitmap decodeSampledStream(InputStream is, BitmapFactory.Options options, int rqsW, int rqsH)
  {
    Bitmap ret = null;
    try
    {
      BufferedInputStream bis = new BufferedInputStream(is);
      // options must already carry the image's outWidth and outHeight, since calculateSampleSize
      // reads them; null options decode the stream at full size.
      if (options != null)
      {
        Rect rect = createRect(rqsW, rqsH);
        int w = rect.width();
        int h = rect.height();
        int pixels = w * h;
        int targetSize = w > h ? w : h;
        
        int size = calculateSampleSize(options, targetSize, pixels);
        
        options.inSampleSize = size;
        options.inJustDecodeBounds = false;
      }
      ret = BitmapFactory.decodeStream(bis, null, options);
      is.close();
      bis.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  public static Bitmap decodeSampledPath(String path, BitmapFactory.Options options, int rqsW, int rqsH)
  {
    Bitmap ret = null;
    // The orientation is read from the path before decoding and applied after it, so a failed EXIF
    // read just leaves the image unturned.
    int rotated = readExifRotation(path);
    try
    {
      File file = new File(path);
      if (!file.exists()) {
        throw new FileNotFoundException();
      }
      FileInputStream fis = new FileInputStream(file);
      BufferedInputStream bis = new BufferedInputStream(fis);
      try
      {
        if (options != null)
        {
          Rect rect = createRect(rqsW, rqsH);
          int w = rect.width();
          int h = rect.height();
          int pixels = w * h;
          int targetSize = w > h ? w : h;
          
          int size = calculateSampleSize(options, targetSize, pixels);
          options.inSampleSize = size;
          options.inJustDecodeBounds = false;
        }
        ret = BitmapFactory.decodeStream(bis, null, options);
        if (rotated != 0) {
          ret = rotateBitmap(rotated, ret);
        }
      }
      finally
      {
        fis.close();
        bis.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  public static int readExifRotation(String path)
  {
    int rotation = 0;
    try
    {
      ExifInterface exif = new ExifInterface(path);
      int orientation = exif.getAttributeInt("Orientation", 1);
      // Values 3, 6 and 8 map to 180, 90 and 270 degrees. Any other value, including the default
      // 1, gives 0, and so does a read error.
      switch (orientation)
      {
        case 3: 
          rotation = 180;
          break;
        case 6: 
          rotation = 90;
          break;
        case 8: 
          rotation = 270;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return rotation;
  }
  
  public static BitmapFactory.Options getImageBounds(InputStream is)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // With inJustDecodeBounds set, only the size and type fields are filled; no pixels are
    // decoded, but the stream is read.
    BitmapFactory.decodeStream(is, null, options);
    return options;
  }
  
  public static BitmapFactory.Options getImageBoundsFromPath(String path)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    return options;
  }
  
  public static Rect createRect(int rqsW, int rqsH)
  {
    int width = rqsW;
    int height = rqsH;
    Rect rect = new Rect(0, 0, width, height);
    return rect;
  }
  
  public static int calculateSampleSize(BitmapFactory.Options options, int target, int pixels)
  {
    int dstSize, initSize = computeInSampleSize(options, target, pixels);
    // Estimates up to 8 are rounded up to a power of two, and larger ones up to a multiple of 8: 3
    // becomes 4, 8 stays 8, 10 becomes 16 and 37 becomes 40.
    if (initSize <= 8)
    {
      dstSize = 1;
      for (; dstSize < initSize; dstSize <<= 1) {}
    }
    else
    {
      dstSize = (initSize + 7) / 8 * 8;
    }
    return dstSize;
  }
  
  /** Decodes the whole file at full size; null when it is not an image. */
  public static Bitmap decodeFile(String path)
  {
    return BitmapFactory.decodeFile(path);
  }
  
  /** Decodes what the resolver opens for the URI, every sampleSize-th pixel. */
  public static Bitmap decodeUri(Context context, Uri uri, int sampleSize) throws IOException
  {
    // The stream is closed in finally even when decoding fails; an IOException from opening the
    // URI goes to the caller.
    InputStream is = context.getContentResolver().openInputStream(uri);
    try
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = sampleSize;
      return BitmapFactory.decodeStream(is, null, options);
    }
    finally
    {
      is.close();
    }
  }
  
  /** A thumbnail of about 96 pixels a side, turned by the file's EXIF orientation; null when it does not decode. */
  public static Drawable loadThumbnail(Context context, String path)
  {
    Bitmap bitmap = decodeSampledPath(path, getImageBoundsFromPath(path), 96, 96);
    return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
  }
  
  /** Writes the bitmap to path at quality 100; false when it cannot be written. */
  public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path)
  {
    if (bitmap == null) {
      return false;
    }
    try
    {
      FileOutputStream out = new FileOutputStream(path);
      try
      {
        return bitmap.compress(format, 100, out);
      }
      finally
      {
        out.close();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
  }
  
  private static int computeInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
  {
    double w = options.outWidth;
    double h = options.outHeight;
    // lowerBound is the smallest step that keeps the pixel count within the limit. upperBound is
    // the largest step that keeps both sides at least minSideLength, and when the two conflict the
    // pixel limit wins. For a 4000x3000 image and the 96 request from loadThumbnail, lowerBound is
    // 37 and upperBound is 31, so 37 is returned and calculateSampleSize makes it 40.
    int lowerBound = maxNumOfPixels == -1 ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    
    int upperBound = minSideLength == -1 ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
    // Unknown bounds, with outWidth 0, give 0 here, which calculateSampleSize turns into 1.
    if (upperBound < lowerBound) {
      return lowerBound;
    }
    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
      return 1;
    }
    if (minSideLength == -1) {
      return lowerBound;
    }
    return upperBound;
  }
}
