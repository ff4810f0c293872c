/*
 * Network helpers that return at once and do their work on a new thread. A text GET hands the body
 * to HttpResult, and an image fetch hands a decoded bitmap to HttpResultImage. Both callbacks run
 * on that background thread, not the caller's. Failures are only logged, so on error the callback
 * is never invoked.
 */
package com.veltetia.p5000.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetUtils {
    private static final String TAG = NetUtils.class.getName();

    /**
     * One map is shared by every caller of getDefaultHttpRequestHeader. It is filled on first use,
     * and the same instance is handed out each time.
     */
    private static final Map<String, String> headers = new HashMap<>();


    public static Map<String, String> getDefaultHttpRequestHeader() {
        if (headers.isEmpty()) {
            headers.put("Content-Type", "application/json");
            headers.put("Charset", "UTF-8");
        }
        return headers;
    }

    /**
     * Timeouts are 15 s to connect and 20 s between reads. Redirects are not followed, so for a
     * 3xx reply its own body is what reaches the callback.
     */
    public static void httpGet(final String url, final Map<String, String> headers, final HttpResult result) {
        new Thread(() -> {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpParams httpParams = httpClient.getParams();
// 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 20000);
// 设置重定向，缺省为 true
                HttpClientParams.setRedirecting(httpParams, false);

                HttpGet httpGet = new HttpGet(url);
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        httpGet.setHeader(key, headers.get(key));
                    }
                }

                // The status code is not examined; whatever body the server sends is decoded as
                // UTF-8 and passed on.
                HttpResponse response = httpClient.execute(httpGet);

                String content = EntityUtils.toString(response.getEntity(), "utf-8");
                Log.i(TAG, "httpGet: url:" + url + ", response:" + content);

                if (result != null) {
                    result.response(content);
                }
            } catch (Exception ex) {
                Log.e(TAG, "httpGet: url:" + url + ", ex:" + ex.toString());
            } finally {
                // Shutting down the connection manager releases this one-off client's connections,
                // whether the request succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }
        }).start();
    }

    public interface HttpResult {
        void response(String response);
    }

    public static void getImageFromUrl(final String urlPath, HttpResultImage httpResultImage) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlPath);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    // Only a 200 reply reaches the callback; any other status, a timeout or a
                    // thrown error leaves it uncalled. BitmapFactory returns null for data it
                    // cannot decode, so the callback can still receive null.
                    if (conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        httpResultImage.response(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }


    public interface HttpResultImage {
        void response(Bitmap bitmap);
    }
}
