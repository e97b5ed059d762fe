/*
 * Runs a TCP printer that records bytes and answers status queries, and decodes ESC/POS bytes back
 * into text and counts. The constructor binds the socket and starts an accept thread; each
 * connection gets its own thread, which replies from a StatusQueries sharing the status array and
 * adds the connection's bytes to connections once it ends. all and text read only finished
 * connections, and close stops accepting.
 */
package com.alvolio.pos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A printer on 127.0.0.1:port for runs and tests: records the bytes of each connection, answers the
 * real-time status queries DLE EOT 1..4 with {@link #status}, and decodes ESC/POS back to text.
 */
public class FakePrinter implements AutoCloseable {
    /** The answers to DLE EOT 1, 2, 3 and 4; 0x12 is "all well" for each. */
    public final int[] status = {0x12, 0x12, 0x12, 0x12};
    /**
     * One entry per connection, added only after the peer closes or the read fails, so a
     * still-open connection is not yet in all() or text().
     */
    public final List<byte[]> connections = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public FakePrinter(int port) throws IOException {
        this("127.0.0.1", port);
    }

    public FakePrinter(String host, int port) throws IOException {
        server = new ServerSocket();
        // Lets a new printer bind the same port soon after an earlier one on it was closed.
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
        Thread accept = new Thread(() -> {
            // The loop ends when accept throws, which close() causes by closing the server socket.
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket) {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            // Holds the status array itself, so changing status while connected changes later
            // answers.
            StatusQueries queries = new StatusQueries(status);
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) >= 0; ) {
                received.write(buffer, 0, n);
                // Answers are written and flushed right after each chunk so a client waiting on
                // its query gets a reply; a chunk with no query writes nothing.
                out.write(queries.answers(buffer, 0, n));
                out.flush();
            }
        } catch (IOException ignored) {
        }
        connections.add(received.toByteArray());
    }

    /** Finds the real-time status queries DLE EOT 1..4 in what a printer receives, and gives their answers. */
    public static class StatusQueries {
        private final int[] status;
        /**
         * The two bytes before the current one, kept across calls: if one chunk ends with 0x10
         * 0x04 and the next starts with 0x02, that 0x02 still yields status[1].
         */
        private int previous2 = -1;
        private int previous = -1;

        public StatusQueries(int[] status) {
            this.status = status;
        }

        public byte[] answers(byte[] data, int offset, int length) {
            ByteArrayOutputStream answers = new ByteArrayOutputStream();
            for (int i = offset; i < offset + length; i++) {
                int b = data[i] & 0xFF;
                if (previous2 == 0x10 && previous == 0x04 && b >= 1 && b <= 4) {
                    answers.write(status[b - 1]);
                }
                previous2 = previous;
                previous = b;
            }
            return answers.toByteArray();
        }
    }

    public byte[] all() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] c : connections) {
            all.writeBytes(c);
        }
        return all.toByteArray();
    }

    public String text() {
        return decode(all()).text;
    }

    /** What a byte stream printed: its text, the number of raster images and drawer pulses, and cuts. */
    public static class Decoded {
        public String text = "";
        public int rasters;
        public int drawerPulses;
        public int cuts;
        public int beeps;
    }

    public static Decoded decode(byte[] data) {
        Decoded d = new Decoded();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            // -1 when b is the last byte, so a trailing ESC falls to the default skip.
            int next = i + 1 < data.length ? data[i + 1] & 0xFF : -1;
            if (b == 0x1B) {
                // Each case skips its command's fixed length: ESC @ 2 bytes, ESC p 5, ESC B 4, ESC
                // $ 4, any other ESC 3.
                switch (next) {
                    case '@': i += 2; break;
                    case 'p': d.drawerPulses++; i += 5; break;
                    case 'B': d.beeps++; i += 4; break;
                    case '$': i += 4; break;
                    default: i += 3;
                }
            } else if (b == 0x1D) {
                if (next == 'v') {
                    // x and y are little-endian at offsets 4 to 7; with 0x30 0x00 and 0x10 0x00
                    // that is 48 by 16, so 8 + 768 bytes are skipped.
                    int x = (data[i + 4] & 0xFF) | (data[i + 5] & 0xFF) << 8;
                    int y = (data[i + 6] & 0xFF) | (data[i + 7] & 0xFF) << 8;
                    d.rasters++;
                    i += 8 + x * y;
                } else if (next == 'V') {
                    d.cuts++;
                    // A byte of 65 or more after GS V means one more byte follows, so 4 bytes are
                    // skipped instead of 3.
                    i += (data[i + 2] & 0xFF) >= 65 ? 4 : 3;
                } else {
                    i += 3;
                }
            } else if (b == 0x10 || b == 0x1C && next == 'C') {
                i += 3;
            } else if (b == 0x1C) {
                i += 2;
            } else {
                // Only newline and bytes from 0x20 up count as text; other control bytes, CR among
                // them, are dropped.
                if (b == '\n' || b >= 0x20) {
                    text.write(b);
                }
                i++;
            }
        }
        d.text = new String(text.toByteArray(), Charset.forName("windows-1252"));
        return d;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
