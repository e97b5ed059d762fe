/*
 * Keeps a registry of point-of-sale devices on the local network, elects one of them as master,
 * and carries print jobs and printer models between them. Peers find each other through JSON
 * datagrams broadcast to UDP port 8787: ALIVE every 2 s and DISCOVER every 5 s. The receiver loop
 * turns these into deviceMap entries with a fresh lastSeen, and a cleanup loop marks entries
 * offline after 5 s of silence. Changes in liveness or a forced choice run updateMaster, and a
 * throttled, sorted snapshot then goes to the UI listener on the main thread. Print payloads
 * travel as single lines over TCP port 8788, where the server files each order number in the
 * shared PrintJobStore and broadcasts JOB_STORED so the peers' stores follow. start launches every
 * loop, and stop ends them by clearing running and closing their sockets.
 */
package com.alvolio.pos.wifihelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.alvolio.pos.LogsHelper;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.model.PrinterModelSerializer;
import com.alvolio.pos.model.StarPrinterData;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance field holds the newest manager. Each background loop runs on its own thread
 * and checks the shared running flag between rounds.
 */
public class LanDeviceManager {

    // ================== CONFIG ==================
    private static final int PORT = 8787;
    /** Where the UDP packets are broadcast; the system property lan.broadcast.address points them elsewhere. */
    private static final String BROADCAST_ADDRESS = System.getProperty("lan.broadcast.address", "255.255.255.255");
    /**
     * Liveness window in milliseconds, used by both the election and the cleanup loop. With ALIVE
     * sent every 2000 ms, a peer can miss one broadcast (a gap of 4000) and stay live, but missing
     * two (a gap of 6000) drops it.
     */
    private static final long TIMEOUT = 5000;
    private static final long BROADCAST_INTERVAL = 2000;
    private static final long CLEAN_INTERVAL = 2000;
    /**
     * Minimum gap between unforced UI refreshes; see notifyUI(boolean).
     */
    private static final long UI_REFRESH_INTERVAL = 1000;

    private final Context context;
    private final String deviceId;
    private final PrintJobStore printJobStore;

    // State flags
    private volatile boolean forceSelfMaster = false;
    /**
     * Id of the device chosen by hand; null means the master is elected. updateMaster sets it back
     * to null once that device has gone unseen for longer than TIMEOUT.
     */
    private volatile String forcedMasterId = null;
    public Gson gson = new Gson();
    // Thread management
    private volatile boolean running = false;
    /**
     * Time of the last UI refresh, shared by every thread that calls notifyUI.
     */
    private final AtomicLong lastUiUpdate = new AtomicLong(0);

    // UDP
    private volatile DatagramSocket broadcasterSocket;
    /**
     * These sockets are volatile fields so that stop, running on another thread, can close them.
     * Closing them makes the blocked receive or send throw, which ends the loop that uses them.
     */
    private volatile DatagramSocket receiverSocket;
    private volatile DatagramSocket discoverySocket;


    // TCP (job delivery)
    private static final int TCP_PORT = 8788;
    /**
     * stop closes this listening socket so the blocking accept throws and the accept thread exits.
     */
    private java.net.ServerSocket tcpServer;

    // UI
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by start; notifyUI posts nothing while it is null.
     */
    private LanDeviceListener listener;

    // Callback untuk menerima print job saat device dipilih sebagai master

    private PrintJobListener printJobListener;
    private PrinterModelListener printerModelListener;

    // Peer registry
    public final Map<String, LanDevice> deviceMap = new ConcurrentHashMap<>();
    /**
     * Set by each constructor call and returned by getInstance.
     */
    private static LanDeviceManager instance;

    // ================== PUBLIC ==================
    public void setPrinterModelListener(PrinterModelListener listener) {
        this.printerModelListener = listener;
    }

    public void forceSelfMaster() {
        // Makes this device master at once locally and refreshes the UI without throttling. The
        // peers are then told from a short-lived thread.
        forceSelfMaster = true;
        forcedMasterId = deviceId;
        updateMaster();
        notifyUIForced();

        new Thread(() -> {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                JSONObject json = new JSONObject();
                // The message carries no forcedMasterId, so each receiver falls back to the
                // sender's deviceId as the forced master.
                json.put("type", "FORCE_MASTER");
                json.put("deviceId", deviceId);
                json.put("pos_device_name", MainActivity.pos_device_name);
                byte[] data = json.toString().getBytes();
                DatagramPacket packet = new DatagramPacket(data, data.length,
                        InetAddress.getByName(BROADCAST_ADDRESS), PORT);
                socket.send(packet);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) socket.close();
            }
        }).start();
    }

    /**
     * Returns the instance set by the latest constructor call, or null if none has been built yet.
     */
    public static LanDeviceManager getInstance(Context ctx) {
        return instance;
    }

    public void setPrintJobListener(PrintJobListener listener) {
        this.printJobListener = listener;
    }

    /**
     * Expose seluruh map device untuk UI / referensi internal
     */
    public Map<String, LanDevice> deviceMap() {
        // Returns the live map itself, so callers see later changes and share it with every
        // background thread.
        return deviceMap;
    }

    public LanDevice getSelfDevice() {
        // Null until start has registered this device.
        return deviceMap.get(deviceId);
    }

    public PrintJobStore getPrintJobStore() {
        return printJobStore;
    }

    // ================== CALLBACK INTERFACE ==================
    public interface PrintJobListener {
        /**
         * Called on the main thread with the raw line received over TCP, or with the payload when
         * this device is master.
         */
        void onPrintJobReceived(String payload);
    }
    public interface PrinterModelListener {
        /**
         * Called on the main thread when a peer's model arrives in a DISCOVER, ALIVE or
         * PRINTER_MODEL message.
         */
        void onPrinterModelUpdated(String deviceId, PrinterModel model);
    }
    public interface LanDeviceListener {
        /**
         * Called on the main thread with a sorted list of all known devices, this one included.
         */
        void onUpdate(List<LanDevice> devices);
    }

    public LanDeviceManager(Context ctx, String deviceId, PrintJobStore printJobStore) {
        // Building a manager replaces the shared instance. No thread or socket is opened until
        // start.
        this.context = ctx;
        this.deviceId = deviceId;
        this.printJobStore = printJobStore;
        instance = this;
    }

    // ================== START ==================
    public void start(LanDeviceListener listener) {
        // Registers this device first so the loops below always find it in deviceMap. Because
        // computeIfAbsent keeps an existing entry, a second start reuses that entry and only
        // refreshes its address and timestamps.
        this.listener = listener;
        this.running = true;

        // Register self
        LanDevice self = deviceMap.computeIfAbsent(deviceId,
                k -> {
                    LanDevice device = new LanDevice(k, MainActivity.pos_device_name, getLocalIp());
                    device.isSelf = true;
                    return device;
                });

        self.ip = getLocalIp();
        self.isOnline = true;
        self.lastSeen = System.currentTimeMillis();

        // startReceiver also launches the discovery loop. All these loops run concurrently and
        // share deviceMap, the master flags and the UI throttle.
        startReceiver();
        startBroadcaster();
        startCleanup();

        // TCP server
        startTcpServer();

        // Trigger UI update after a short delay to ensure device mapping is populated
        new Thread(() -> {
            try {
                // After 1500 ms the first ALIVE replies to DISCOVER have had time to arrive, so
                // the election has peers to choose from. The notifyUI call here is unforced and is
                // skipped if another refresh ran within the last second.
                Thread.sleep(1500); // Wait for initial discovery
                updateMaster();
                notifyUI();
            } catch (Exception e) {
                // Ignore interruption
            }
        }).start();
        // --- BROADCAST SELF PRINTER MODEL ON JOIN (HELLO) ---
        new Thread(() -> {
            try {
                // Beri jeda sedikit supaya receiver sudah berjalan
                Thread.sleep(1500);

                // Only sent when a printer model was already set on this device. Each peer that
                // receives this HELLO answers with its own model.
                if (self != null && self.printerModel != null) {
                    broadcastPrinterModel("PRINTER_MODEL_HELLO", self.printerModel);
                }
            } catch (Exception ignored) {}
        }).start();


    }

    // ================== TCP SERVER ==================

    private void startTcpServer() {
        // Each accepted connection gets its own thread, so a slow sender does not hold up the
        // accept loop.
        new Thread(() -> {
            try {
                tcpServer = new java.net.ServerSocket(TCP_PORT);
                while (running) {
                    java.net.Socket client = tcpServer.accept();
                    new Thread(() -> {
                        try {
                            java.io.BufferedReader in = new java.io.BufferedReader(
                                    new java.io.InputStreamReader(client.getInputStream()));
                            // Only the first line is read; sendToAll and sendToMaster write one
                            // payload followed by a newline.
                            String line = in.readLine();
                            if (line != null) {
                                // Parse orderNo from JSON and add to shared printJobStore
                                try {
                                    JSONObject json = new JSONObject(line);
                                    String orderNo = json.optString("orderNo", "");
                                    if (!orderNo.isEmpty()) {
                                        // The job is filed under this device's own id, because
                                        // this device received it. JOB_STORED then makes the peers
                                        // add the same entry. A payload that is not JSON, or that
                                        // has no orderNo, is not stored.
                                        printJobStore.addJob(deviceId, orderNo);
                                        broadcastJobStored(deviceId, orderNo);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Also notify the print job listener if set
                                if (printJobListener != null) {
                                    mainHandler.post(() -> printJobListener.onPrintJobReceived(line));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try { client.close(); } catch (Exception ignored) {}
                        }
                    }).start();
                }
            } catch (Exception e) {
                // Once stop closes tcpServer, accept throws; the trace is printed only if the
                // manager is still running.
                if (running) e.printStackTrace();
            } finally {
                try { if (tcpServer != null) tcpServer.close(); } catch (Exception ignored) {}
            }
        }).start();
    }


    public String getPrinterId(PrinterModel.Printer printer) {
        // Prefers the MAC address from the printer's Star JSON. If there is no Star JSON, or it
        // fails to parse, or Gson yields null and the call throws, the method returns the
        // printer's plain address instead.
        try {
            if (printer.getStarJson() != null) {
                String starJson = printer.getStarJson();
                return gson.fromJson(starJson, StarPrinterData.class).getmMacAddress();
            }
        } catch (Exception ignored) {
        }

        return printer.getAddress();
    }

    private void broadcastJobStored(String deviceId, String orderNo) {
        // Uses a fresh socket on a fresh thread so the TCP handler that calls this is not delayed
        // by the send.
        new Thread(() -> {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);

                JSONObject json = new JSONObject();
                json.put("type", "JOB_STORED");
                // Receivers read deviceId as the owner of the job. Because it equals this device's
                // id, this device drops the echo of its own message, and its store already holds
                // the job.
                json.put("deviceId", deviceId);
                json.put("pos_device_name", MainActivity.pos_device_name);
                json.put("orderNo", orderNo);
                json.put("senderIp", getLocalIp());

                byte[] data = json.toString().getBytes();
                DatagramPacket packet = new DatagramPacket(
                        data,
                        data.length,
                        InetAddress.getByName(BROADCAST_ADDRESS),
                        PORT
                );

                socket.send(packet);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) socket.close();
            }
        }).start();
    }
    public void sendToAll(String payload) {
        // Opens one thread and one TCP connection for each peer currently marked online, skipping
        // this device. Failures are printed and not retried, and the caller gets no result.
        for (LanDevice device : deviceMap.values()) {
            if (device.isSelf || !device.isOnline) continue;

            // The address is copied now because the device's ip field may change before the thread
            // connects.
            final String ip = device.ip;
            new Thread(() -> {
                java.net.Socket socket = null;
                try {
                    socket = new java.net.Socket();
                    // The connect attempt gives up after 5000 ms, so an unreachable peer ties up
                    // only its own thread.
                    socket.connect(new java.net.InetSocketAddress(ip, TCP_PORT), 5000);
                    PrintWriter out = new PrintWriter(
                            new OutputStreamWriter(socket.getOutputStream()), true);
                    out.println(payload);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null) try { socket.close(); } catch (Exception ignored) {}
                }
            }).start();
        }
    }
    /**
        * Kirim payload JSON ke master device yang aktif.
        */
    public void sendToMaster(String payload) {
        // With no master known, the payload is not sent and a warning is logged. When this device
        // is master, the listener gets the payload on the main thread with no network hop.
        // Otherwise it goes over TCP to the master's last known ip.
        LanDevice master = getMaster();
        if (master == null) {
            Log.w("LanDeviceManager", "sendToMaster: no master elected yet");
            return;
        }

        if (master.deviceId.equals(deviceId)) {
            // Kita sendiri yang jadi master, langsung proses lokal
            if (printJobListener != null) {
                mainHandler.post(() -> printJobListener.onPrintJobReceived(payload));
            }
            return;
        }

        // Kirim ke master via TCP
        final String ip = master.ip;
        new Thread(() -> {
            java.net.Socket socket = null;
            try {
                socket = new java.net.Socket();
                socket.connect(new java.net.InetSocketAddress(ip, TCP_PORT), 5000);
                PrintWriter out = new PrintWriter(
                        new OutputStreamWriter(socket.getOutputStream()), true);
                out.println(payload);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) try { socket.close(); } catch (Exception ignored) {}
            }
        }).start();
    }

    public LanDevice getMaster() {
        // updateMaster marks at most one device, so this returns that device, or null if none is
        // marked or the marked one is flagged offline.
        for (LanDevice d : deviceMap.values()) {
            if (d.isMaster && d.isOnline) return d;
        }
        return null;
    }

    // ================== STOP ==================
    public void stop() {
        // running is cleared first so each loop treats the exception from its closed socket as a
        // normal stop and does not print it. Loops that are sleeping exit when they next check the
        // flag.
        running = false;
        LogsHelper.writeStringToFileInDoccumentsFolder("Stopping lan device manager");
        // Each volatile field is read once into a local, so the object checked for null is the
        // same one that gets closed.
        final DatagramSocket bSocket = broadcasterSocket;
        final DatagramSocket rSocket = receiverSocket;
        final DatagramSocket dSocket = discoverySocket;

        if (bSocket != null) {
            bSocket.close();
        }
        if (rSocket != null) {
            rSocket.close();
        }
        if (dSocket != null) {
            dSocket.close();
        }
        try {
            if (tcpServer != null) tcpServer.close();
        } catch (Exception ignored) {}
    }

    // ================== BROADCAST ==================
    private void startBroadcaster() {
        // Every 2000 ms this loop refreshes this device's own entry, so the device never ages out
        // of the election. It then re-runs the election, broadcasts ALIVE and offers an unforced
        // UI refresh. Any exception ends the loop and closes its socket.
        new Thread(() -> {
            try {
                broadcasterSocket = new DatagramSocket();
                broadcasterSocket.setBroadcast(true);

                while (running) {
                    LanDevice self = deviceMap.get(deviceId);

                    if (self != null) {
                        self.lastSeen = System.currentTimeMillis();
                        self.isOnline = true;
                        // The address is re-read each round, so a change of network address
                        // reaches the next broadcast and the device list.
                        self.ip = getLocalIp();
                    }

                    updateMaster();

                    JSONObject json = new JSONObject();
                    json.put("type", "ALIVE");
                    json.put("deviceId", deviceId);
                    json.put("pos_device_name",MainActivity.pos_device_name);
                    json.put("ip", getLocalIp());
                    json.put("ts", System.currentTimeMillis());

                    byte[] data = json.toString().getBytes();
                    DatagramPacket packet = new DatagramPacket(
                            data, data.length,
                            InetAddress.getByName(BROADCAST_ADDRESS),
                            PORT
                    );

                    broadcasterSocket.send(packet);
                    notifyUI();

                    Thread.sleep(BROADCAST_INTERVAL);
                }

            } catch (Exception e) {
                if (running) e.printStackTrace();
            } finally {
                if (broadcasterSocket != null) {
                    broadcasterSocket.close();
                }
            }
        }).start();
    }

    public void forceMaster(String masterId) {
        // Sets the forced master locally and broadcasts the choice. If masterId is not in
        // deviceMap, or has not been seen within TIMEOUT, the updateMaster call clears it again
        // and falls back to election.
        this.forcedMasterId = masterId;
        this.forceSelfMaster = deviceId.equals(masterId);
        updateMaster();
        notifyUIForced();

        // Broadcast the forced master decision
        new Thread(() -> {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);

                JSONObject json = new JSONObject();
                json.put("type", "FORCE_MASTER");
                json.put("deviceId", deviceId);
                json.put("pos_device_name",MainActivity.pos_device_name);
                // Receivers take this id as the forced master and set forceSelfMaster when it
                // matches their own id.
                json.put("forcedMasterId", masterId);

                byte[] data = json.toString().getBytes();
                DatagramPacket packet = new DatagramPacket(
                        data, data.length,
                        InetAddress.getByName(BROADCAST_ADDRESS),
                        PORT
                );

                socket.send(packet);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) socket.close();
            }
        }).start();
    }

    // ================== RECEIVER ==================
    private void startReceiver() {
        new Thread(() -> {
            // This thread's own socket: a restart may already have opened the next one.
            DatagramSocket ownSocket = null;
            try {
                // Binds port 8787. If the bind fails, the exception ends this thread, while the
                // discovery loop started below still runs.
                ownSocket = receiverSocket = new DatagramSocket(PORT);
                receiverSocket.setBroadcast(true);

                // A single 65535-byte buffer is reused for every datagram; each message is decoded
                // into a String before the next receive overwrites it.
                byte[] buffer = new byte[65535];

                while (running) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    receiverSocket.receive(packet);
                    // A datagram that cannot be read is skipped; the receiver goes on with the next.
                    try {


                        // Only getLength bytes are decoded, so leftover bytes from a longer
                        // earlier packet are ignored.
                        String msg = new String(packet.getData(), 0, packet.getLength());
                        JSONObject json = new JSONObject(msg);

                        String type = json.optString("type", "");
                        String otherId = json.optString("deviceId", "");
                        String pos_device_name = json.optString("pos_device_name", "");
                        String otherIp = json.optString("ip", "");

                        // Messages that carry this device's id are dropped, including this
                        // device's own broadcasts if they come back to it.
                        if (otherId.equals(deviceId)) continue;

                        // DISCOVER: register device and reply
                        if ("DISCOVER".equals(type)) {
                            // A DISCOVER is answered with a unicast ALIVE to the sender's address,
                            // so a new device learns of this one without waiting for the next
                            // broadcast.
                            updateOrCreateDevice(otherId, pos_device_name, otherIp);
                            sendAlive(packet.getAddress());
                            storePrinterModelIfPresent(otherId, json);
                            continue;
                        }
                        // FORCE_MASTER: override master election
                        else if ("FORCE_MASTER".equals(type)) {
                            String targetId = json.optString("forcedMasterId", "");
                            // A FORCE_MASTER without forcedMasterId, as sent by forceSelfMaster,
                            // names its own sender. Example: device X sends one with no target;
                            // each receiver sets forcedMasterId to X and forceSelfMaster to false.
                            if (targetId.isEmpty()) targetId = otherId;
                            forcedMasterId = targetId;
                            forceSelfMaster = deviceId.equals(forcedMasterId);
                            updateMaster();
                            notifyUIForced();
                            continue;
                        }
                        // ALIVE: register device or update last-seen
                        else if ("ALIVE".equals(type)) {
                            updateOrCreateDevice(otherId, pos_device_name, otherIp);
                            storePrinterModelIfPresent(otherId, json);
                            continue;
                        }
                        // Broadcast: device lain telah menyimpan job, update store ini.
                        else if ("JOB_STORED".equals(type)) {
                            String jobDeviceId = json.optString("deviceId", "");
                            String orderNo = json.optString("orderNo", "");

                            // Both fields must be non-empty; otherwise the message has no effect.
                            if (!jobDeviceId.isEmpty() && !orderNo.isEmpty()) {
                                printJobStore.addJob(jobDeviceId, orderNo);
                                mainHandler.post(() -> {
                                });
                                // Forced so this refresh is not skipped by the one-second
                                // throttle.
                                notifyUIForced();
                            }
                            continue;
                        }

                        // --- PRINTER MODEL PROTOCOL ---
                        // HELLO = device baru join
                        // UPDATE = printer berubah
                        else if ("PRINTER_MODEL_HELLO".equals(type) || "PRINTER_MODEL_UPDATE".equals(type)) {

                            String printerModelJson = json.optString("printerModel", "");
                            if (printerModelJson.isEmpty()) continue;


                            PrinterModel model = PrinterModelSerializer.fromJson(printerModelJson);

                            // Pastikan device ada
                            LanDevice d = deviceMap.computeIfAbsent(
                                    otherId,
                                    k -> new LanDevice(otherId, pos_device_name, otherIp)
                            );

                            d.ip = otherIp;
                            d.lastSeen = System.currentTimeMillis();
                            d.isOnline = true;
                            d.printerModel = model;

                            updateMaster();
                            notifyUI();

                            // Callback ke listener UI
                            if (printerModelListener != null) {
                                mainHandler.post(() ->
                                        printerModelListener.onPrinterModelUpdated(otherId, model)
                                );
                            }

                            // --- HELLO = join → balas dengan printer model kita ---
                            if ("PRINTER_MODEL_HELLO".equals(type)) {
                                LanDevice self = deviceMap.get(deviceId);
                                if (self != null && self.printerModel != null) {
                                    broadcastPrinterModel("PRINTER_MODEL_UPDATE", self.printerModel);
                                }
                            }

                        }

                    } catch (JSONException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                // Reached when stop closes the socket during receive.
                if (running) e.printStackTrace();
            } finally {
                if (ownSocket != null) {
                    ownSocket.close();
                }
            }
        }).start();

        // Discovery loop (will attach self info + latest printerModel if available)
        startDiscoveryLoop();
    }

    private void sendAlive(InetAddress address) {
        // Sends one ALIVE straight to the given address rather than to the broadcast address,
        // adding this device's printer model when it has one. It runs on the receiver thread,
        // which waits for the send to finish.
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();

            JSONObject json = new JSONObject();
            json.put("type", "ALIVE");
            json.put("deviceId", deviceId);
            json.put("pos_device_name", MainActivity.pos_device_name);
            json.put("ip", getLocalIp());
            json.put("ts", System.currentTimeMillis());

            LanDevice self = deviceMap.get(deviceId);
            if (self != null && self.printerModel != null) {
                json.put("printerModel", PrinterModelSerializer.toJson(self.printerModel));
            }

            byte[] data = json.toString().getBytes();
            DatagramPacket packet = new DatagramPacket(data, data.length, address, PORT);
            socket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    // ================== HELPER ==================
    private void updateOrCreateDevice(String otherId, String pos_device_name, String ip) {
        // Creates the entry on first contact, so the name is only taken then. After that, each
        // message overwrites ip with the address the sender reported and stamps lastSeen with this
        // device's clock. Only the cleanup loop turns isOnline off again.
        LanDevice d = deviceMap.computeIfAbsent(otherId,
                k -> new LanDevice(otherId, pos_device_name, ip));
        d.ip = ip;
        d.lastSeen = System.currentTimeMillis();
        d.isOnline = true;
        updateMaster();
        notifyUI();
    }

    // Discovery broadcaster khusus untuk menyebarkan DISCOVER termasuk printerModel (yang awal bisa null)
    private void startDiscoveryLoop() {
        // Every 5000 ms broadcasts DISCOVER, with this device's current printer model when one is
        // set. Peers store the device and model and answer with ALIVE. Like the ALIVE loop, it
        // also refreshes this device's own entry and re-runs the election.
        new Thread(() -> {
            try {
                discoverySocket = new DatagramSocket();
                discoverySocket.setBroadcast(true);

                while (running) {
                    JSONObject json = new JSONObject();
                    json.put("type", "DISCOVER");
                    json.put("deviceId", deviceId);
                    json.put("pos_device_name", MainActivity.pos_device_name);
                    json.put("ip", getLocalIp());
                    json.put("ts", System.currentTimeMillis());

                    // ikutkan printerModel bila ada
                    LanDevice self = deviceMap.get(deviceId);
                    if (self != null && self.printerModel != null) {
                        json.put("printerModel", PrinterModelSerializer.toJson(self.printerModel));
                    }

                    byte[] data = json.toString().getBytes();
                    DatagramPacket packet = new DatagramPacket(
                            data, data.length,
                            InetAddress.getByName(BROADCAST_ADDRESS),
                            PORT
                    );

                    discoverySocket.send(packet);

                    if (self != null) {
                        self.lastSeen = System.currentTimeMillis();
                        self.isOnline = true;
                        self.ip = getLocalIp();
                    }
                    updateMaster();
                    notifyUI();

                    Thread.sleep(5000);
                }
            } catch (Exception e) {
                if (running) e.printStackTrace();
            } finally {
                if (discoverySocket != null) {
                    discoverySocket.close();
                }
            }
        }).start();
    }

    // Helper kecil untuk menyimpan printerModel dari payload json kalau ada
    private void storePrinterModelIfPresent(String otherId, JSONObject json) {
        // An empty or missing printerModel field leaves the stored model unchanged. A model is
        // applied only to a device already in deviceMap; the DISCOVER and ALIVE handlers create or
        // refresh that entry just before calling this.
        String printerModelJson = json.optString("printerModel", "");
        if (printerModelJson.isEmpty()) return;
        LanDevice d = deviceMap.get(otherId);
        if (d != null) {
            d.printerModel = PrinterModelSerializer.fromJson(printerModelJson);
            if (printerModelListener != null) {
                // The model is held in a local so the posted callback reports the value parsed
                // here, even if another message replaces d.printerModel first.
                PrinterModel printerModel = d.printerModel;
                mainHandler.post(() -> printerModelListener.onPrinterModelUpdated(otherId, printerModel));
            }
        }
    }

    /**
     * Synchronized because the broadcaster, discovery, receiver and cleanup threads and the public
     * force methods all call it, and each run rewrites the flag of every device.
     */
    private synchronized void updateMaster() {
        long now = System.currentTimeMillis();

        for (LanDevice d : deviceMap.values()) {
            // Every flag is cleared first, so at most one device ends up marked.
            d.isMaster = false;
        }

        // If there's a forced master, prefer it when it's seen recently
        if (forcedMasterId != null) {
            LanDevice forced = deviceMap.get(forcedMasterId);
            // The forced device stays master while its lastSeen is within TIMEOUT. This device's
            // own entry is refreshed every broadcast round, so forcing oneself holds while the
            // loops run.
            if (forced != null && (now - forced.lastSeen) <= TIMEOUT) {
                forced.isMaster = true;
                return;
            }
            // forced master offline or missing, clear and fall back to election
            forcedMasterId = null;
            forceSelfMaster = false;
        }

        // Elect deterministic master: prefer alive devices and choose a stable tie-breaker by deviceId
        LanDevice candidate = null;
        for (LanDevice d : deviceMap.values()) {
            // Liveness here comes from lastSeen, not isOnline, so a silent device drops out as
            // soon as its window passes, even before the cleanup loop marks it offline.
            if ((now - d.lastSeen) > TIMEOUT) continue;
            // Use deterministic tie-breaker: prefer smaller deviceId string
            if (candidate == null || d.deviceId.compareTo(candidate.deviceId) < 0) {
                // Example: live ids "A7" and "B2" give "A7", because "A7".compareTo("B2") is
                // negative; the order in which the map is iterated does not change the result.
                candidate = d;
            }
        }

        // With no live device, none is marked and getMaster returns null.
        if (candidate != null) candidate.isMaster = true;
    }

    private void startCleanup() {
        // Every 2000 ms, sets isOnline from lastSeen for each other device and re-elects only when
        // some flag changed. Example: a peer last seen 5200 ms ago is marked offline. This
        // device's own entry is never set offline here. Any exception, an interrupt included, is
        // ignored and the loop continues while running is true.
        new Thread(() -> {
            while (running) {
                try {
                    long now = System.currentTimeMillis();
                    boolean changed = false;

                    for (LanDevice d : deviceMap.values()) {
                        boolean online = (now - d.lastSeen) <= TIMEOUT;
                        if (d.isOnline != online && !d.isSelf) {
                            d.isOnline = online;
                            changed = true;
                        }
                    }

                    if (changed) {
                        updateMaster();
                        notifyUI();
                    }

                    Thread.sleep(CLEAN_INTERVAL);

                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    private void notifyUI() {
        // An unforced refresh, subject to the one-second throttle.
        notifyUI(false);
    }

    private void notifyUIForced() {
        // Bypasses the throttle; used after a master choice or a stored job.
        notifyUI(true);
    }

    private void notifyUI(boolean force) {
        long now = System.currentTimeMillis();

        // Example: after a refresh at t = 10000 ms, an unforced call at 10400 returns here, while
        // one at 11000 goes on because the gap is no longer below 1000.
        if (!force && (now - lastUiUpdate.get()) < UI_REFRESH_INTERVAL) return;

        // The timestamp is set even when no listener is registered, so that call still counts
        // toward the throttle.
        lastUiUpdate.set(now);

        if (listener == null) return;

        // A copy is sorted and posted, so the listener gets its own list, whose order and
        // membership stay fixed while the map keeps changing.
        List<LanDevice> list = new ArrayList<>(deviceMap.values());

        // Order: the master first, then online devices before offline ones, then ascending
        // deviceId.
        Collections.sort(list, (a, b) -> {
            if (a.isMaster && !b.isMaster) return -1;
            if (!a.isMaster && b.isMaster) return 1;
            if (a.isOnline && !b.isOnline) return -1;
            if (!a.isOnline && b.isOnline) return 1;
            return a.deviceId.compareTo(b.deviceId);
        });

        mainHandler.post(() -> listener.onUpdate(list));
    }

    private String getLocalIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                if (!intf.isUp() || intf.isLoopback()) continue;

                Enumeration<InetAddress> addrs = intf.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "0.0.0.0";
    }

    public void setSelfPrinterModel(PrinterModel model) {
        // Takes effect only after start has registered this device. While running, it broadcasts
        // HELLO, so each peer stores the model and replies with its own.
        LanDevice self = deviceMap.get(deviceId);

        if (self != null) {
            self.printerModel = model;
            if (running) {
                broadcastPrinterModel("PRINTER_MODEL_HELLO", model);
             }
        }
    }


    /**
     * Dipanggil setelah printer YANG SUDAH TERDEFINISI berubah
     */
    public void updateSelfPrinterModel(PrinterModel model) {
        // The UPDATE is broadcast even when this device is not registered or the manager is not
        // running. Peers store it but send nothing back.
        LanDevice self = deviceMap.get(deviceId);
        if (self != null) {
            self.printerModel = model;
        }

        broadcastPrinterModel("PRINTER_MODEL_UPDATE", model);
    }

    private void broadcastPrinterModel(String msgType, PrinterModel model) {

        // Sends from its own thread and socket, so callers, including the receiver thread
        // answering a HELLO, never block on the network. Receivers take this device's address from
        // the ip field.
        new Thread(() -> {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);

                JSONObject json = new JSONObject();
                json.put("type", msgType); // HELLO or UPDATE
                json.put("deviceId", deviceId);
                json.put("pos_device_name", MainActivity.pos_device_name);
                json.put("ip", getLocalIp());

                json.put("printerModel", PrinterModelSerializer.toJson(model));

                byte[] data = json.toString().getBytes();
                DatagramPacket packet = new DatagramPacket(
                        data, data.length,
                        InetAddress.getByName(BROADCAST_ADDRESS),
                        PORT
                );

                socket.send(packet);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) socket.close();
            }
        }).start();
    }


}
