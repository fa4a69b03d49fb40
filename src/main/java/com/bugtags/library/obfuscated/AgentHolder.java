/*
 * Holds the process-wide Agent2 behind a lock. It substitutes the shared NullAgent whenever no
 * real agent is set, or when the one that is set has not finished starting.
 */
package com.bugtags.library.obfuscated;

public class AgentHolder {
   public static final Agent2 nullAgent = new NullAgent();
   private static final Object lock = new Object();
   private static Agent2 agent = nullAgent;

   public static void setAgent(Agent2 agent) {
      synchronized (lock) {
         // This tests the parameter, which shadows the field; passing null resets the holder to
         // nullAgent.
         if (agent == null) {
            AgentHolder.agent = nullAgent;
         } else {
            AgentHolder.agent = agent;
         }
      }
   }

   public static Agent2 getAgent() {
      synchronized (lock) {
         if (agent instanceof NullAgent) {
            Logger.e("Bugtags Agent is not started yet, using NullAgentImpl.");
         }
         // NullAgent always reports started, so it is returned directly.
         if (agent instanceof NullAgent || agent.isStarted()) {
            return agent;
         }
         Logger.e("Bugtags Agent call failed, start not completed, using NullAgentImpl.");
         return nullAgent;
      }
   }
}
