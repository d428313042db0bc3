/*
 * Wraps one lazily created OkHttpClient with 10-second connect and read timeouts. getUrl, postUrl
 * and postUrlMap only build a request, and send runs it on the calling thread and fills an
 * HttpResult. downLoadFile and postUploadFile return a raw Call for the caller to run.
 * setCertificates changes the shared client for every later request, while a per-request timeout
 * goes to a clone.
 */
package tools.httptools;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import tools.j2setools.StrUs;

/**
 * okhttp 封装：同步请求（send）在调用线程上执行，须在工作线程调用
 */
public class HttpManager {
    /**
     * The UTF-8 JSON content type given to the body that postUrl builds.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpManager instance;
    private final OkHttpClient client = new OkHttpClient();

    private HttpManager() {
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
    }

    /**
     * Synchronized so that two threads asking for the first time together cannot each build a
     * client.
     */
    public static synchronized HttpManager getInstantial() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * DHCP 的小端序 int 地址转为 a.b.c.d
     */
    public static String parserIp(int ip) {
        return StrUs.getIPStringFromInt(ip);
    }

    /**
     * HTTPS 只信任此证书
     */
    public void setCertificates(InputStream certificate) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) gives an empty keystore, so the one entry added next is the only
            // certificate the derived trust managers accept, in place of the platform's store.
            keyStore.load(null);
            keyStore.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(certificate));
            // This method closes the stream after the certificate is parsed; any failure in this
            // block becomes an unchecked IllegalStateException.
            certificate.close();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            client.setSslSocketFactory(ssl.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public HttpRequest getUrl(String url) {
        return new HttpRequest(new Request.Builder().url(url));
    }

    public HttpRequest getUrl(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return new HttpRequest(builder);
    }

    public HttpRequest postUrl(String url, String json) {
        return new HttpRequest(new Request.Builder().url(url).post(RequestBody.create(JSON, json)));
    }

    public HttpRequest postUrlMap(String url, Map<String, String> form) {
        FormEncodingBuilder body = new FormEncodingBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        return new HttpRequest(new Request.Builder().url(url).post(body.build()));
    }

    public Call downLoadFile(String url) {
        // The Call runs with the shared client's timeouts; the caller executes or enqueues it and
        // must close the response body.
        return client.newCall(new Request.Builder().url(url).build());
    }

    /**
     * multipart/form-data 上传，文件字段名 file
     */
    public Call postUploadFile(String url, File file, UploadRequestBody.UploadListener listener) {
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // Because the whole multipart body is wrapped, progress also counts the boundaries and
        // part headers, so the reported total is larger than the file.
        return client.newCall(new Request.Builder().url(url).post(new UploadRequestBody(body, listener)).build());
    }

    public class HttpRequest {
        private final Request.Builder builder;
        private int timeout;

        private HttpRequest(Request.Builder builder) {
            this.builder = builder;
        }

        /**
         * 连接和读取超时，单位秒
         */
        public HttpRequest setTimeout(int seconds) {
            this.timeout = seconds;
            return this;
        }

        public HttpResult send() {
            OkHttpClient c = client;
            if (timeout > 0) {
                // Example: setTimeout(30) sends through a clone with 30-second connect and read
                // timeouts, while other requests keep 10 seconds.
                c = client.clone();
                c.setConnectTimeout(timeout, TimeUnit.SECONDS);
                c.setReadTimeout(timeout, TimeUnit.SECONDS);
            }
            HttpResult result = new HttpResult();
            try {
                Response response = c.newCall(builder.build()).execute();
                // string() reads the whole body and closes it. A non-2xx reply is read too, so
                // body can hold an error page while isSuccessful is false.
                result.body = response.body().string();
                // Every caller reads the body: a reply without one answers nothing.
                result.isSuccessful = response.isSuccessful() && !result.body.trim().isEmpty();
                result.reqUrl = response.request().urlString();
            } catch (IOException e) {
                result.isSuccessful = false;
            }
            return result;
        }
    }

    public static class HttpResult {
        public boolean isSuccessful;
        public String body;
        /**
         * 重定向之后的最终地址
         */
        public String reqUrl;
    }
}
