/*
 * Runs one scrape on a pool thread by handing its input file and output directory to
 * TextScraper.runTextScraper; the returned success flag is ignored, so only an IOException gets
 * logged here.
 */
package com.dorviza.webcenter.ndl;

import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

class TextScraperTask implements Runnable
{
    /**
     * Shares TextScraper's logger, so async failures appear alongside the synchronous ones.
     */
    private static final Logger log = LogMgr.getLogger(TextScraper.class);
    private String inputFile;
    private String outputDir;

    public TextScraperTask(String inputFile, String outputDir) {
        this.inputFile = inputFile;
        this.outputDir = outputDir;
    }
    @Override
    public void run() {
        try {
            TextScraper.runTextScraper(inputFile, outputDir);
        } catch (IOException e) {
            log.logp(Level.SEVERE, "TextScraper", "textScraper", "AsyncTextscraping Failed "+inputFile, e);
        }
    }
}
