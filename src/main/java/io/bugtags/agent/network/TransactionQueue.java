/*
 * Keeps a process-wide bounded buffer of captured transactions and forwards each accepted one to a
 * LogDispatcher. start applies the configured URL filter and capacity, enqueue filters, stores and
 * dispatches, and get renders the buffer as a JSON array.
 */
package io.bugtags.agent.network;

import com.bugtags.library.obfuscated.AgentModule;
import com.bugtags.library.obfuscated.BoundedQueue;
import com.bugtags.library.obfuscated.JsonWriter;
import com.bugtags.library.obfuscated.LogDispatcher;
import com.bugtags.library.obfuscated.Logger;

import io.bugtags.agent.AgentConfiguration;

import java.io.IOException;
import java.io.StringWriter;

public class TransactionQueue implements AgentModule {

    private LogDispatcher logDispatcher;
    private AgentConfiguration agentConfiguration;
    private BoundedQueue<Transaction> transactions;
    private String trackingNetworkURLFilter;
    /**
     * The holder class is initialized on first call, giving one lazily created instance without
     * explicit locking.
     */
    public static TransactionQueue getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setLogDispatcher(LogDispatcher logDispatcher) {
        this.logDispatcher = logDispatcher;
    }

    // region Lifecycle
    private TransactionQueue() {
        transactions = new BoundedQueue<Transaction>(20);
    }

    public void start(AgentConfiguration configuration) {
        this.agentConfiguration = configuration;

        this.trackingNetworkURLFilter = configuration.getTrackingNetworkURLFilter();
        // Only a limit other than the default 20 rebuilds the queue; existing entries are copied
        // into the new one before the old one is cleared.
        if (configuration.getTransactionLimit() != 20) {
            BoundedQueue<Transaction> newQueue =
                    new BoundedQueue<Transaction>(configuration.getTransactionLimit());
            if (transactions.size() > 0) {
                newQueue.addAll(transactions);
                transactions.clear();
            }
            transactions = newQueue;
        }
    }

    // endregion


    public void enqueue(Transaction transaction) {
        String url = transaction.getUrl();
        Logger.debug("url:", url);
        if(url != null && url.matches(".*bugtags[.](com|io).*")) {
            // ignore the bugtags' dispatching request
            return;
        }
        // matches needs the filter to cover the entire URL: a filter of api matches only the exact
        // string api, while .*api.* accepts any URL containing it. A null URL or a null filter
        // lets the transaction through.
        if(url != null && trackingNetworkURLFilter != null && !url.matches(trackingNetworkURLFilter)) {
            // ignore the no matching request
            return;
        }
        transactions.add(transaction);
        // Without a dispatcher set, the transaction is still stored but not sent.
        dispatchOne(transaction);
    }

    @Override
    public int type() {
        return 5;
    }

    public void clear() {
        transactions.clear();
    }

    /**
     * Each element is a transaction's JSON text written as a string value, so the result is an
     * array of escaped strings rather than nested objects; transactions with null json are
     * skipped.
     */
    public String get() {
        StringWriter writer = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(writer);
        try{
            jsonWriter.beginArray();
            for (Transaction transaction : transactions) {
                if(transaction.jsonString() != null) {
                    jsonWriter.value(transaction.jsonString());
                }
            }
            jsonWriter.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    public void dispatchAll() {

    }

    public void dispatchOne(Transaction transaction) {
        if (logDispatcher != null) {
            try {
                // An Exception from the dispatcher is printed and swallowed, so it does not reach
                // enqueue's caller.
                this.logDispatcher.dispatch(this, transaction.jsonString());
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    static class SingletonHolder {
        private static final TransactionQueue INSTANCE = new TransactionQueue();

        private SingletonHolder() {};
    }
}
