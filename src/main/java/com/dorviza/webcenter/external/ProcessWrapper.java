/*
 * Forwards every overridden Process call to the process given at construction, which gives
 * subclasses a base where they change single calls. WrappingJavaProcBuilder creates subclasses
 * reflectively through getConstructor(Process.class), and that finds only public constructors, so
 * each subclass needs a public constructor taking exactly one Process.
 */
package com.dorviza.webcenter.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * A process that hands every call on to the process it wraps.
 */
public class ProcessWrapper extends Process {

    /**
     * The process that all calls go to, fixed at construction.
     */
    private final Process wrapped;

    public ProcessWrapper(Process wrapped) throws IOException {
        this.wrapped = wrapped;
    }

    @Override
    public OutputStream getOutputStream() {
        return wrapped.getOutputStream();
    }

    @Override
    public InputStream getInputStream() {
        return wrapped.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return wrapped.getErrorStream();
    }

    @Override
    public int waitFor() throws InterruptedException {
        return wrapped.waitFor();
    }

    @Override
    public boolean waitFor(long timeout, TimeUnit unit) throws InterruptedException {
        return wrapped.waitFor(timeout, unit);
    }

    @Override
    public int exitValue() {
        return wrapped.exitValue();
    }

    @Override
    public void destroy() {
        wrapped.destroy();
    }
}
