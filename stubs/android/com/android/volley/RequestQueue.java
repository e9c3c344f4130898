// Stand-in for the HTTP library's request queue: sends each request with HttpURLConnection on
// its own background thread and delivers the outcome on that thread.
package com.android.volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RequestQueue {

    /** Sends the request on a new daemon thread; the listeners are called on that thread. */
    public void add(final Request<?> request) {
        // Volley's queue sends through a fixed pool of dispatcher threads started by start() and
        // posts listener calls to the main thread. Here each request gets a fresh thread, and the
        // listeners run on it.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        }, "http-request");
        worker.setDaemon(true);
        worker.start();
    }

    private static <T> void send(Request<T> request) {
        Response<T> parsed;
        try {
            NetworkResponse response = null;
            IOException failure = null;
            // One attempt plus the retries, each again after an I/O failure.
            int retries = request.getRetryPolicy().getMaxNumRetries();
            for (int attempt = 0; attempt <= retries && response == null; attempt++) {
                try {
                    response = perform(request);
                } catch (IOException e) {
                    failure = e;
                }
            }
            if (response == null) {
                request.deliverError(new VolleyError(failure));
                return;
            }
            // For a status of 300 or more, this error carries only a message, whereas Volley's
            // errors for HTTP statuses keep the NetworkResponse.
            if (response.statusCode >= 300) {
                request.deliverError(new VolleyError(new IOException(
                        "The server answered HTTP status " + response.statusCode + ".")));
                return;
            }
            parsed = request.parseNetworkResponse(response);
        } catch (RuntimeException e) {
            request.deliverError(new VolleyError(e));
            return;
        }
        if (parsed.isSuccess()) {
            request.deliverResponse(parsed.result);
        } else {
            request.deliverError(parsed.error);
        }
    }

    private static NetworkResponse perform(Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            boolean post = request.getMethod() == Request.Method.POST;
            connection.setRequestMethod(post ? "POST" : "GET");
            connection.setConnectTimeout(request.getRetryPolicy().getCurrentTimeout());
            connection.setReadTimeout(request.getRetryPolicy().getCurrentTimeout());
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = post ? request.getBody() : null;
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), String.join(", ", header.getValue()));
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new NetworkResponse(status, readAll(in), headers);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
