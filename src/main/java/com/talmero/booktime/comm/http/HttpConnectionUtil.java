package com.talmero.booktime.comm.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP GET over HttpURLConnection, so the JVM's proxy settings apply.
 */
public class HttpConnectionUtil {

    private static final int TIMEOUT = 10 * 1000;

    /** Receives the share of a download done so far, 0 to 100. */
    public interface OnProgressListener {
        void onProgress(int percent);
    }

    /**
     * GETs the url with the parameters (may be null) added to its query and returns the body, or
     * null when the server does not answer 200.
     */
    public static String requestGet(String url, Map<String, ?> params) throws IOException {
        HttpURLConnection connection = open(withParams(url, params));
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /** Reads the stream as UTF-8 text, lines joined by "\n", and closes it. */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Saves the url's body into file, through a temporary file so that file only exists once
     * complete. Returns false when the server does not answer 200.
     */
    public static boolean downloadFile(String url, File file, OnProgressListener listener) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            File temp = new File(file.getPath() + ".tmp");
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (listener != null && percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(file);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("Charset", "UTF-8");
        return connection;
    }

    private static String withParams(String url, Map<String, ?> params) throws IOException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append('&');
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }
}
