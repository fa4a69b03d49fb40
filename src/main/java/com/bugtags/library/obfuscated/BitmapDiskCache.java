/*
 * Caches Bitmaps through ObjectCache, sizing each one by its pixel memory and storing it on disk
 * as JPEG bytes that BitmapFactory decodes back.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDiskCache extends ObjectCache<Bitmap> {

   public BitmapDiskCache(Context context, String cacheName, int version, int memoryCacheSize, long diskCacheSize) throws IOException {
      super(context, cacheName, version, memoryCacheSize, diskCacheSize);
   }

   @Override
   protected int valueSize(Bitmap value) {
      return getBitmapSize(value);
   }

   protected int getBitmapSize(Bitmap bitmap) {
      // A null bitmap counts as zero bytes.
      return bitmap != null ? computeByteCount(bitmap) : 0;
   }

   private int computeByteCount(Bitmap bitmap) {
      // Picks the size call the running API level offers: row bytes times height below 12,
      // getByteCount up to 18, and from 19 getAllocationByteCount, which also counts any larger
      // reused allocation.
      if (android.os.Build.VERSION.SDK_INT < 12) {
         return bitmap.getRowBytes() * bitmap.getHeight();
      } else if (android.os.Build.VERSION.SDK_INT < 19) {
         return bitmap.getByteCount();
      } else {
         return bitmap.getAllocationByteCount();
      }
   }

   @Override
   protected InputStream serialize(Bitmap value) {
      return bitmapToStream(value);
   }

   @Override
   protected Bitmap readValue(InputStream inputStream) {
      return decodeBitmap(inputStream);
   }

   protected InputStream bitmapToStream(Bitmap bitmap) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // Compresses at quality 90 into memory, so the whole encoded image is held as one byte array
      // before the stream is returned.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
      byte[] bitmapData = outputStream.toByteArray();
      InputStream inputStream = new ByteArrayInputStream(bitmapData);
      return inputStream;
   }

   protected Bitmap decodeBitmap(InputStream inputStream) {
      // BitmapFactory returns null when the data cannot be decoded, and ObjectCache.get then puts
      // nothing in memory.
      return BitmapFactory.decodeStream(inputStream);
   }

}
