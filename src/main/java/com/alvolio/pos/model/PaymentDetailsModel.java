/*
 * Holds the state of a payment form as plain mutable values: the chosen tip, the payment method,
 * the pickup or delivery date and time, and text typed into the contact, address, vehicle and
 * dine-in fields. Every field is public, so callers can read or write it directly or through the
 * matching getter and setter. No accessor checks, converts or derives anything, and no field is
 * computed from another. String fields start null, numbers start at 0 and flags start false until
 * something sets them.
 */
package com.alvolio.pos.model;

public class PaymentDetailsModel {
    public String getTogoUserNameTF() {
        return togoUserNameTF;
    }

    public void setTogoUserNameTF(String togoUserNameTF) {
        this.togoUserNameTF = togoUserNameTF;
    }

    public String getTogoEmailTF() {
        return togoEmailTF;
    }

    public void setTogoEmailTF(String togoEmailTF) {
        this.togoEmailTF = togoEmailTF;
    }

    /**
     * This pair and the lower-case getdineUserNameTF/setdineUserNameTF pair below read and write
     * the same dineUserNameTF field, so a value set through either pair is seen by both.
     */
    public String getDineUserNameTF() {
        return dineUserNameTF;
    }

    public void setDineUserNameTF(String dineUserNameTF) {
        this.dineUserNameTF = dineUserNameTF;
    }

    public String getdineUserNameTF() {
        return dineUserNameTF;
    }

    public void setdineUserNameTF(String dineUserNameTF) {
        this.dineUserNameTF = dineUserNameTF;
    }

    /**
     * This works like getTogoUserNameTF above: both pairs share the togoUserNameTF field.
     */
    public String gettogoUserNameTF() {
        return togoUserNameTF;
    }

    public void settogoUserNameTF(String togoUserNameTF) {
        this.togoUserNameTF = togoUserNameTF;
    }
    /**
     * All three are free-form strings. Nothing here parses selectedTip into tipAmount or
     * tipPercent, so changing one leaves the others as they were.
     */
    public String selectedTip,selectedDate,selectedTime; // user selected tip value % or flat value
    /**
     * This is stored as a double with no rounding, so a caller computing 15% of 23.10 gets about
     * 3.465 here unless it rounds before setting.
     */
    public double tipAmount;// calculated tip amount
    public double tipPercent;// tip percentage
    /**
     * This is read and written through isTipTxtFeildEnabled() and setTipTxtFeildEnabled(), which
     * follow the bean convention of dropping the is prefix from the boolean setter.
     */
    public boolean isTipTxtFeildEnabled;
    /**
     * This starts at 0 before any setter runs. selectedPaymentMethodName below is stored on its
     * own and is not looked up from this id, so changing one does not update the other.
     */
    public int selectedPaymentMethod;// selected payment integer id
    public String selectedPaymentMethodName;
    /**
     * This is kept as raw text; any % sign stays in the string and is not stripped or parsed here.
     */
    public String txtFeildTip;// user entered flat tip 20.00 or 20%
    public String txtFeildSpecialInstr;// user entered special instructions
    /**
     * Raw text for each form field. Values are stored exactly as given, including null or empty
     * strings, with no trimming or format check on contact, zip or plate numbers.
     */
    public String pickupContactTF, firstNameTF, lastNameTF, dineUserNameTF,togoUserNameTF, togoEmailTF,pickupUserNameTF, addressTF, contactTF, aptTF, cityTF, stateTF, zipTF, deliveryInstrTF, makeOfCarTF, modelOfCarTF, colorOfCarTF, carPlateNoTF, dineInTableNoTF;
    /**
     * These are kept apart from selectedDate and selectedTime, so setting one pair leaves the
     * other untouched.
     */
    public String dropdownValueDate,dropdownValueTime;
    /**
     * This is exposed as isAddressEditView() and setAddressEditView(), so bean introspection sees
     * the property as addressEditView.
     */
    public boolean isAddressEditView;

    public String getDropdownValueDate() {
        return dropdownValueDate;
    }

    public void setDropdownValueDate(String dropdownValueDate) {
        this.dropdownValueDate = dropdownValueDate;
    }

    public String getDropdownValueTime() {
        return dropdownValueTime;
    }

    public void setDropdownValueTime(String dropdownValueTime) {
        this.dropdownValueTime = dropdownValueTime;
    }

    public String getPickupUserNameTF() {
        return pickupUserNameTF;
    }

    public void setPickupUserNameTF(String pickupUserNameTF) {
        this.pickupUserNameTF = pickupUserNameTF;
    }

    public boolean isAddressEditView() {
        return isAddressEditView;
    }

    public void setAddressEditView(boolean addressEditView) {
        isAddressEditView = addressEditView;
    }

    public String getSelectedTip() {
        return selectedTip;
    }

    public void setSelectedTip(String selectedTip) {
        this.selectedTip = selectedTip;
    }


    public String getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public String getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(String selectedTime) {
        this.selectedTime = selectedTime;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    /**
     * Any double is accepted here, including negatives, with no check.
     */
    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public double getTipPercent() {
        return tipPercent;
    }

    /**
     * The value is stored as given; whether 15 or 0.15 means fifteen percent is decided by the
     * code that sets and reads it.
     */
    public void setTipPercent(double tipPercent) {
        this.tipPercent = tipPercent;
    }

    public boolean isTipTxtFeildEnabled() {
        return isTipTxtFeildEnabled;
    }

    public void setTipTxtFeildEnabled(boolean tipTxtFeildEnabled) {
        isTipTxtFeildEnabled = tipTxtFeildEnabled;
    }

    public int getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    public void setSelectedPaymentMethod(int selectedPaymentMethod) {
        this.selectedPaymentMethod = selectedPaymentMethod;
    }

    public String getSelectedPaymentMethodName() {
        return selectedPaymentMethodName;
    }

    public void setSelectedPaymentMethodName(String selectedPaymentMethodName) {
        this.selectedPaymentMethodName = selectedPaymentMethodName;
    }

    public String getTxtFeildTip() {
        return txtFeildTip;
    }

    public void setTxtFeildTip(String txtFeildTip) {
        this.txtFeildTip = txtFeildTip;
    }

    public String getTxtFeildSpecialInstr() {
        return txtFeildSpecialInstr;
    }

    public void setTxtFeildSpecialInstr(String txtFeildSpecialInstr) {
        this.txtFeildSpecialInstr = txtFeildSpecialInstr;
    }

    public String getPickupContactTF() {
        return pickupContactTF;
    }

    public void setPickupContactTF(String pickupContactTF) {
        this.pickupContactTF = pickupContactTF;
    }

    public String getFirstNameTF() {
        return firstNameTF;
    }

    public void setFirstNameTF(String firstNameTF) {
        this.firstNameTF = firstNameTF;
    }

    public String getLastNameTF() {
        return lastNameTF;
    }

    public void setLastNameTF(String lastNameTF) {
        this.lastNameTF = lastNameTF;
    }

    public String getAddressTF() {
        return addressTF;
    }

    public void setAddressTF(String addressTF) {
        this.addressTF = addressTF;
    }

    public String getContactTF() {
        return contactTF;
    }

    public void setContactTF(String contactTF) {
        this.contactTF = contactTF;
    }

    public String getAptTF() {
        return aptTF;
    }

    public void setAptTF(String aptTF) {
        this.aptTF = aptTF;
    }

    public String getCityTF() {
        return cityTF;
    }

    public void setCityTF(String cityTF) {
        this.cityTF = cityTF;
    }

    public String getStateTF() {
        return stateTF;
    }

    public void setStateTF(String stateTF) {
        this.stateTF = stateTF;
    }

    public String getZipTF() {
        return zipTF;
    }

    public void setZipTF(String zipTF) {
        this.zipTF = zipTF;
    }

    public String getDeliveryInstrTF() {
        return deliveryInstrTF;
    }

    public void setDeliveryInstrTF(String deliveryInstrTF) {
        this.deliveryInstrTF = deliveryInstrTF;
    }

    public String getMakeOfCarTF() {
        return makeOfCarTF;
    }

    public void setMakeOfCarTF(String makeOfCarTF) {
        this.makeOfCarTF = makeOfCarTF;
    }

    public String getModelOfCarTF() {
        return modelOfCarTF;
    }

    public void setModelOfCarTF(String modelOfCarTF) {
        this.modelOfCarTF = modelOfCarTF;
    }

    public String getColorOfCarTF() {
        return colorOfCarTF;
    }

    public void setColorOfCarTF(String colorOfCarTF) {
        this.colorOfCarTF = colorOfCarTF;
    }

    public String getCarPlateNoTF() {
        return carPlateNoTF;
    }

    public void setCarPlateNoTF(String carPlateNoTF) {
        this.carPlateNoTF = carPlateNoTF;
    }

    public String getDineInTableNoTF() {
        return dineInTableNoTF;
    }

    public void setDineInTableNoTF(String dineInTableNoTF) {
        this.dineInTableNoTF = dineInTableNoTF;
    }
}
