package com.alvolio.pos.model;

import java.util.ArrayList;

/**
 * The categories a kitchen printer prints, parsed from the printer's categoriesJson.
 */
public class CategoryModel {
    ArrayList<Category> category = new ArrayList<>();

    public ArrayList<Category> getCategory() {
        return category;
    }

    public static class Category {
        int id;

        public int getId() {
            return id;
        }
    }
}
