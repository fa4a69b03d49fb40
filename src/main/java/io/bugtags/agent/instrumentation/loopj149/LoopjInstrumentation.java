/*
 * Wraps an HttpClient execute call so that every request and its response are recorded in a new
 * TransactionState. The request is instrumented before it is sent and the response after it
 * arrives, with LoopjTransactionStateUtil doing the recording. If the call throws an IOException,
 * the transaction is ended with an error code and sent, and the exception is rethrown unchanged.
 */
package io.bugtags.agent.instrumentation.loopj149;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

import io.bugtags.agent.instrumentation.ReplaceCallSite;
import io.bugtags.agent.instrumentation.TransactionData;
import io.bugtags.agent.instrumentation.TransactionState;
import io.bugtags.agent.instrumentation.TransactionStateUtil;
import io.bugtags.agent.logging.AgentLog;
import io.bugtags.agent.logging.AgentLogManager;

import java.io.IOException;

public final class LoopjInstrumentation {

    private static AgentLog logger = AgentLogManager.getAgentLog();

    /**
     * Takes the client as its first argument so it can be called in place of
     * clazz.execute(request, context). Each call gets its own TransactionState.
     */
    @ReplaceCallSite
    public static CloseableHttpResponse execute(AbstractHttpClient clazz, HttpUriRequest request, HttpContext context) throws IOException {

        TransactionState transactionState = new TransactionState();
        try {

            // The steps run from the inside out: the request's URL, method and headers are
            // captured and its entity is wrapped, then execute runs, then the response is
            // inspected.
            return inspectAndInstrument(clazz.execute(inspectAndInstrument(request, transactionState), context), transactionState);
        } catch (IOException e) {
            // Rethrowing after recording means the caller sees exactly the same failure it would
            // have seen without the wrapper.
            httpClientError(transactionState, e);
            throw e;
        }
    }

    private static void httpClientError(TransactionState transactionState, Exception e) {

        // The isComplete check keeps a transaction that has already ended from being ended and
        // sent a second time.
        if (!transactionState.isComplete()) {

            LoopjTransactionStateUtil.setErrorCodeFromException(transactionState, e);
            // end() may return null, so only non-null data is sent and logged.
            TransactionData transactionData = transactionState.end();
            if (transactionData != null) {
                TransactionStateUtil.sendData(transactionData);
                logger.debug(transactionData.toString());
            }
        }

    }

    private static HttpUriRequest inspectAndInstrument(HttpUriRequest request, TransactionState transactionState) {
        return LoopjTransactionStateUtil.inspectAndInstrument(transactionState, request);
    }

    /**
     * The cast holds because the helper returns the same response object it was given.
     */
    private static CloseableHttpResponse inspectAndInstrument(CloseableHttpResponse response, TransactionState transactionState) {
        return (CloseableHttpResponse) LoopjTransactionStateUtil.inspectAndInstrument(transactionState, response);
    }

}
