/*
 * Runs on its own thread, reading lines until end of stream and ending each with a plain \n, so
 * \r\n input loses its \r.
 */
package com.dorviza.webcenter.external.io;

import com.dorviza.webcenter.log.LogMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;

/**
 * Copies each line read to the writer, flushing after it, until the input ends; then closes both.
 */
public class LineCopyThread extends CopyThread {

    private final BufferedReader in;
    private final Writer out;

    public LineCopyThread(BufferedReader in, Writer out, String name) {
        super(name);
        this.in = in;
        this.out = out;
    }

    @Override
    public void run() {
        // Both streams are closed when the input ends or a read or write fails; closing a buffered
        // writer also flushes what it still holds.
        try (BufferedReader reader = in; Writer writer = out) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                writer.write(line);
                writer.write('\n');
                writer.flush();
            }
        } catch (IOException e) {
            // A failure, such as the stream closing when the process is destroyed, is only logged
            // at FINE, and the thread ends.
            LogMgr.getLogger(LineCopyThread.class).log(Level.FINE, getName() + " closed", e);
        }
    }
}
