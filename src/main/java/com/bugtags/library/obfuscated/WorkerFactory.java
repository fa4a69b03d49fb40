/*
 * Builds a TaskWorker over a new WorkerSource, starts it and returns the running worker.
 */
package com.bugtags.library.obfuscated;

public class WorkerFactory {

   public static TaskWorker startWorker() {
      WorkerSource Source = new WorkerSource();
      TaskWorker Worker = new TaskWorker(Source);
      Worker.start();
      return Worker;
   }

}
