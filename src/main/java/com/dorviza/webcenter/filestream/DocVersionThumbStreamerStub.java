package com.dorviza.webcenter.filestream;

/**
 * Remote view of the DocVersionThumbStreamerStub bean.
 */
public interface DocVersionThumbStreamerStub extends ThumbStreamer {
}
