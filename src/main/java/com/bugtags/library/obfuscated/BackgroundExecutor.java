/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads and creates new ones when
 * all are busy.
 */
package com.bugtags.library.obfuscated;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

   private static final Executor executor = Executors.newCachedThreadPool();

   public static void execute(Runnable runnable) {
      executor.execute(runnable);
   }

}
