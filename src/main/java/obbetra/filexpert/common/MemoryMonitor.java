/*
 * Starts file scans unless the device's total RAM, read from /proc/meminfo, is 256 MiB or less,
 * and keeps every scanner it starts so that cancelAll can stop them. startTask checks memory,
 * creates a scanner through the factory and records it in the shared static list. It then prepares
 * the scanner and hands it each volume directory in turn. The meminfo helpers work on raw bytes
 * line by line instead of parsing text.
 */
package obbetra.filexpert.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import obbetra.filexpert.scan.FileScanner;
import obbetra.filexpert.scan.ScanCallback;
import obbetra.filexpert.scan.ScannerFactory;
import obbetra.filexpert.storage.VolumeManager;

public class MemoryMonitor {
    /**
     * startTask adds scanners and nothing here removes them, so cancelAll calls stop on every
     * scanner started so far.
     */
    private static ArrayList tasks = new ArrayList();

    // Reads the first number on the current line (a kB value) and returns it in bytes.
    private static long parseMemValue(byte[] val, int index) {
        long value = 0L;
        while (true) {
            // Skips ahead to the first digit on the current line; reaching a newline or the buffer
            // end first returns 0.
            if (index < val.length && val[index] != '\n') {
                if (val[index] >= '0' && val[index] <= '9') {
                    break;
                }
                index++;
            } else {
                return value;
            }
        }
        int start = index;
        int end;
        for (end = start + 1; end < val.length && val[end] >= '0' && val[end] <= '9'; end++) {
        }
        // The hi-byte String constructor maps each byte to one char; for example, the line
        // "MemTotal:  2048000 kB" gives 2048000 * 1024 = 2097152000 bytes.
        value = Integer.parseInt(new String(val, 0, start, end - start)) * 1024L;
        return value;
    }

    public static void cancelAll() {
        try {
            if (tasks != null) {
                Iterator it = tasks.iterator();
                // An exception from one scanner's stop ends the loop, so the scanners after it are
                // not stopped.
                while (it.hasNext()) {
                    FileScanner scanner = (FileScanner) it.next();
                    scanner.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startTask(ScanCallback callback, boolean recursive) {
        try {
            if (hasEnoughMemory()) {
                FileScanner fileScanner = ScannerFactory.create(1, callback, recursive, 1);
                // The scanner is recorded before prepare and scan, so cancelAll can already reach
                // it.
                tasks.add(fileScanner);
                fileScanner.prepare();
                Iterator iterator = VolumeManager.getInstance().getVolumeDirectories().iterator();
                while (iterator.hasNext()) {
                    fileScanner.scan((File) iterator.next());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static boolean matchesAt(byte[] src, int index, String text) {
        int len = text.length();
        // At least one byte must follow the match, so text ending exactly at the buffer end does
        // not match.
        if (index + len >= src.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (src[index + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasEnoughMemory() {
        try {
            // 262144 kB is 256 MiB. A missing MemTotal line reads as 0 and counts as too little,
            // while a read error counts as enough.
            if (readMemTotal() <= 262144 * 1024L) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    private static long readMemTotal() throws IOException {
        long memTotal = 0L;
        byte[] buffer = new byte[1024];
        FileInputStream is = new FileInputStream("/proc/meminfo");
        // A single read of at most 1024 bytes; an empty file returns -1 and the loop is skipped,
        // leaving 0.
        int count = is.read(buffer);
        is.close();
        for (int i = 0; i < count; i++) {
            // Only line starts are tested, because the inner loop moves i to the newline and the
            // for step moves past it. The offset of 8 skips the word MemTotal.
            if (matchesAt(buffer, i, "MemTotal")) {
                memTotal = parseMemValue(buffer, i + 8);
                break;
            }
            while (i < buffer.length && buffer[i] != '\n') {
                i++;
            }
        }
        return memTotal;
    }
}
