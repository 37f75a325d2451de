/*
 * A minimal blocking server on a plain ServerSocket. serve binds once and starts a daemon acceptor
 * thread that loops on accept, handing each socket to a new daemon worker; the worker reads just
 * the request line, asks respond for the whole response text and writes it back. shutdown closes
 * the socket, which ends the acceptor loop, and clears the field so serve may bind again.
 */
package com.cisco.veop.sf_sdk.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A small local HTTP/1.0 server: serve() listens on the host (loopback when null) and port and
 * answers each request on its own thread with what respond gives, closing the connection after
 * it.
 */
public class HttpServerBase {

    private static final String LOG_TAG = "HttpServerBase";

    private final String host;
    private final int port;
    private ServerSocket serverSocket = null;

    public HttpServerBase(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Any failure, such as a port already in use, is only logged; call serve to learn whether
     * binding worked.
     */
    public void start() {
        try {
            serve();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void stop() {
        shutdown();
    }

    /**
     * Starts listening; throws when the port cannot be bound.
     */
    public synchronized void serve() throws IOException {
        // Calling serve while already listening does nothing.
        if (serverSocket != null) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(host != null ? InetAddress.getByName(host) : InetAddress.getLoopbackAddress(), port));
        serverSocket = socket;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                // Tests the local socket, not the field, so the old loop still ends after shutdown
                // and a new serve: close makes accept throw, the failure is logged, and isClosed
                // stops the loop.
                while (!socket.isClosed()) {
                    try {
                        answer(socket.accept());
                    } catch (IOException e) {
                        ErrorLogger.verbose(LOG_TAG, "stopped accepting: " + e.getMessage());
                    }
                }
            }
        }, "HttpServer-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void shutdown() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                ErrorLogger.logException(e);
            }
            serverSocket = null;
        }
    }

    /**
     * The answer to a request: status line, headers and body. This base has no resources, so it
     * answers 404.
     */
    protected String respond(String method, String path) {
        return "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n";
    }

    private void answer(final Socket connection) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket client = connection) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                    // Only the request line is read. Example: "GET /a HTTP/1.0" gives method GET
                    // and path /a; a connection closed before any line gives the text "null", so
                    // method "null" and path "/".
                    String[] request = String.valueOf(in.readLine()).split(" ");
                    String response = respond(request[0], request.length > 1 ? request[1] : "/");
                    OutputStream out = client.getOutputStream();
                    // Written as UTF-8, so a Content-Length in respond must count UTF-8 bytes.
                    out.write(response.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    ErrorLogger.logException(e);
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
    }
}
