/*
 * Serves static files from a directory over plain HTTP. run() binds the port and loops, handing
 * each accepted socket to handle(). handle() parses only the request line, maps the path under
 * webRoot, and writes headers through writeHead() followed by the file bytes. destroy() stops the
 * server from another thread by closing the shared serverSocket.
 */
package com.talmero.booktime.httpserver.http;

import android.util.Log;

import com.talmero.booktime.httpserver.utils.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * A small HTTP server: answers GET and HEAD requests on Constant.Config.port with the files under
 * its web root, one connection at a time, until destroy() is called.
 */
public class RequestListenerThread extends Thread {

    private static final String TAG = "RequestListenerThread";

    private final File webRoot;
    /**
     * Set only in run(); destroy() checks it for null because it may run before the port is bound.
     */
    private ServerSocket serverSocket;

    public RequestListenerThread(String webRoot) {
        super("RequestListenerThread");
        this.webRoot = new File(webRoot);
    }

    @Override
    public void run() {
        try {
            // If binding fails, for example when the port is taken, the outer catch logs it and
            // the thread ends.
            serverSocket = new ServerSocket(Constant.Config.port);
            while (!isInterrupted()) {
                Socket socket = serverSocket.accept();
                try {
                    // A failed request is logged and its socket is still closed, so one bad client
                    // does not stop the loop; URLDecoder throws IllegalArgumentException on
                    // malformed % escapes.
                    handle(socket);
                } catch (IOException | IllegalArgumentException e) {
                    Log.w(TAG, "request failed", e);
                } finally {
                    socket.close();
                }
            }
        } catch (IOException e) {
            // accept() fails this way once destroy() has closed the socket.
            Log.d(TAG, "server stopped: " + e.getMessage());
        }
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String requestLine = reader.readLine();
        OutputStream out = socket.getOutputStream();
        // A client that closes without sending gives null here and gets the 405 reply; headers
        // after the request line are never read.
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
            writeHead(out, "405 Method Not Allowed", "text/plain", 0);
            return;
        }
        String path = parts[1];
        int query = path.indexOf('?');
        if (query >= 0) {
            // Drops the query, so /a.txt?x=1 becomes /a.txt.
            path = path.substring(0, query);
        }
        File file = new File(webRoot, URLDecoder.decode(path, "UTF-8"));
        // Directories fail isFile(), and a path such as /../x resolves outside the root and fails
        // the prefix test. The trailing separator stops a sibling directory such as root2 from
        // passing that test.
        if (!file.isFile() || !file.getCanonicalPath().startsWith(webRoot.getCanonicalPath() + File.separator)) {
            writeHead(out, "404 Not Found", "text/plain", 0);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // HEAD gets the same headers, including the file length, but no body.
        writeHead(out, "200 OK", type == null ? "application/octet-stream" : type, file.length());
        if (parts[0].equals("GET")) {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        }
        out.flush();
    }

    private static void writeHead(OutputStream out, String status, String type, long length) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
    }

    /**
     * Stops the server: closes its socket, which ends the accept loop. Replaces Android's
     * Thread.destroy(), which only throws (the JDK compiled against no longer has it, hence no
     * annotation).
     */
    public void destroy() {
        // interrupt() alone does not wake a blocked accept(); closing the socket makes accept()
        // throw, and run() catches that and ends.
        interrupt();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
