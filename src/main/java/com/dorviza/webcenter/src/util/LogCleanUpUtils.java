/*
 * Deletes old rotated log files and zipped log archives from one folder, while each base name's
 * live log stays. The constructor fixes the folder, the base names and the zip prefix. cleanUp
 * lists the folder's plain files once, passes each through isArchive, and removes those last
 * modified before the cutoff, logging each deletion.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Deletes the rolled-over logs of a log folder and their zip archives once they are older than a
 * number of days. The live logs, named base name plus ".log", stay.
 */
public class LogCleanUpUtils {

    private static final Logger log = LogMgr.getLogger(LogCleanUpUtils.class);

    private final File logDir;
    private final String[] baseNames;
    private final String zipPrefix;

    /**
     * @param logDir the log folder; null when there is none, and then nothing is cleaned
     */
    public LogCleanUpUtils(File logDir, String[] baseNames, String zipPrefix) {
        this.logDir = logDir;
        this.baseNames = baseNames;
        this.zipPrefix = zipPrefix;
    }

    public void cleanUp(int maxAgeDays) throws IOException {
        // A null folder and a listFiles call that returns null both end in the early return below.
        // The filter drops subfolders, so they are never touched.
        File[] files = logDir == null ? null : logDir.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        // The cutoff is in epoch millis. With maxAgeDays 7 it is now minus 604,800,000 ms. With 0,
        // every matching file modified before this moment qualifies.
        long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(maxAgeDays);
        for (File file : files) {
            if (isArchive(file.getName()) && file.lastModified() < oldest) {
                // Files.delete throws when it fails, so one file that cannot be deleted stops the
                // loop and the later files stay.
                Files.delete(file.toPath());
                log.info("deleted old log " + file.getName());
            }
        }
    }

    private boolean isArchive(String name) {
        if (name.startsWith(zipPrefix) && name.endsWith(".zip")) {
            return true;
        }
        for (String baseName : baseNames) {
            // Example with base name "server": "server.log" stays, while "server.log.1" and
            // "server-old.txt" both count as archives.
            if (name.startsWith(baseName) && !name.equals(baseName + ".log")) {
                return true;
            }
        }
        return false;
    }
}
