/*
 * Implements the log printer by appending every message to log.txt at the root of external
 * storage. All six levels take the same path, so the file does not record which level was used.
 */
package obbetra.filexpert.common;

import android.os.Environment;

import com.sdk.log.LogPrinter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger implements LogPrinter {

    private void appendLog(String tag, String messageContent) {
        // save message to file
        try {
            // The file is reopened in append mode for each message and closed in finally, so
            // entries from earlier runs are kept. Each entry is written as tag=message, set off by
            // blank lines.
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/log.txt";
            File logFile = new File(filePath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            if (logFile.exists()) {
                FileWriter writer = new FileWriter(logFile, true);
                try {
                    writer.write("\n\n" + tag + "=" + messageContent + "\n\n");
                } finally {
                    writer.close();
                }
            }
        } catch (IOException e) {
            // Any I/O failure is printed and that message is dropped; the caller never sees an
            // exception.
            e.printStackTrace();
        }
    }

    @Override
    public void verbose(String tag, String message) {
        appendLog(tag, message);
    }

    @Override
    public void debug(String tag, String message) {
        appendLog(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        appendLog(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        appendLog(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        appendLog(tag, message);
    }

    @Override
    public void fatal(String tag, String message) {
        appendLog(tag, message);
    }
}
