package cn.sharesdk.framework.network;

import cn.sharesdk.framework.ShareSDK;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.tools.network.HttpResponseCallback;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the share framework's network helper (the maker's code, not served): real HTTP posts
 * through HttpURLConnection. The system property sharesdk.apiHost (for example
 * http://127.0.0.1:8080), where set, takes the place of each URL's scheme and host; the path stays.
 */
public class SSDKNetworkHelper extends NetworkHelper {
    private static final SSDKNetworkHelper instance = new SSDKNetworkHelper();

    public static SSDKNetworkHelper getInstance() {
        return instance;
    }

    /** Posts params as a form and answers the body. */
    public String httpPost(String url, ArrayList<KVPair<String>> params, String api, int platformId) throws Throwable {
        ShareSDK.logApiEvent(api, platformId);
        StringBuilder form = new StringBuilder();
        for (KVPair<String> pair : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.name, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(pair.value, StandardCharsets.UTF_8));
        }
        ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
        headers.add(new KVPair<String>("Content-Type", "application/x-www-form-urlencoded"));
        HttpURLConnection conn = post(url, form.toString(), headers, new NetworkTimeOut());
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Posts params as JSON and hands the connection to the callback before it returns. */
    public void jsonPost(String url, HashMap<String, Object> params, ArrayList<KVPair<String>> headers,
                         NetworkTimeOut timeOut, HttpResponseCallback callback) throws Throwable {
        HttpURLConnection conn = post(url, new ObjectMapper().writeValueAsString(params), headers, timeOut);
        callback.onResponse(conn::getInputStream);
    }

    private static HttpURLConnection post(String url, String body, ArrayList<KVPair<String>> headers, NetworkTimeOut timeOut) throws Throwable {
        String host = System.getProperty("sharesdk.apiHost");
        if (host != null) {
            url = url.replaceFirst("^\\w+://[^/]+", host);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(timeOut.connectionTimeout);
        conn.setReadTimeout(timeOut.readTimout);
        for (KVPair<String> header : headers) {
            conn.setRequestProperty(header.name, header.value);
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return conn;
    }
}
