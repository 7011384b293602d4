/*
 * Sends one blocking HTTP request to the mobile API and returns its status and body as a Response.
 * get and post share request. A null body means a GET with no payload, while a non-null map is
 * sent as a JSON object, which makes the request a POST. Error statuses are returned rather than
 * thrown; only I/O failures throw.
 */
package com.ixsanix.game.sdk.core.api;

import com.google.gson.Gson;
import com.ixsanix.game.sdk.core.api.values.IHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * モバイル API との通信。POST の本文は JSON
 */
public final class IxsanixHttpClient {

    private IxsanixHttpClient() {
    }

    public static IHttpResponse get(String url) throws IOException {
        return request(url, null);
    }

    public static IHttpResponse post(String url, Map<String, String> body) throws IOException {
        return request(url, body);
    }

    private static IHttpResponse request(String url, Map<String, String> body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (body != null) {
                // Enabling output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = connection.getOutputStream()) {
                    // For example, a map with key appId and value a is written as {"appId":"a"} in
                    // UTF-8.
                    os.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream. That stream may be
            // null, in which case the body is empty.
            InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (is != null) {
                byte[] buffer = new byte[4096];
                // The loop reads 4096-byte chunks until the end of the stream.
                for (int count; (count = is.read(buffer)) != -1; ) {
                    content.write(buffer, 0, count);
                }
                is.close();
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return new Response(status, content.toString("UTF-8"));
        } finally {
            // disconnect runs on every exit, including when writing or reading throws.
            connection.disconnect();
        }
    }

    /**
     * Immutable pair of status and body. It is public so that callers such as tests can build
     * responses directly.
     */
    public static final class Response implements IHttpResponse {
        private final int mStatusCode;
        private final String mBody;

        public Response(int statusCode, String body) {
            mStatusCode = statusCode;
            mBody = body;
        }

        @Override
        public int getStatusCode() {
            return mStatusCode;
        }

        @Override
        public String getBody() {
            return mBody;
        }
    }
}
