/*
 * Copies details of HTTP requests and responses into a TransactionState, for HttpClient-style
 * requests and for HttpURLConnection. On the request side, the URL and method are set, request
 * headers are copied and any request entity is replaced by an HttpRequestEntityImpl bound to the
 * state. On the response side, the status, headers, content type and length are recorded, and the
 * entity is wrapped in HttpResponseEntityImpl so the body can be followed as it is read. Request
 * inspection must run before execution and response inspection after it, because the response step
 * joins the request headers that were collected earlier.
 */
package io.bugtags.agent.instrumentation.loopj149;

import android.util.Base64;

import com.bugtags.library.obfuscated.FileUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.RequestLine;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import io.bugtags.agent.Agent;
import io.bugtags.agent.instrumentation.TransactionState;
import io.bugtags.agent.instrumentation.io.CountingInputStream;
import io.bugtags.agent.instrumentation.io.CountingOutputStream;
import io.bugtags.agent.logging.AgentLog;
import io.bugtags.agent.logging.AgentLogManager;
import io.bugtags.agent.util.ExceptionHelper;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LoopjTransactionStateUtil {

    private final static AgentLog log = AgentLogManager.getAgentLog();

    public static void inspectAndInstrument(TransactionState transactionState, String url, String httpMethod) {
        transactionState.setUrl(url);
        transactionState.setHttpMethod(httpMethod);
    }

    /**
     * A negative byte count means the length is unknown, so it is skipped and any earlier value
     * stays. For example, (-1, 200) records only status 200.
     */
    public static void inspectAndInstrumentResponse(TransactionState transactionState, int bytesReceived, int statusCode) {
        if (bytesReceived >= 0) {
            transactionState.setBytesReceived((long) bytesReceived);
        }

        transactionState.setStatusCode(statusCode);
    }

    /**
     * ExceptionHelper maps the exception to a numeric code. The log line names only the exception
     * class.
     */
    public static void setErrorCodeFromException(TransactionState transactionState, Exception e) {
        int errorCode = ExceptionHelper.exceptionToErrorCode(e);
        log.error("TransactionStateUtil: Attempting to convert network exception " + e.getClass().getName() + " to error code.");
        transactionState.setErrorCode(errorCode);
    }

    /**
     * Meant to be called once the connection's exchange is over. Either counting stream may be
     * null, and then that body is not recorded.
     */
    public static void fillHttpURLConnectionData(TransactionState transactionState, HttpURLConnection connection,
                                                 CountingInputStream countingInputStream, CountingOutputStream countingOutputStream) {

        // The callback runs and the request headers are joined before any response headers are
        // added, the same order used for HttpClient responses.
        transactionState.execCallback();
        transactionState.setHttpMethod(connection.getRequestMethod());
        transactionState.joinRequestHeaders();

        // setup headers
        Map<String, List<String>> headers = connection.getHeaderFields();
        if (null != headers) {
            for (String key : headers.keySet()) {
                // HttpURLConnection reports the status line under a null key, so that entry is
                // skipped and only real headers are recorded.
                if (null != key) {
                    for (String value : headers.get(key)) {
                        transactionState.addResponseHeader(key, value);
                    }
                }
            }
            transactionState.joinResponseHeaders();
        }

        transactionState.setContentType(connection.getContentType());
        transactionState.setUseCaches(connection.getUseCaches());

        // The request body comes from the bytes cached by the counting output stream and is stored
        // as Base64 with the DEFAULT flag (0). If encoding throws, the request body stays unset.
        if (countingOutputStream != null) {
            ByteArrayOutputStream outputStream = countingOutputStream.getCachedBuffer();
            try {
                String requestBody = Base64.encodeToString(outputStream.toByteArray(), 0);
                transactionState.setRequestBody(requestBody);
            } catch (Exception e) {

            } finally {
                // The cached buffer is closed whether or not encoding succeeded.
                FileUtils.closeQuietly(outputStream);
            }
        }

        // Response data is kept only when the content type matches Agent.responseMimeRegx().
        // Because find() matches anywhere in the string, parameters such as a charset suffix do
        // not prevent a match.
        if (countingInputStream != null && transactionState.getContentType() != null
                && Pattern.compile(Agent.responseMimeRegx()).matcher(transactionState.getContentType()).find()) {
            ByteArrayOutputStream outputStream = countingInputStream.getCachedBuffer();
            try {
                String responseData = Base64.encodeToString(outputStream.toByteArray(), 0);
                transactionState.setResponseData(responseData);
            } catch (Exception e) {

            } finally {
                FileUtils.closeQuietly(outputStream);
            }
        }
    }

    /**
     * Variant for requests sent to a separate HttpHost, where the request line may hold only a
     * path.
     */
    public static HttpRequest inspectAndInstrument(TransactionState transactionState, HttpHost host, HttpRequest request) {
        RequestLine requestLine = request.getRequestLine();
        if (requestLine != null) {
            String uriData = requestLine.getUri();
            boolean isUriAbsolute = false;
            if ((uriData != null) && (uriData.length() >= 10)) {
                isUriAbsolute = uriData.substring(0, 10).indexOf("://") >= 0;
            }

            String url = null;
            // A relative URI with a null host leaves url null, which the check below then reports.
            if ((isUriAbsolute == false) && (uriData != null) && (host != null)) {
                String hostString = host.toURI().toString();
                String pathIndicatorString = (hostString.endsWith("/")) || (uriData.startsWith("/")) ? "" : "/";
                url = hostString + pathIndicatorString + uriData;
            } else if (isUriAbsolute) {
                url = uriData;
            }

            inspectAndInstrument(transactionState, url, requestLine.getMethod());
        }

        // The exception is thrown and caught at once only so that the logged error carries a stack
        // trace. When the URL or method is missing, the entity is not wrapped and request headers
        // are not copied.
        if ((transactionState.getUrl() == null) || (transactionState.getHttpMethod() == null)) {
            try {
                throw new Exception("TransactionData constructor was not provided with a valid URL, host or HTTP method");
            } catch (Exception e) {
                AgentLogManager.getAgentLog().error(MessageFormat.format("TransactionStateUtil.inspectAndInstrument(...) for {0} could not determine request URL or HTTP method [host={1}, requestLine={2}]", new Object[]{request.getClass().getCanonicalName(), host, requestLine}), e);
            }
        } else {
            wrapRequestEntity(transactionState, request);
        }

        return request;
    }

    /**
     * Takes the URL from the request's URI and always wraps the entity, with none of the host and
     * URL checks of the HttpHost variant.
     */
    public static HttpUriRequest inspectAndInstrument(TransactionState transactionState, HttpUriRequest request) {
        inspectAndInstrument(transactionState, request.getURI().toString(), request.getMethod());
        wrapRequestEntity(transactionState, request);

        return request;
    }

    /**
     * Only requests that carry a non-null entity get the counting wrapper. Headers are copied for
     * every request.
     */
    private static void wrapRequestEntity(TransactionState transactionState, HttpRequest request) {
        if ((request instanceof HttpEntityEnclosingRequest)) {
            HttpEntityEnclosingRequest req = (HttpEntityEnclosingRequest) request;
            if (req.getEntity() != null) {
                req.setEntity(new HttpRequestEntityImpl(req.getEntity(), transactionState));
            }
        }

        for (Header header : request.getAllHeaders()) {
            transactionState.addRequestHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Returns the same response object, with its entity replaced when one is present.
     */
    public static HttpResponse inspectAndInstrument(TransactionState transactionState, HttpResponse response) {
        transactionState.execCallback();
        transactionState.setStatusCode(response.getStatusLine().getStatusCode());
        transactionState.joinRequestHeaders();
        for (Header header : response.getAllHeaders()) {
            transactionState.addResponseHeader(header.getName(), header.getValue());
        }
        transactionState.joinResponseHeaders();

        // Only the first Content-Type header is used. The type falls back to "" when the header is
        // missing or empty.
        String contentType = "";
        Header[] contentTypeHeaders = response.getHeaders("Content-Type");
        if ((contentTypeHeaders != null) && (contentTypeHeaders.length > 0) && (!"".equals(contentTypeHeaders[0].getValue()))) {
            contentType = contentTypeHeaders[0].getValue();
        }

        transactionState.setContentType(contentType);

        // The parsed Content-Length is recorded and passed to the entity wrapper as the expected
        // size. For example, "abc" fails to parse, so only a warning is logged and neither the
        // byte count nor the entity is changed.
        Header[] headers = response.getHeaders("Content-Length");
        if ((headers != null) && (headers.length > 0)) {
            try {
                long bytesReceived = Long.parseLong(headers[0].getValue());
                transactionState.setBytesReceived(bytesReceived);

                if (response.getEntity() != null) {
                    response.setEntity(new HttpResponseEntityImpl(response.getEntity(), transactionState, bytesReceived));
                }
            } catch (NumberFormatException e) {
                log.warning("Failed to parse content length: " + e.toString());
            }
        } else if (response.getEntity() != null) {
            // Without a Content-Length header, the wrapper gets -1 to mark the size as unknown.
            response.setEntity(new HttpResponseEntityImpl(response.getEntity(), transactionState, -1L));
        } else {
            // No length header and no entity means an empty response, recorded as 0 bytes.
            transactionState.setBytesReceived(0L);
        }

        return response;
    }

}
