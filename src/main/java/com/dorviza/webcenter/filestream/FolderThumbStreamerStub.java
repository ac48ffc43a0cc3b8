package com.dorviza.webcenter.filestream;

/**
 * Remote view of the FolderThumbStreamerStub bean.
 */
public interface FolderThumbStreamerStub extends ThumbStreamer {
}
