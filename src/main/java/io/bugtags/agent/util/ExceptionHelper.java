/*
 * Maps a network-related exception to a negative integer error code, logging the exception's class
 * name at debug level first.
 */
package io.bugtags.agent.util;

import io.bugtags.agent.logging.AgentLog;
import io.bugtags.agent.logging.AgentLogManager;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ExceptionHelper {
    /**
     * Resolved once, when the class loads.
     */
    private static final AgentLog log = AgentLogManager.getAgentLog();

    public static int exceptionToErrorCode(Exception e) {
        // This starting value is always overwritten, since every branch below assigns one.
        int errorCode = -1001;

        log.debug("ExceptionHelper: exception " + e.getClass().getName()
                + " to error code.");
        // The first matching instanceof wins, and anything unmatched gets -1. For example a
        // ConnectException gives -1004, and both timeout types give -1001. A null argument throws
        // NullPointerException at getClass above.
        if (e instanceof ClientProtocolException) {
            errorCode = -1011;
        } else if (e instanceof UnknownHostException) {
            errorCode = -1006;
        } else if (e instanceof SocketTimeoutException
                || e instanceof ConnectTimeoutException) {
            errorCode = -1001;
        } else if (e instanceof ConnectException) {
            errorCode = -1004;
        } else if (e instanceof MalformedURLException) {
            errorCode = -1000;
        } else if (e instanceof SSLException) {
            errorCode = -1200;
        }else if (e instanceof FileNotFoundException) {
            errorCode = -1100;
        } else {
            errorCode =  -1;
        }

        return errorCode;
    }
}
