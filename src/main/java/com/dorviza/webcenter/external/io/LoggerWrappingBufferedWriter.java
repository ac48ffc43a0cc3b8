/*
 * Chars pass through the BufferedWriter's buffer into an inner writer that collects them until \n
 * and logs each complete line. Text reaches the logger only when the buffer fills, is flushed or
 * is closed.
 */
package com.dorviza.webcenter.external.io;

import java.io.BufferedWriter;
import java.io.Writer;
import java.util.logging.Logger;

/**
 * A writer that logs each line written to it at INFO.
 */
public class LoggerWrappingBufferedWriter extends BufferedWriter {

    public LoggerWrappingBufferedWriter(Logger logger) {
        super(new Writer() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(char[] chars, int off, int len) {
                for (int i = off; i < off + len; i++) {
                    if (chars[i] == '\n') {
                        logger.info(line.toString());
                        line.setLength(0);
                    } else if (chars[i] != '\r') {
                        line.append(chars[i]);
                    }
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
                // On close a pending partial line is logged by writing a newline; an empty one
                // logs nothing.
                if (line.length() > 0) {
                    write(new char[] { '\n' }, 0, 1);
                }
            }
        });
    }
}
