/*
 * Empty start hook that subclasses override to receive the AgentConfig.
 */
package com.bugtags.library.obfuscated;

public class StartListener {

   public void onStart(AgentConfig config) {

   }

}
