/*
 * Describes the set of configured printers. Each Printer holds its id, address, master flag, paper
 * type, copy count, cash-drawer flag, and category and vendor settings kept as JSON text.
 * PrinterModelSerializer turns the whole list into a JSON array and back, and it reads and writes
 * exactly the fields exposed here.
 */
package com.alvolio.pos.model;

import java.util.ArrayList;

public class PrinterModel {

    public ArrayList<Printer> getPrinters() {
        return printers;
    }

    public void setPrinters(ArrayList<Printer> printers) {
        this.printers = printers;
    }

    /**
     * This is null until setPrinters is called; PrinterModelSerializer.toJson treats a null list
     * as empty.
     */
    ArrayList<Printer> printers;

    /**
     * This is a non-static inner class, so instances need an enclosing PrinterModel. That is why
     * fromJson creates them with printerModel.new Printer().
     */
    public class Printer{
        public String getIsBlocked() {
            return isBlocked;
        }

        public void setIsBlocked(String isBlocked) {
            this.isBlocked = isBlocked;
        }

        public String getPrinterBrand() {
            return printerBrand;
        }

        public void setPrinterBrand(String printerBrand) {
            this.printerBrand = printerBrand;
        }

        public String getStarJson() {
            return starJson;
        }

        public void setStarJson(String starJson) {
            this.starJson = starJson;
        }

        public int getIsOpenDrawer() {
            return isOpenDrawer;
        }

        public void setIsOpenDrawer(int isOpenDrawer) {
            this.isOpenDrawer = isOpenDrawer;
        }
        /**
         * These integer values default to 0, which is the same value fromJson uses when a key is
         * absent.
         */
        public int paperType,printCount,isOpenDrawer;
        /**
         * isBlocked is a string, not a boolean. starJson holds nested JSON as plain text that this
         * class does not parse.
         */
        public String type,isBlocked,printerBrand,starJson;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getIs_master() {
            return is_master;
        }

        public void setIs_master(int is_master) {
            this.is_master = is_master;
        }

        public String getCategoriesJson() {
            return categoriesJson;
        }

        public void setCategoriesJson(String categoriesJson) {
            this.categoriesJson = categoriesJson;
        }

        public int getPaperType() {
            return paperType;
        }

        public void setPaperType(int paperType) {
            this.paperType = paperType;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getPrintCount() {
            return printCount;
        }

        public void setPrintCount(int printCount) {
            this.printCount = printCount;
        }

        public int id;
        public String address;
        public int is_master;
        public String categoriesJson;


    }
}
