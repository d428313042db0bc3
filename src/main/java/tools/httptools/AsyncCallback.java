/*
 * Wraps an OkHttp Callback so that its methods run through a Handler, on the thread whose Looper
 * that Handler uses. Failures are posted unchanged, and responses are posted as a copy whose body
 * is already in memory.
 */
package tools.httptools;

import android.os.Handler;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

/**
 * wrapping Callback, deal with callback on UI Thread.
 */
public class AsyncCallback implements Callback {
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so an instance must be
     * created on a thread that has one.
     */
    private Handler handler = new Handler();
    private Callback back;

    public AsyncCallback(Callback back) {
        this.back = back;
    }

    @Override
    public void onFailure(final Request request, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                back.onFailure(request, e);
            }
        });
    }

    @Override
    public void onResponse(Response received) throws IOException {
        // The body is read here, off the UI thread; the wrapped callback reads it from memory.
        final Response response = received.newBuilder()
                .body(ResponseBody.create(received.body().contentType(), received.body().bytes())).build();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    back.onResponse(response);
                } catch (IOException e) {
                    // An IOException from the wrapped callback is printed and stops here, since
                    // Runnable.run can't throw it.
                    e.printStackTrace();
                }
            }
        });
    }


}
