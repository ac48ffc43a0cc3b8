package com.dorviza.webcenter.filestream;

/**
 * Remote view of the DocThumbStreamerStub bean.
 */
public interface DocThumbStreamerStub extends ThumbStreamer {
}
