package com.alvolio.pos.printing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.IPeripheralCommandParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread that sends the parser's commands to the printer and parses the response.
 */
class ParseDoNotCheckConditionThread extends Thread {
    private IPeripheralCommandParser mParser;
    private StarIOPort mPort;
    private String mPortName = null;
    private String mPortSettings;
    private int mTimeout;
    private Context mContext;
    private final Object mLock;
    private Communication.SendCallback mCallback;

    /**
     * Constructor for an already opened port.
     *
     * @param lock     : Lock shared by all communication threads.
     * @param parser   : Parser class
     * @param port     : Port class
     * @param callback : Device processing results are returned to this argument.
     */
    ParseDoNotCheckConditionThread(final Object lock, IPeripheralCommandParser parser, StarIOPort port, Communication.SendCallback callback) {
        mLock = lock;
        mParser = parser;
        mPort = port;
        mCallback = callback;
    }

    /**
     * Constructor to get port by itself.
     *
     * @param lock:         Lock shared by all communication threads.
     * @param parser:       Parser class
     * @param portName:     Port name to use for communication.
     * @param portSettings: Settings of the port to connect.
     * @param timeout:      Time out when try connecting.
     * @param context:      Context used to open the port.
     * @param callback:     Device processing results are returned to this argument.
     */
    ParseDoNotCheckConditionThread(final Object lock, IPeripheralCommandParser parser, String portName, String portSettings, int timeout, Context context, Communication.SendCallback callback) {
        mLock = lock;
        mParser = parser;
        mPortName = portName;
        mPortSettings = portSettings;
        mTimeout = timeout;
        mContext = context;
        mCallback = callback;
    }

    /**
     * Sends the commands, waits for the printer response and reports the result on the main thread.
     * Communication is done while holding the shared lock.
     */
    @Override
    public void run() {
        Communication.Result communicateResult = Communication.Result.ErrorOpenPort;
        int errorCode = -1;

        // The whole open, write, read and release sequence runs under the shared lock so no other
        // communication thread uses a port at the same time.
        synchronized (mLock) {
            try {
                // A port passed in is used as is; only a port opened here from the name is
                // released below.
                if (mPort == null) { // When getting port by itself.
                    // Neither a port nor a name was given, so an open-port error is reported
                    // without touching hardware.
                    if (mPortName == null) {
                        resultSendCallback(communicateResult, -1, mCallback);
                        return;
                    }
                    mPort = StarIOPort.getPort(mPortName, mPortSettings, mTimeout, mContext);
                }

                // Start by getting status.
                communicateResult = Communication.Result.ErrorWritePort;

                StarPrinterStatus status = mPort.retreiveStatus();

                // An empty status reply means the printer did not answer, and is turned into the
                // exception path.
                if (status.rawLength == 0) {
                    throw new StarIOPortException("Unable to communicate with printer.");
                }

                // Send command to port and get response from the printer.
                communicateResult = Communication.Result.ErrorWritePort;
                byte[] commandToSendToPrinter = mParser.createSendCommands();

                mPort.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);

                // The temporary variable goes into the array once and is used as a byte array.
                List<Byte> tempList = new ArrayList<Byte>();

                // Whether the printer response arrived.
                boolean isParsed = false;

                // The response is awaited for at most 1000ms.
                int maxCount = 1000;

                // Check the printer response.And check that the response arrives in a given time.
                long startMs = System.currentTimeMillis();
                // Reads are polled about every 10 ms until about 1000 ms have passed since the
                // write.
                while (maxCount >= System.currentTimeMillis() - startMs) {

                    // Lower CPU usage while the response has not arrived.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }

                    // Temporary variable for storing data read from the port.
                    byte[] dataReadFromPort = new byte[1024];
                    int size = mPort.readPort(dataReadFromPort, 0, 1024);

                    // No data yet: keep polling until the time limit.
                    if (size <= 0) {
                        continue;
                    }

                    // Copy only the size that is read from the value that was assigned from the port.
                    for (int i = 0; i < size; i++) {
                        tempList.add(dataReadFromPort[i]);
                    }

                    // Put the data in the list.
                    byte[] dataReceivedFromPrinter = new byte[tempList.size()];
                    int sizeReceivedFromPrinter = tempList.size();
                    for (int i = 0; i < sizeReceivedFromPrinter; i++) {
                        dataReceivedFromPrinter[i] = tempList.get(i);
                    }
                    // Check the printer response.
                    if (mParser.parse(dataReceivedFromPrinter, sizeReceivedFromPrinter) == IPeripheralCommandParser.ParseResult.Success) {
                        communicateResult = Communication.Result.Success;
                        errorCode = 0;
                        isParsed = true;
                        break;
                    }
                }
                // The time ran out without a successful parse, so the result becomes a read error.
                if (isParsed == false) {
                    communicateResult = Communication.Result.ErrorReadPort;
                }
            } catch (StarIOPortException e) {
                // The result value set before the failing step stays, so it tells where
                // communication stopped.
                errorCode = e.getErrorCode();
            }

            // Released only when this thread opened the port; a port passed in by the caller stays
            // open.
            if (mPort != null && mPortName != null) { // When getting port by itself.
                try {
                    StarIOPort.releasePort(mPort);
                } catch (StarIOPortException e) {
                }
                mPort = null;
            }

            resultSendCallback(communicateResult, errorCode, mCallback);
        }
    }

    /**
     * The callback is posted to the main looper so listeners can touch UI; a null callback is
     * ignored.
     */
    private static void resultSendCallback(final Communication.Result result, final int errorCode, final Communication.SendCallback callback) {
        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(new Communication.CommunicationResult(result, errorCode));
                }
            });
        }
    }
}
