/*
 * Wraps another request body so that upload progress can be reported while it is sent. writeTo
 * puts a CountingSink between the wrapped body and the real sink. Each chunk that passes through
 * adds to a running total, which goes to the Listener together with the wrapped body's length.
 * Type and length are taken from the wrapped body, so the bytes sent are the same as without the
 * wrapper.
 */
package com.mitevex.humanetcore.api;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Sends another request body (a file) unchanged and tells the listener how many of its bytes have
 * been written so far.
 */
public class CountingFileRequestBody extends RequestBody {

    private final RequestBody mDelegate;
    private final Listener mListener;

    public CountingFileRequestBody(RequestBody delegate, Listener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink is made on each writeTo call, so a repeated write starts counting
        // again from zero.
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        mDelegate.writeTo(countingSink);
        // Flushing pushes the bytes still held in the Okio buffer to the real sink, which also
        // makes the last progress calls happen.
        countingSink.flush();
    }

    private final class CountingSink extends ForwardingSink {
        private long mBytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // The count goes up after the write has passed the bytes on. For example, writes of
            // 8192 and then 1808 bytes of a 10000-byte body report 8192 of 10000, then 10000 of
            // 10000.
            mBytesWritten += byteCount;
            mListener.onRequestProgress(mBytesWritten, contentLength());
        }
    }

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
