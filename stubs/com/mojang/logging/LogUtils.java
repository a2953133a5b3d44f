// Stand-in for Mojang's logging helper: the host cannot be had here.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Hands out SLF4J loggers named after the calling class. */
public final class LogUtils {

    private LogUtils() {}

    /** Returns a logger for the class that calls this. */
    public static Logger getLogger() {
        return LoggerFactory.getLogger(
                StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}
