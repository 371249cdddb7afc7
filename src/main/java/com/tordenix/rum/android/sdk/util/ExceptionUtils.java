/*
 * Turns a Throwable into text: either the printed stack trace with its frames and causes, or just
 * its message, which may be null.
 */
package com.tordenix.rum.android.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getMessage(Throwable throwable) {
        return throwable.getMessage();
    }
}
