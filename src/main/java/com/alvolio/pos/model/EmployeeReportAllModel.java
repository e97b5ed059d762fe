/*
 * Plain holder for an all-employee hours report; both lists start empty. A day's hours name their
 * employee only by LabourId, so a name is found by matching that id against the Employees list.
 */
package com.alvolio.pos.model;

import java.util.ArrayList;

/**
 * Hours of every employee: the employees by labour id, and per day the hours each of them worked.
 */
public class EmployeeReportAllModel {
    ArrayList<Employees> Employees = new ArrayList<>();
    ArrayList<Report> Report = new ArrayList<>();

    public ArrayList<Employees> getEmployees() {
        return Employees;
    }

    public ArrayList<Report> getReport() {
        return Report;
    }

    /**
     * No constructor or setter fills Name or LabourId, so they stay null unless set from outside.
     */
    public static class Employees {
        String Name;
        String LabourId;

        public String getName() {
            return Name;
        }

        public String getLabourId() {
            return LabourId;
        }
    }

    public static class Report {
        String Day;
        ArrayList<Data> Data = new ArrayList<>();

        public String getDay() {
            return Day;
        }

        public ArrayList<Data> getData() {
            return Data;
        }

        public static class Data {
            String LabourId;
            /**
             * The hours are kept as a string; no parsing into hours or minutes happens here.
             */
            String HrsMin;

            public String getLabourId() {
                return LabourId;
            }

            public String getHrsMin() {
                return HrsMin;
            }
        }
    }
}
