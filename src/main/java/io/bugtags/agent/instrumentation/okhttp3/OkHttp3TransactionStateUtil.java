/*
 * The OkHttp 3 counterpart of the HttpClient helpers, building on the shared TransactionStateUtil
 * methods. On the request side it records the URL, method, raw headers and a copy of the body, cut
 * to Agent.getRequestBodyLimit() and stored as Base64. On the response side it records the status,
 * length, headers and content type, and for content types matching Agent.responseMimeRegx() it
 * reads the whole body, swaps in an in-memory copy and stores a cut Base64 copy. Every response
 * then ends the transaction and sends its data, so callers must go on with the returned Response
 * rather than the one they passed in.
 */
package io.bugtags.agent.instrumentation.okhttp3;

import android.util.Base64;

import com.bugtags.library.obfuscated.FileUtils;

import io.bugtags.agent.Agent;
import io.bugtags.agent.instrumentation.TransactionData;
import io.bugtags.agent.instrumentation.TransactionState;
import io.bugtags.agent.instrumentation.TransactionStateUtil;
import io.bugtags.agent.logging.AgentLog;
import io.bugtags.agent.logging.AgentLogManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class OkHttp3TransactionStateUtil extends TransactionStateUtil {

    private final static AgentLog log = AgentLogManager.getAgentLog();

    public static void inspectAndInstrument(TransactionState transactionState, Request request) {

        inspectAndInstrument(transactionState, request.url().toString(), request.method());

        transactionState.setRawRequestHeaders(request.headers().toMultimap());

        RequestBody body = request.body();
        if (body != null) {
            try {
                // The body is written into a separate Buffer, so the request object itself is not
                // changed.
                Buffer buffer = new Buffer();
                body.writeTo(buffer);

                long size = buffer.size();
                // Only up to the request-body limit is read. For example, a 5000-byte body with a
                // limit of 1024 stores 1024 bytes, and setBytesSent records 1024 rather than 5000.
                byte[] contentBytes = buffer.readByteArray(size > Agent.getRequestBodyLimit() ? Agent.getRequestBodyLimit() : size);
                transactionState.setBytesSent(contentBytes.length);
                String requestBody = Base64.encodeToString(contentBytes, 0);
                transactionState.setRequestBody(requestBody);

                FileUtils.closeQuietly(buffer);
            } catch (IOException e) {
                // If writing the body fails, nothing about the body is recorded, but the URL,
                // method and headers already set are kept.
                e.printStackTrace();
            }
        }
    }

    public static Response inspectAndInstrumentResponse(TransactionState transactionState, Response response) {

        int statusCode = response.code();
        long contentLength = 0;
        try {
            // A null body makes this throw, leaving 0. An unknown length (-1) is skipped by
            // inspectAndInstrumentResponse, so no byte count is set here.
            contentLength = response.body().contentLength();
        } catch (Exception e) {
            log.warning("Missing body or content length ");
        }

        inspectAndInstrumentResponse(transactionState, (int) contentLength, statusCode);

        return addTransactionAndErrorData(transactionState, response);
    }

    private static Response addTransactionAndErrorData(TransactionState transactionState, Response response) {
        transactionState.joinRequestHeaders();

        transactionState.setRawResponseHeaders(response.headers().toMultimap());

        transactionState.joinResponseHeaders();

        ResponseBody responseBody = response.body();
        // The body is captured only when the response has a body with a declared content type.
        if (responseBody != null && responseBody.contentType() != null) {
            String contentType = responseBody.contentType().toString();
            transactionState.setContentType(contentType);

            if (contentType != null) {
                Matcher jsonMatch = Pattern.compile(Agent.responseMimeRegx()).matcher(contentType);
                try {
                    if (jsonMatch.find()) {
                        byte[] bytes = new byte[0];
                        try {
                            // bytes() reads the original body to the end. If the read fails, the
                            // error is passed on and no replacement body is built.
                            bytes = responseBody.bytes();
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                        // The copy holds the bytes exactly as received.

                        // The original body has been consumed, so hand the caller a replayable copy
                        final Buffer contents = new Buffer().write(bytes);
                        // The replacement reports the original content type and length, but serves
                        // its data from the in-memory buffer.
                        ResponseBody newBody = new ResponseBody() {

                            @Override
                            public MediaType contentType() {
                                return responseBody.contentType();
                            }

                            @Override
                            public long contentLength() {
                                return responseBody.contentLength();
                            }

                            @Override
                            public BufferedSource source() {
                                return contents;
                            }
                        };
                        response = response.newBuilder().body(newBody).build();

                        // The cut applies only to the recorded copy, never to the body handed
                        // back. For example, 3000 bytes with a limit of 2048 stores the first
                        // 2048, and bytes received becomes 2048, replacing the Content-Length
                        // value.
                        if (bytes.length > Agent.getResponseBodyLimit()) {
                            bytes = Arrays.copyOfRange(bytes, 0, Agent.getResponseBodyLimit());
                        }

                        String responseData = Base64.encodeToString(bytes, 0);
                        transactionState.setBytesReceived(bytes.length);

                        transactionState.setResponseData(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The transaction ends here for every response, whether or not its body was captured.
        TransactionData transactionData = transactionState.end();
        if (transactionData != null) {
            sendData(transactionData);
        }

        return response;
    }
}
