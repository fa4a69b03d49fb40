/*
 * Two-level cache keyed by String, with an in-memory MemoryCache in front of a DiskCache;
 * subclasses supply how a value is sized, written to a stream and read back. Reads try memory
 * first and copy disk hits into memory, while writes and removals touch both levels. The blocking
 * methods lock on the cache object. Each async variant runs its blocking twin on
 * BackgroundExecutor and then reports through Callback2 on that worker thread.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class ObjectCache<ValueType>
{

   public enum Operation
   {
      PUT,
      GET,
      REMOVE,
      CLEAR
   }

   /**
    * Called after an async operation finishes; the value is null for REMOVE and may be null for a
    * GET miss.
    */
   public interface Callback2<ValueType>
   {
      void onOperation(Operation operation, String key, ValueType value);
   }

   private DiskCache diskCache;
   private MemoryCache<String, ValueType> memoryCache;

   public ObjectCache(Context context, String cacheName, int version, int memoryCacheSize, long diskCacheSize) throws IOException
   {
      // The disk directory sits under the app's cache dir, one subfolder per cacheName, so caches
      // with different names keep separate files.
      File diskCacheDir = new File(context.getCacheDir() + "/_KStore_/" + cacheName);
      // Memory entries are weighed by valueSize, so memoryCacheSize is in the same units the
      // subclass reports.
      memoryCache = new MemoryCache<String, ValueType>(memoryCacheSize)
      {
         @Override
         protected int sizeOf(String key, ValueType value)
         {
            return sizeOfEntry(key, value);
         }

         protected int sizeOfEntry(String key, ValueType value)
         {
            return valueSize(value);
         }
      };
      // An IOException from opening the disk cache leaves the constructor, and no object is made.
      diskCache = DiskCache.open(diskCacheDir, version, diskCacheSize);
   }

   protected abstract int valueSize(ValueType value);

   protected abstract InputStream serialize(ValueType data);

   protected abstract ValueType readValue(InputStream inputStream);

   public synchronized void put(String key, ValueType value)
   {
      memoryCache.put(key, value);
      try
      {
         // A disk failure is only printed, so the value can end up in memory but not on disk.
         diskCache.put(key, serialize(value));
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   public void putAsync(final String key, final ValueType value, final Callback2<ValueType> callback)
   {
      BackgroundExecutor.execute(new Runnable()
      {
         @Override
         public void run()
         {
            put(key, value);
            if (callback != null)
            {
               callback.onOperation(Operation.PUT, key, value);
            }
         }
      });
   }

   public synchronized ValueType get(String key)
   {
      ValueType result = memoryCache.get(key);
      if (result == null)
      {
         DiskCache.Snapshot snapshot = null;
         try
         {
            snapshot = diskCache.getSnapshot(key);
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
         if (snapshot != null)
         {
            InputStream inputStream = snapshot.getInputStream();
            if (inputStream != null)
            {
              // A value that reads back as null is not put into memory, so the next get goes to
              // disk again.
              result = readValue(inputStream);
               if (result != null)
               {
                  memoryCache.put(key, result);
               }
            }
            // Closed whether or not a value was read.
            snapshot.close();
         }
      }
      return result;
   }

   public void getAsync(final String key, final Callback2<ValueType> callback)
   {
      BackgroundExecutor.execute(new Runnable()
      {
         @Override
         public void run()
         {
            ValueType value = get(key);
            if (callback != null)
            {
               callback.onOperation(Operation.GET, key, value);
            }
         }
      });
   }

   public synchronized void remove(String key)
   {
      memoryCache.remove(key);
      try
      {
         diskCache.remove(key);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   public void removeAsync(final String key, final Callback2<?> callback)
   {
      BackgroundExecutor.execute(new Runnable()
      {
         @Override
         public void run()
         {
            remove(key);
            if (callback != null)
            {
               callback.onOperation(Operation.REMOVE, key, null);
            }
         }
      });
   }

}
