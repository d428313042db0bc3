/*
 * Streams an OkHttp response body to a file and reports progress and outcome to a ProcessListener.
 * A request failure goes to fail through the Handler. Otherwise onResponse starts an AsyncTask
 * that copies the body in the background, publishes the running byte count after each chunk and
 * reports the result with success.
 */
package tools.httptools;

import android.os.AsyncTask;
import android.os.Handler;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * download file and report the progress.
 * callback's methods are executed in UI Thread.
 *
 */
public class FiledownCallback implements Callback {
    /**
     * Bound to the Looper of the thread that constructs the callback.
     */
    private Handler handler = new Handler();
    private String filePath;
    private ProcessListener processListener;

    public FiledownCallback(String filePath, ProcessListener processListener) {
        this.filePath = filePath;
        this.processListener = processListener;
    }

    @Override
    public void onFailure(Request request, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                processListener.fail(e);
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        new ProcessAysnc().execute(response);
    }

    /**
     * 异步开启写入文件
     */
    private class ProcessAysnc extends AsyncTask<Response, Long, Boolean> {

        @Override
        protected Boolean doInBackground(Response... params) {
            // An existing file at this path is overwritten from the start, because
            // FileOutputStream opens it without append.
            File file = new File(filePath);
            // A createNewFile failure is only printed; opening the stream below then decides the
            // outcome.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // The streams (and with the body's, the response) are closed however the copy ends.
            try (InputStream is = params[0].body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                // contentLength is -1 when the size is unknown, and that value is passed on as
                // total unchanged.
                long total = params[0].body().contentLength();
                long sum = 0;
                // Each read moves at most 2048 bytes, so a 5000-byte body reports progress at
                // least three times, for example 2048, 4096 and 5000.
                byte[] bys = new byte[1024 * 2];
                int num = -1;
                while ((num = is.read(bys)) != -1) {
                    sum += num;
                    fos.write(bys, 0, num);
                    this.publishProgress(sum, total);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // On any failure success(false) is reported.
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            processListener.processPer(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            processListener.success(aBoolean);
        }
    }
}
