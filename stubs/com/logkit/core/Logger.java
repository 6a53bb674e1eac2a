package com.logkit.core;

import android.util.Log;

import com.sdk.log.LogPrinter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the logging kit's Logger: every message goes to logcat and to each added
 * {@link LogPrinter} (at most one printer of a class, the last one added).
 */
public final class Logger {
    private static final String TAG = "Logger";
    private static final Logger INSTANCE = new Logger();

    private final List<LogPrinter> mPrinters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void addLogger(LogPrinter printer) {
        for (LogPrinter p : mPrinters) {
            if (p.getClass() == printer.getClass()) {
                mPrinters.remove(p);
            }
        }
        mPrinters.add(printer);
    }

    public static void log(Object message) {
        INSTANCE.print(Log.DEBUG, TAG, String.valueOf(message));
    }

    public void print(int priority, String tag, String message) {
        Log.println(priority, tag, message);
        for (LogPrinter p : mPrinters) {
            switch (priority) {
                case Log.VERBOSE: p.verbose(tag, message); break;
                case Log.DEBUG: p.debug(tag, message); break;
                case Log.INFO: p.info(tag, message); break;
                case Log.WARN: p.warn(tag, message); break;
                case Log.ERROR: p.error(tag, message); break;
                default: p.fatal(tag, message); break;
            }
        }
    }
}
