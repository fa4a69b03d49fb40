/*
 * Caches Strings through ObjectCache, storing them on disk as UTF-8 bytes and reading them back
 * with FileUtils.readString.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StringDiskCache extends ObjectCache<String> {

   public StringDiskCache(Context context, String cacheName, int version, int memoryCacheSize, long diskCacheSize) throws IOException {
      super(context, cacheName, version, memoryCacheSize, diskCacheSize);
   }

   @Override
   protected int valueSize(String value) {
      return stringSize(value);
   }

   protected int stringSize(String value) {
      // Estimates memory at two bytes per char, the size of a UTF-16 code unit; a 10-char string
      // counts as 20 and null as 0.
      return value != null ? value.length() * 2 : 0;
   }

   @Override
   protected InputStream serialize(String value) {
      return encodeString(value);
   }

   @Override
   protected String readValue(InputStream inputStream) {
      return decodeString(inputStream);
   }

   protected InputStream encodeString(String value) {
      InputStream inputStream = null;
      try {
         // Java requires every platform to support UTF-8, so the catch below is not expected to
         // run; if it did, null would be returned.
         inputStream = new ByteArrayInputStream(value.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }
      return inputStream;
   }

   protected String decodeString(InputStream inputStream) {
      String string = null;
      try {
         // A read error is printed and null is returned, which get treats as a miss.
         string = FileUtils.readString(inputStream);
      } catch (IOException e) {
         e.printStackTrace();
      }
      return string;
   }

}
