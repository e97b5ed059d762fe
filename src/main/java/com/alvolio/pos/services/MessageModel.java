/*
 * Plain data holder for a message's Type, ID and URL strings, each read and written through a
 * getter and setter with no checks.
 */
package com.alvolio.pos.services;

public class MessageModel {
    String Type;
    String ID;
    String URL;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
