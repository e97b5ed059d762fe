/*
 * Offers static entry points that hand printer work to background thread objects and return at
 * once, along with the result types and callback interfaces those jobs report through. Each send,
 * status or parse call builds its thread object with either an already-open StarIOPort or the port
 * name, settings, timeout and Context needed to reach the printer, then calls start() on it.
 * Outcomes are described by a Result value plus an integer code, and getCommunicationResultMessage
 * turns such a result into short text for display.
 */
package com.alvolio.pos.printing;

import android.content.Context;

import androidx.core.util.Pair;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.IPeripheralCommandParser;
import com.starmicronics.starioextension.StarIoExtManager;

import java.util.List;
import java.util.Map;

public class Communication {

    public enum Result {
        Success,
        ErrorUnknown,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorEndCheckedBlock,
        ErrorWritePort,
        ErrorReadPort
    }

    /**
     * Pairs a Result with an integer code; the only constructor sets both, so the ErrorUnknown and
     * -1 initial values are always replaced by its arguments.
     */
    public static class CommunicationResult {
        private Result mResult = Result.ErrorUnknown;
        private int mCode = -1;

        public CommunicationResult(Result result, int code) {
            mResult = result;
            mCode = code;
        }

        public Result getResult() {
            return mResult;
        }

        public int getCode() {
            return mCode;
        }

    }

    public enum PresenterStatus {
        NoPaper,
        Loop,
        Hold,
        Retract,
        Eject
    }

    public interface SendCallback {
        void onStatus(Communication.CommunicationResult communicationResult);
    }

    /**
     * Uses a port the caller already holds, so no name, settings, timeout or Context are passed;
     * callbackWhat and callback go to the thread object unchanged.
     */
    public static void sendCommands(final Object threadId, final byte[] commands, final StarIOPort port, final int callbackWhat, final SendCallback callback) {
        new SendCommandThread(threadId, commands, port, callbackWhat, callback).start();
    }

    /**
     * Passes connection details instead of a port, leaving the thread object to reach the printer
     * itself with the given timeout and Context.
     */
    public static void sendCommands(final Object threadId, final byte[] commands, final String portName, final String portSettings, final int timeout, final int callbackWhat, final Context context, final SendCallback callback) {
        new SendCommandThread(threadId, commands, portName, portSettings, timeout, callbackWhat, context, callback).start();
    }

    /**
     * This is package-private, so only code in com.alvolio.pos.printing can implement it, even though
     * sendCommandsForRedirection is public.
     */
    interface PrintRedirectionCallback {
        void onStatus(List<Pair<String, CommunicationResult>> communicationResults);
    }


    public interface PresenterStateCheckCallback {
        void onStatus(PresenterStatus presenterStatus, StarPrinterStatus printerStatus);
    }

    /**
     * onStart and onFinish each take a page position index, while onAllFinish receives a single
     * CommunicationResult for the whole run.
     */
    interface SendMultiplePagesCallback {
        void onStart(int position);

        void onFinish(int position);

        void onAllFinish(CommunicationResult communicationResult);
    }

    public interface StatusCallback {
        void onStatus(StarPrinterStatus printerStatus);
    }

    static public void retrieveStatus(final Object threadId, final String portName, final String portSettings, final int timeout, final Context context, final StatusCallback callback) {
        new RetrieveStatusThread(threadId, portName, portSettings, timeout, context, callback).start();
    }

    interface FirmwareInformationCallback {
        void onFirmwareInformation(Map<String, String> firmwareInformation);
    }

    interface SerialNumberCallback {
        void onSerialNumber(CommunicationResult communicationResult, String serialNumber);
    }

    /**
     * Both overloads only construct ParseDoNotCheckConditionThread and start it, so the caller
     * gets no return value here; the SendCallback is handed to the thread object.
     */
    static public void parseDoNotCheckCondition(final Object threadId, final IPeripheralCommandParser parser, final String portName, final String portSettings, final int timeout, final Context context, final SendCallback callback) {
        new ParseDoNotCheckConditionThread(threadId, parser, portName, portSettings, timeout, context, callback).start();
    }

    static public void parseDoNotCheckCondition(final Object threadId, final IPeripheralCommandParser parser, final StarIOPort port, final SendCallback callback) {
        new ParseDoNotCheckConditionThread(threadId, parser, port, callback).start();
    }

    interface AutoInterfaceSelectCallback {
        void onStatus(String params, CommunicationResult communicationResult);
    }

    static public String getCommunicationResultMessage(CommunicationResult communicationResult)
    {
        StringBuilder message        = new StringBuilder();

        // Switching on a null Result throws NullPointerException, so communicationResult and its
        // result must be non-null. Both checked-block errors map to the same offline text, and
        // ErrorUnknown falls to the default branch; for example, ErrorEndCheckedBlock yields
        // "Printer is offline."
        switch(communicationResult.getResult())
        {
            case Success:
                message.append("Printing Success!");
                break;
            case ErrorOpenPort:
                message.append("Fail to openPort.");
                break;
            case ErrorBeginCheckedBlock:
                message.append("Printer is offline.");
                break;
            case ErrorEndCheckedBlock:
                message.append("Printer is offline.");
                break;
            case ErrorReadPort:
                message.append("Read port error.");
                break;
            case ErrorWritePort:
                message.append("Write port error.");
                break;
            default:
                message.append("Unknown error.");
                break;
        }

        if (communicationResult.getResult() != Result.Success) {
        }

        return message.toString();
    }
}
