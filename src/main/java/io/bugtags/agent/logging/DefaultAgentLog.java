/*
 * Forwards every logging call to a swappable delegate, starting with a NullAgentLog so that calls
 * made before setImpl go there. Every method locks on this instance, so a delegate swap never
 * interleaves with a call in progress.
 */
package io.bugtags.agent.logging;

public class DefaultAgentLog implements AgentLog {

    private AgentLog impl = new io.bugtags.agent.logging.NullAgentLog();

    /**
     * Passing null makes every later call throw NullPointerException. The level lives in the
     * delegate, so a level set earlier is not carried over to the new one.
     */
    public void setImpl(AgentLog impl) {
        synchronized (this) {
            this.impl = impl;
        }
    }

    @Override
    public void debug(String message) {
        synchronized (this) {
            impl.debug(message);
        }
    }

    @Override
    public void info(String message) {
        synchronized (this) {
            impl.info(message);
        }
    }

    @Override
    public void verbose(String message) {
        synchronized (this) {
            impl.verbose(message);
        }
    }

    @Override
    public void warning(String message) {
        synchronized (this) {
            impl.warning(message);
        }
    }

    @Override
    public void error(String message) {
        synchronized (this) {
            impl.error(message);
        }
    }

    @Override
    public void error(String message, Throwable e) {
        synchronized (this) {
            impl.error(message, e);
        }
    }

    @Override
    public int getLevel() {
        synchronized (this) {
            return impl.getLevel();
        }
    }

    @Override
    public void setLevel(int level) {
        synchronized (this) {
            impl.setLevel(level);
        }
    }
}
