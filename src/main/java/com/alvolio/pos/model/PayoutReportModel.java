/*
 * Carries a list of payout entries. Each entry holds its amount, description and creation time as
 * strings exactly as received, with no numeric or date parsing.
 */
package com.alvolio.pos.model;

import java.util.ArrayList;

public class PayoutReportModel {
    ArrayList<PayoutsListModel> PayoutsList;

    public ArrayList<PayoutsListModel> getPayoutsList() {
        return PayoutsList;
    }

    public void setPayoutsList(ArrayList<PayoutsListModel> payoutsList) {
        PayoutsList = payoutsList;
    }

    /**
     * This is a non-static inner class, so each entry must be created from an existing
     * PayoutReportModel instance, as in report.new PayoutsListModel().
     */
    public class PayoutsListModel {
        String Amount,Description,CreatedOn;

        public String getAmount() {
            return Amount;
        }

        public void setAmount(String amount) {
            Amount = amount;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getCreatedOn() {
            return CreatedOn;
        }

        public void setCreatedOn(String createdOn) {
            CreatedOn = createdOn;
        }
    }
}
