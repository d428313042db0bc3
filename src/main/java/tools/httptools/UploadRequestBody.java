/*
 * Wraps a RequestBody to report upload progress: content type and length come from the wrapped
 * body, and writeTo sends its bytes through a counting sink that calls the listener after each
 * chunk.
 */
package tools.httptools;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传进度：包装一个 RequestBody，写出时报告已写字节数
 */
public class UploadRequestBody extends RequestBody {
    public interface UploadListener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody body;
    private final UploadListener listener;

    public UploadRequestBody(RequestBody body, UploadListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Runs on whatever thread writes the request, so a listener that touches views
                // must pass the values to the main thread.
                listener.onRequestProgress(written, total);
            }
        });
        body.writeTo(counting);
        // The buffered sink holds bytes until it is flushed; without this step the last chunk
        // would reach neither the real sink nor the listener.
        counting.flush();
    }
}
