/*
 * Carries a list of message entries, each pairing message text with a printer type string.
 */
package com.alvolio.pos.model;

import java.util.ArrayList;

public class MessageModel {
    ArrayList<Data> data = new ArrayList<>();

    /**
     * Leaves data as an empty list, so getData returns null only if setData or the other
     * constructor stored null.
     */
    public MessageModel() {
        data = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public MessageModel(ArrayList<Data> data) {
        this.data = data;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public static class Data {
        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getPrintertype() {
            return printertype;
        }

        public void setPrintertype(String printertype) {
            this.printertype = printertype;
        }

        String msg;
        String printertype;

        /**
         * The only constructor for an entry, so both values are supplied together when it is
         * created.
         */
        public Data(String msg, String printertype) {
            this.msg = msg;
            this.printertype = printertype;
        }
    }
}
