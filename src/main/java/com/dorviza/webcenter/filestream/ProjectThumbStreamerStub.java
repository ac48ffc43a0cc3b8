package com.dorviza.webcenter.filestream;

/**
 * Remote view of the ProjectThumbStreamerStub bean.
 */
public interface ProjectThumbStreamerStub extends ThumbStreamer {
}
