/*
 * Holds the state of a bill-splitting screen: edit flags, the selected tab, per-person names,
 * per-field text values, quantity and charge splits, and one payment record per split. Fields are
 * public, and most have accessors that only read or write them. Nothing here allocates, sizes or
 * fills the lists, so callers must create them before use. Several flags have two accessor pairs
 * over one field, so either name reaches the same value.
 */
package com.alvolio.pos.model;

import java.util.ArrayList;

public class SplitPaymentModel {
    /**
     * Boolean wrappers such as this start null. Unboxing one in an if or boolean expression throws
     * NullPointerException, so callers must set it or null-check it first.
     */
    public Boolean isPerEdited;

    /**
     * This reads the same field as getChecked/setChecked further down.
     */
    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean checked) {
        isChecked = checked;
    }

    /**
     * This defaults to 0 until set; the class does not limit which tab numbers are valid.
     */
    public int isselectTab;


    public int getIsselectTab() {
        return isselectTab;
    }

    public void setIsselectTab(int isselectTab) {
        this.isselectTab = isselectTab;
    }

    public int getAddCount() {
        return addCount;
    }

    public void setAddCount(int addCount) {
        this.addCount = addCount;
    }

    /**
     * This shares isAmtEdited with getAmtEdited/setAmtEdited below. Likewise, getIsPerEdited and
     * getPerEdited both use isPerEdited.
     */
    public Boolean getIsAmtEdited() {
        return isAmtEdited;
    }

    public void setIsAmtEdited(Boolean amtEdited) {
        isAmtEdited = amtEdited;
    }

    public Boolean getIsPerEdited() {
        return isPerEdited;
    }

    public void setIsPerEdited(Boolean perEdited) {
        isPerEdited = perEdited;
    }

    public Boolean isAmtEdited;
    /**
     * This is a plain counter with no bounds; the class never changes it except through its
     * setter.
     */
    public int addCount;
    public String lastValue;

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }
    /**
     * These are three separate lists that start null. Their entries are strings as typed, so
     * amounts and percentages are not parsed or checked against each other here.
     */
    public ArrayList<String> txtFeildNameControlerValueList,txtFeildAmtControlerValueList,txtFeildPerControlerValueList;
    public ArrayList<PersonDetail> getPersonDetail() {
        return personDetail;
    }

    public void setPersonDetail(ArrayList<PersonDetail> personDetail) {
        this.personDetail = personDetail;
    }

    public ArrayList<PersonDetail> personDetail;
    /**
     * The Boolean elements may themselves be null, and unboxing a null element throws just like
     * the single flags.
     */
    public ArrayList<Boolean> isEditedTextList;
    public ArrayList<Boolean> isEditedPerTextList;
    public ArrayList<String> perTxtList;

    public ArrayList<String> getTxtFeildNameControlerValueList() {
        return txtFeildNameControlerValueList;
    }

    public void setTxtFeildNameControlerValueList(ArrayList<String> txtFeildNameControlerValueList) {
        this.txtFeildNameControlerValueList = txtFeildNameControlerValueList;
    }
    public ArrayList<String> getTxtFeildAmtControlerValueList() {
        return txtFeildAmtControlerValueList;
    }

    public void setTxtFeildAmtControlerValueList(ArrayList<String> txtFeildAmtControlerValueList) {
        this.txtFeildAmtControlerValueList = txtFeildAmtControlerValueList;
    }

    public ArrayList<String> getTxtFeildPerControlerValueList() {
        return txtFeildPerControlerValueList;
    }

    public void setTxtFeildPerControlerValueList(ArrayList<String> txtFeildPerControlerValueList) {
        this.txtFeildPerControlerValueList = txtFeildPerControlerValueList;
    }

    public ArrayList<Boolean> getIsEditedTextList() {
        return isEditedTextList;
    }

    public void setIsEditedTextList(ArrayList<Boolean> isEditedTextList) {
        this.isEditedTextList = isEditedTextList;
    }

    public ArrayList<Boolean> getIsEditedPerTextList() {
        return isEditedPerTextList;
    }
    public void setIsEditedPerTextList(ArrayList<Boolean> isEditedPerTextList) {
        this.isEditedPerTextList = isEditedPerTextList;
    }
    public ArrayList<String> getPerTxtList() {
        return perTxtList;
    }

    public void setPerTxtList(ArrayList<String> perTxtList) {
        this.perTxtList = perTxtList;
    }

    public ArrayList<String> getQtyTxtList() {
        return qtyTxtList;
    }

    public void setQtyTxtList(ArrayList<String> qtyTxtList) {
        this.qtyTxtList = qtyTxtList;
    }

    /**
     * Like the other lists, this is null until a caller sets it.
     */
    public ArrayList<String> qtyTxtList;

    public ArrayList<String> getChargesSplitList() {
        return chargesSplitList;
    }

    public void setChargesSplitList(ArrayList<String> chargesSplitList) {
        this.chargesSplitList = chargesSplitList;
    }

    public ArrayList<String> chargesSplitList;

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    public Boolean isChecked;

    public Boolean getAmtEdited() {
        return isAmtEdited;
    }

    public void setAmtEdited(Boolean amtEdited) {
        isAmtEdited = amtEdited;
    }

    public Boolean getPerEdited() {
        return isPerEdited;
    }

    public void setPerEdited(Boolean perEdited) {
        isPerEdited = perEdited;
    }

    /**
     * getPaymentDetails and setPaymentDetails read and write the paymetDetails field below.
     */
    public ArrayList<PaymetDetails> getPaymentDetails() {
        return paymetDetails;
    }

    public void setPaymentDetails(ArrayList<PaymetDetails> paymetDetails) {
        this.paymetDetails = paymetDetails;
    }

    public ArrayList<PaymetDetails> paymetDetails;


    /**
     * This is a non-static inner class, so each record needs an enclosing SplitPaymentModel
     * instance to be created.
     */
    public class PaymetDetails{
        public int id; // select payment id
        public int paymentType;
        public String paymentName;
        /**
         * These three doubles have no rule linking them, so code that tracks a split as partly
         * paid must update each one itself. Double arithmetic can also leave small remainders, as
         * when 0.1 + 0.2 gives 0.30000000000000004.
         */
        public double totalPersonAmount;
        public double settledAmount;
        public double amountPaid;
        /**
         * Like the outer flags, this is null until set, so getPaid() can return null.
         */
        public Boolean isPaid;


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(int paymentType) {
            this.paymentType = paymentType;
        }

        public String getPaymentName() {
            return paymentName;
        }

        public void setPaymentName(String paymentName) {
            this.paymentName = paymentName;
        }

        public double getTotalPersonAmount() {
            return totalPersonAmount;
        }

        public void setTotalPersonAmount(double totalPersonAmount) {
            this.totalPersonAmount = totalPersonAmount;
        }

        public double getSettledAmount() {
            return settledAmount;
        }

        public void setSettledAmount(double settledAmount) {
            this.settledAmount = settledAmount;
        }

        public double getAmountPaid() {
            return amountPaid;
        }

        public void setAmountPaid(double amountPaid) {
            this.amountPaid = amountPaid;
        }

        public Boolean getPaid() {
            return isPaid;
        }

        public void setPaid(Boolean paid) {
            isPaid = paid;
        }


    }

    /**
     * This is also an inner class tied to an enclosing SplitPaymentModel. personId is an int that
     * defaults to 0, and personName starts null.
     */
    public class PersonDetail{
        public int personId;
        public String personName;

        public int getPersonId() {
            return personId;
        }

        public void setPersonId(int personId) {
            this.personId = personId;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }
    }
}
