/*
 * Wraps another ResponseBody, passes its type and length straight through, and hands out a source
 * that counts bytes on each read. That source is created once and cached, so the running total
 * covers every read of the body.
 */
package com.obdevo.nortavel.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A download body that reports to its listener how many bytes have been read so far.
 */
public class FileResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource source;

    public FileResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long totalRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // End of stream returns -1, which must not lower the total, and that final
                    // call still reports with done set to true. For example, reads of 8192 and 500
                    // followed by -1 report 8192, 8692, then 8692 with done.
                    totalRead += read != -1 ? read : 0;
                    listener.onProgress(totalRead, body.contentLength(), read == -1);
                    return read;
                }
            });
        }
        return source;
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength, boolean done);
    }
}
