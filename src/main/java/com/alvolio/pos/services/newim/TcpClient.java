package com.alvolio.pos.services.newim;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to the NewIM server. connect works on its own thread: it reports onConnected,
 * then hands every chunk it reads to onDataReceived, and reports onDisconnected when the server
 * closes the stream or onError when connecting or reading fails.
 */
public class TcpClient {
    private static final int CONNECT_TIMEOUT = 10000;
    private final ITcpClientDelegate delegate;
    private volatile Socket socket;
    private volatile OutputStream outputStream;

    public TcpClient(ITcpClientDelegate delegate) {
        this.delegate = delegate;
    }

    public void connect(final String host, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket current = new Socket();
                try {
                    current.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                    socket = current;
                    outputStream = current.getOutputStream();
                } catch (IOException e) {
                    delegate.onError(e);
                    return;
                }
                delegate.onConnected();
                byte[] buffer = new byte[4096];
                try {
                    InputStream in = current.getInputStream();
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        delegate.onDataReceived(buffer, read);
                    }
                    delegate.onDisconnected();
                } catch (IOException e) {
                    if (socket == current) {
                        delegate.onError(e);
                    }
                    delegate.onDisconnected();
                }
            }
        }).start();
    }

    /** Writes data from offset to its end; false when not connected or the write fails. */
    public boolean write(byte[] data, int offset) {
        OutputStream out = outputStream;
        if (out == null) {
            return false;
        }
        try {
            out.write(data, offset, data.length - offset);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void disconnect() {
        Socket current = socket;
        socket = null;
        outputStream = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }
}
