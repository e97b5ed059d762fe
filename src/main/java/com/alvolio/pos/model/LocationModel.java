/*
 * Wraps one receipt-data record, with source, type, link and description strings, inside an outer
 * holder reached through getReceiptData and setReceiptData.
 */
package com.alvolio.pos.model;

public class LocationModel {
    /**
     * Package-private and null until setReceiptData runs, so callers must allow for a null result
     * from getReceiptData.
     */
    ReceiptDataClass ReceiptData;

    public ReceiptDataClass getReceiptData() {
        return ReceiptData;
    }

    public void setReceiptData(ReceiptDataClass value) {
        this.ReceiptData = value;
    }

    public static class ReceiptDataClass {
        String Source;
        String Type;
        String Link;
        String Description;

        public String getSource() {
            return Source;
        }

        public void setSource(String value) {
            this.Source = value;
        }

        public String getType() {
            return Type;
        }

        public void setType(String value) {
            this.Type = value;
        }

        public String getLink() {
            return Link;
        }

        public void setLink(String value) {
            this.Link = value;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String value) {
            this.Description = value;
        }
    }
}
