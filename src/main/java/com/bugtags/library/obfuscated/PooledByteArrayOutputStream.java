/*
 * A ByteArrayOutputStream whose backing array is borrowed from a ByteArrayPool and handed back on
 * close, on finalization, or when it grows.
 */
package com.bugtags.library.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The <code>PooledByteArrayOutputStream</code> class is used to check byte[] buffer in out of a {@link ByteArrayPool}. This class
 * extend from {@link java.io.ByteArrayOutputStream}.
 */
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
   private final ByteArrayPool pool;

   /**
    * Borrows at least 256 bytes, even when len is smaller.
    */
   public PooledByteArrayOutputStream(ByteArrayPool pool, int len) {
      this.pool = pool;
      // get a buffer.
      buf = pool.getBuffer(Math.max(len, 256));
   }

   @Override
   public void close() throws IOException {
      pool.returnBuffer(buf);
      // Cleared so that a later finalize passes null, which returnBuffer ignores, instead of
      // returning the same array a second time.
      buf = null;
      super.close();
   }

   @Override
   public void finalize() {
      pool.returnBuffer(buf);
   }

   private void ensureCapacity(int i) {
      if (count + i > buf.length) {
         // Asks for double the needed size; with 200 bytes written into a 256-byte array, writing
         // 100 more asks the pool for 600, and the old array goes back to the pool.
         byte[] newBuf = pool.getBuffer((count + i) * 2);
         System.arraycopy(buf, 0, newBuf, 0, count);
         pool.returnBuffer(buf);
         buf = newBuf;
      }
   }

   @Override
   public synchronized void write(byte[] arg0, int arg1, int arg2) {
      ensureCapacity(arg2);
      super.write(arg0, arg1, arg2);
   }

   @Override
   public synchronized void write(int oneByte) {
      ensureCapacity(1);
      super.write(oneByte);
   }
}
