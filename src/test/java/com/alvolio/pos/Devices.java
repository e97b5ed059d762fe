/*
 * Sets up Bluetooth and USB printers in Robolectric's shadows and records what the app sends them.
 * bluetoothPrinter and usbPrinter register a device, with permission, that the code under test can
 * find. The two recording shadows, named by a test in its Robolectric config, capture every byte
 * the app writes into their static WRITTEN streams and answer DLE EOT status queries through
 * FakePrinter.StatusQueries with all-well values. printedText decodes a WRITTEN stream with
 * FakePrinter.decode while holding the same lock the writers use.
 */
package com.alvolio.pos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Bluetooth and USB printers registered in Robolectric's shadows, and what was written to them. */
public class Devices {
    /**
     * Status answers for DLE EOT 1 to 4, the same values as FakePrinter's default status.
     */
    private static final int[] ALL_WELL = {0x12, 0x12, 0x12, 0x12};

    /** Pairs a Bluetooth printer with the enabled adapter and grants the Bluetooth permissions. */
    public static BluetoothDevice bluetoothPrinter(String mac, String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        // Copies the bonded set so printers paired earlier stay paired alongside the new one.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /**
     * Gives each connection a new socket, as a device does (Robolectric's single shared one stays closed after
     * its first use), records what is written to any of them and answers status queries as an all-well printer
     * (tests name it in @Config(shadows=...)).
     */
    @Implements(BluetoothDevice.class)
    public static class RecordingBluetoothDevice extends ShadowBluetoothDevice {
        /**
         * Shared by every socket this shadow creates for the whole run; nothing in this class
         * clears it, and both writers and printedText lock on it.
         */
        public static final ByteArrayOutputStream WRITTEN = new ByteArrayOutputStream();

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            // Whatever the app writes to the socket's output stream can be read back from this
            // sink.
            InputStream sink = shadowOf(socket).getOutputStreamSink();
            // A fresh query tracker per socket, so a DLE EOT split across writes is still matched
            // while bytes of two sockets never mix.
            FakePrinter.StatusQueries queries = new FakePrinter.StatusQueries(ALL_WELL);
            Thread drain = new Thread(() -> {
                try {
                    byte[] buffer = new byte[1024];
                    // Loops until the sink reports end of stream (-1) or throws, either of which
                    // ends the thread.
                    for (int n; (n = sink.read(buffer)) >= 0; ) {
                        synchronized (WRITTEN) {
                            WRITTEN.write(buffer, 0, n);
                        }
                        try {
                            // Answers go to the socket's input stream for the app to read as
                            // printer status; if they cannot be written they are dropped and
                            // recording goes on.
                            shadowOf(socket).getInputStreamFeeder().write(queries.answers(buffer, 0, n));
                        } catch (IOException nobodyReads) {
                        }
                    }
                } catch (IOException closed) {
                }
            });
            // Daemon, so a socket left open does not keep the JVM alive.
            drain.setDaemon(true);
            drain.start();
            return socket;
        }
    }

    /** The text printed so far on a recording shadow's stream ({@link RecordingBluetoothDevice#WRITTEN}, {@link RecordingUsbConnection#WRITTEN}). */
    public static String printedText(ByteArrayOutputStream written) {
        synchronized (written) {
            return FakePrinter.decode(written.toByteArray()).text;
        }
    }

    /** Attaches a USB printer (printer-class interface with a bulk OUT endpoint), with permission. */
    public static UsbDevice usbPrinter(String name, int vendorId, int productId, String serial) {
        // Address 0x01 has the direction bit clear (OUT) and 0x82 has it set (IN); type 2 is bulk,
        // with 64-byte packets.
        UsbEndpoint out = new UsbEndpoint(0x01, 2, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x82, 2, 64, 0);
        // Interface class 7 is the USB printer class.
        UsbInterface printer = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printer.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printer});
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "Maker", "Printer", "1.0",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true flag gives the app permission for the device at once.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /**
     * Records what every USB connection sends by bulk transfer and answers status queries as an all-well printer
     * (tests name it in @Config(shadows=...)).
     */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingUsbConnection {
        public static final ByteArrayOutputStream WRITTEN = new ByteArrayOutputStream();
        /**
         * Static, so its memory of the last two bytes runs across every connection and transfer,
         * and a query split between two transfers is still answered.
         */
        private static final FakePrinter.StatusQueries QUERIES = new FakePrinter.StatusQueries(ALL_WELL);
        /**
         * Answers waiting for the app's next IN transfer; OUT transfers add under the WRITTEN lock
         * while IN transfers poll without it, hence a concurrent queue.
         */
        private static final java.util.Queue<Byte> ANSWERS = new java.util.concurrent.ConcurrentLinkedQueue<>();

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // A non-zero direction is IN: hand out up to length queued answers and return how
            // many, 0 when none wait.
            if (endpoint.getDirection() != 0) {
                int read = 0;
                for (Byte answer; read < length && (answer = ANSWERS.poll()) != null; read++) {
                    buffer[offset + read] = answer;
                }
                return read;
            }
            // OUT: record all length bytes, queue the answers to any queries among them, and
            // report every byte as sent.
            synchronized (WRITTEN) {
                WRITTEN.write(buffer, offset, length);
                for (byte answer : QUERIES.answers(buffer, offset, length)) {
                    ANSWERS.add(answer);
                }
            }
            return length;
        }

        @Implementation
        protected void close() {
        }
    }
}
