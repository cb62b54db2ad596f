// Stand-in for okhttputils' com.zhy.http.okhttp.request.CountingRequestBody (library not served): a
// request body that reports upload progress to the Callback's inProgress on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class CountingRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final Callback callback;

    public CountingRequestBody(RequestBody delegate, Callback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                final float progress = written * 1.0f / total;
                if (callback != null) {
                    // In this stub inProgress always gets id 0, whereas okhttputils passes the
                    // request's own id.
                    RequestCall.onMain(() -> callback.inProgress(progress, total, 0));
                }
            }
        });
        delegate.writeTo(counting);
        counting.flush();
    }
}
