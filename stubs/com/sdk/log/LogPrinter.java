package com.sdk.log;

/** Stand-in for the logging kit's LogPrinter: one output that {@link com.logkit.core.Logger} writes every message to. */
public interface LogPrinter {
    void verbose(String tag, String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);

    void fatal(String tag, String message);
}
