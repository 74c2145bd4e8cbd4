package com.syvavio.network.streaming;

import java.io.ByteArrayOutputStream;

/** A ByteArrayOutputStream that supports resizing by setting it's count variable. */
class ResizableByteArrayOutputStream extends ByteArrayOutputStream {
    /** Sets the size of this output's contents. This value can be reset to any value smaller than the value returned by size() as long as
     * neither super nor the subclass does anything to invalidate the contents (perhaps by calling trimToSize()).
     *
     * @param p_newSize the new size of the contents. The value is not checked against the current size.
     */
    public void resize(final int p_newSize) {
        // Only count changes and the buffer keeps its bytes, so a smaller size truncates what
        // size() and toByteArray() return and where the next write lands.
        this.count = p_newSize;
    }

    /** Initialize output stream with the default buffer size. */
    public ResizableByteArrayOutputStream() {
    }
}
