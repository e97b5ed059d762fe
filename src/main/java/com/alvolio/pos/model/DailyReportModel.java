package com.alvolio.pos.model;

import java.util.ArrayList;

/**
 * Daily report: a list of sections, each with tables whose rows are lists of fields read as item,
 * quantity and amount.
 */
public class DailyReportModel {
    ArrayList<Data> data = new ArrayList<>();

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        ArrayList<Table> tables = new ArrayList<>();

        public ArrayList<Table> getTables() {
            return tables;
        }

        public static class Table {
            ArrayList<String> fields = new ArrayList<>();

            public ArrayList<String> getFields() {
                return fields;
            }
        }
    }
}
