/*
 * Pools byte arrays for reuse. Each pooled array sits in two lists at once: one in return order
 * for eviction, and one sorted by length for lookup. getBuffer takes out the smallest array that
 * fits, or allocates a new one. returnBuffer files an array back and then trims the oldest ones
 * until the byte total fits maxSize. Both methods lock the pool, so the two lists and the total
 * always change together.
 */
package com.bugtags.library.obfuscated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {

   /**
    * The buffer pool, arranged both by last use and by buffer size
    */
   private List<byte[]> lruList;
   /**
    * Kept in ascending order of length by the binary-search insertion in returnBuffer.
    */
   private List<byte[]> sizeSortedList;
   /**
    * The total size of the buffers in the pool
    */
   private int currentSize = 0;

   /**
    * The maximum size of the pool, in bytes.
    */
   private final int maxSize;

   /**
    * Creates a new pool with the specified maximum size.
    *
    * @param maxSize the maximum size of the pool, in bytes
    */
   public ByteArrayPool(int maxSize) {
      lruList = new LinkedList<byte[]>();
      sizeSortedList = new ArrayList<byte[]>(64);
      this.maxSize = maxSize;
   }

   /**
    * Returns a buffer from the pool if one is available in the requested size, or allocates a new one if a pooled one is not
    * available.
    *
    * @param len the size of the buffer, in bytes
    * @return a byte[] buffer is always returned.
    */
   public synchronized byte[] getBuffer(int len) {
      byte[] buf;
      for (int i = 0; i < sizeSortedList.size(); i++) {
         buf = sizeSortedList.get(i);
         // The list is ascending, so the first match is the smallest array that fits, and it may
         // be longer than len; for example, a request for 40 with pooled lengths 50 and 60 gets
         // the 50.
         if (buf.length >= len) {
            currentSize -= buf.length;
            sizeSortedList.remove(i);
            lruList.remove(buf);
            return buf;
         }
      }
      return new byte[len];
   }

   /**
    * Returns the buffer to the pool.
    */
   public synchronized void returnBuffer(byte[] buf) {
      // Arrays longer than maxSize are dropped, since holding one would already put the pool over
      // its limit.
      if (buf == null || buf.length > maxSize) {
         return;
      }
      lruList.add(buf);
      int pos = Collections.binarySearch(sizeSortedList, buf, sizeComparator);
      if (pos < 0) {
         // On a miss binarySearch returns -(insertion point)-1; returning a 32-byte array into
         // lengths 16 and 64 gives -2, so pos becomes 1.
         pos = -pos - 1;
      }
      sizeSortedList.add(pos, buf);
      currentSize += buf.length;
      trimToSize();
   }

   /**
    * Removes the oldest entry by {@link #lruList}'s order until size of the pool service the {@link #maxSize}.
    */
   private synchronized void trimToSize() {
      while (currentSize > maxSize) {
         // Evicts in return order; with maxSize 100, returning 60 then 50 makes 110, so the 60 is
         // removed and 50 remains.
         byte[] buf = lruList.remove(0);
         sizeSortedList.remove(buf);
         currentSize -= buf.length;
      }
   }

   static protected final Comparator<byte[]> sizeComparator = new Comparator<byte[]>() {
      @Override
      public int compare(byte[] object, byte[] object2) {
         return compareSizes(object, object2);
      }

      public int compareSizes(byte[] lhs, byte[] rhs) {
         return lhs.length - rhs.length;
      }
   };

}
