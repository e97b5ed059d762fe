/*
 * Holds one printer's settings together with the outcome of a check against it, or, in a second
 * shape, data about a connection to an IM server. The first constructor fills the printer fields
 * and a text result with its message, leaving the IM server fields null and the flag false. The
 * second fills only the IM server fields, leaving every printer field at 0 or null. Getters and
 * setters cover only the printer fields, so the IM server values are read directly by code in the
 * same package.
 */
package com.alvolio.pos.model;

public class PrinterCheckerModel {

    int id;
    String address;
    /**
     * Stored as an int rather than a boolean; the values it may take are not set or checked here.
     */
    int is_master;
    String categoriesJson;
    String type;
    int printCount;
    int isOpenDrawer;
    int paperType;
    String printerBrand;
    String starJson;
    /**
     * The result is kept as text, not a boolean, so reading it means comparing strings rather than
     * testing a flag.
     */
    String isSuccess;
    String errorMessage;

    String IMServerConnectionData;

    String IMServerConnectionDataMessage;


    /**
     * Tells the two shapes apart: only the second constructor can set it true, and the first
     * leaves it at this default of false.
     */
    boolean isIMServerConnectionData = false;

    public PrinterCheckerModel(int id, String address, int is_master, String categoriesJson, String type, int printCount, int isOpenDrawer, int paperType, String printerBrand, String starJson, String isSuccess, String errorMessage) {
        this.id = id;
        this.address = address;
        this.is_master = is_master;
        this.categoriesJson = categoriesJson;
        this.type = type;
        this.printCount = printCount;
        this.isOpenDrawer = isOpenDrawer;
        this.paperType = paperType;
        this.printerBrand = printerBrand;
        this.starJson = starJson;
        this.isSuccess = isSuccess;
        this.errorMessage = errorMessage;
    }


    /**
     * Builds the IM server form. For example, afterwards id, printCount and paperType read 0 and
     * address reads null, since nothing here assigns them.
     */
    public PrinterCheckerModel(boolean isIMServerConnectionData, String IMServerConnectionData, String IMServerConnectionDataMessage) {

        this.isIMServerConnectionData = isIMServerConnectionData;
        this.IMServerConnectionData = IMServerConnectionData;
        this.IMServerConnectionDataMessage = IMServerConnectionDataMessage;
    }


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

    public int getIsOpenDrawer() {
        return isOpenDrawer;
    }

    public void setIsOpenDrawer(int isOpenDrawer) {
        this.isOpenDrawer = isOpenDrawer;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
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

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
