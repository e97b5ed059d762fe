/*
 * Builds the printed lines and price for a cart add-on option that holds nested add-ons. ownAmount
 * prices one option, and optionAmount adds the prices of its direct children. descriptions turns
 * each nested child into a single cleaned label, and wrap splits a label into rows within a
 * character budget. The two output methods chain descriptions and wrap, producing either bitmap
 * row models or tagged markup text.
 */
package com.alvolio.pos.printing;

import android.text.Html;
import android.text.Layout;

import com.alvolio.pos.model.CartModel;

import java.util.ArrayList;
import java.util.Iterator;

public final class NestedReceiptHelper {
    private NestedReceiptHelper() {
    }

    public static double ownAmount(CartModel.AddOnOptionsCart option) {
        // A null option, or one whose Dflt is "T", counts as zero.
        if (option == null || "T".equals(option.Dflt)) {
            return 0.0D;
        }
        double amount = option.getPrice();
        // A factor applies only when its modifier id is set and the factor is non-null and
        // non-zero, so price 4.0 with factor1 2.0 and no factor2 gives 8.0.
        if (option.modifier1Id != null && option.factor1 != null && option.factor1 != 0.0D) {
            amount *= option.factor1;
        }
        if (option.modifier2Id != null && option.factor2 != null && option.factor2 != 0.0D) {
            amount *= option.factor2;
        }
        return amount;
    }

    /**
     * Only direct children are summed; a child's own nestedAdons are not visited.
     */
    public static double optionAmount(CartModel.AddOnOptionsCart option) {
        double amount = ownAmount(option);
        if (option == null || option.nestedAdons == null) {
            return amount;
        }
        for (CartModel.AddOnListCart addon : option.nestedAdons) {
            if (addon == null || addon.getCartAddonOptionList() == null) {
                continue;
            }
            for (CartModel.AddOnOptionsCart child : addon.getCartAddonOptionList()) {
                amount += ownAmount(child);
            }
        }
        return amount;
    }

    private static String clean(String value) {
        if (value == null) {
            return "";
        }
        // Decodes HTML, turns non-breaking spaces into spaces and collapses whitespace runs, so
        // "Extra&nbsp;&nbsp;cheese" becomes "Extra cheese".
        return Html.fromHtml(value).toString().replace('\u00a0', ' ').replaceAll("\\s+", " ").trim();
    }

    /**
     * Each row reads "Group: Child (label) (label1) (label2)", with each part present only when it
     * is non-empty after cleaning; children whose cleaned name is empty are dropped.
     */
    public static ArrayList<String> descriptions(CartModel.AddOnOptionsCart option) {
        ArrayList<String> rows = new ArrayList<>();
        if (option == null || option.nestedAdons == null) {
            return rows;
        }
        for (CartModel.AddOnListCart addon : option.nestedAdons) {
            if (addon == null || addon.getCartAddonOptionList() == null) {
                continue;
            }
            String addonName = clean(addon.getName());
            for (CartModel.AddOnOptionsCart child : addon.getCartAddonOptionList()) {
                if (child == null) {
                    continue;
                }
                String name = clean(child.getName());
                if (name.isEmpty()) {
                    continue;
                }
                if (!addonName.isEmpty()) {
                    name = addonName + ": " + name;
                }
                String label = clean(child.getLabel());
                String label1 = clean(child.getLabel1());
                String label2 = clean(child.getLabel2());
                if (!label.isEmpty()) {
                    name += " (" + label + ")";
                }
                if (!label1.isEmpty()) {
                    name += " (" + label1 + ")";
                }
                if (!label2.isEmpty()) {
                    name += " (" + label2 + ")";
                }
                rows.add(name);
            }
        }
        return rows;
    }

    /**
     * Measures in code points, so surrogate pairs are never split. It breaks at the last space at
     * or before the limit, or hard-cuts at the limit when there is no space; "Extra cheese please"
     * at 10 gives "Extra", "cheese", "please".
     */
    public static ArrayList<String> wrap(String value, int maxCharacters) {
        if (maxCharacters < 1) {
            throw new IllegalArgumentException("width must be positive");
        }
        ArrayList<String> rows = new ArrayList<>();
        String remaining = value == null ? "" : value.trim();
        while (!remaining.isEmpty()) {
            int length = remaining.codePointCount(0, remaining.length());
            if (length <= maxCharacters) {
                rows.add(remaining);
                break;
            }
            int cut = remaining.offsetByCodePoints(0, maxCharacters);
            int space = remaining.lastIndexOf(' ', cut);
            if (space > 0) {
                cut = space;
            }
            rows.add(remaining.substring(0, cut).trim());
            remaining = remaining.substring(cut).trim();
        }
        return rows;
    }

    /**
     * The indentation is prefixed to each wrapped row but is not counted against maxCharacters.
     */
    public static void appendBitmapRows(ArrayList<StarPrintingDataModel> printingData, CartModel.AddOnOptionsCart option,
                                        String indentation, int maxCharacters, int textSize) {
        for (String description : descriptions(option)) {
            for (String row : wrap(description, maxCharacters)) {
                printingData.add(new StarPrintingDataModel(indentation + row, Layout.Alignment.ALIGN_NORMAL, textSize, true, false, false, true));
            }
        }
    }

    public static String escPosRows(CartModel.AddOnOptionsCart option, int quantity, int paperWidth) {
        StringBuilder builder = new StringBuilder();
        String quantityText = "x" + quantity + " ";
        // Rows line up after the quantity prefix plus two spaces, so quantity 3 gives "x3 " and an
        // indent of 5 spaces.
        int indentation = quantityText.length() + 2;
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < indentation; i++) {
            spaces.append(' ');
        }
        for (String description : descriptions(option)) {
            // Brackets become parentheses so that description text cannot be read as the [L], <b>
            // and <font> tags written around each row.
            String sanitized = description.replace('[', '(').replace(']', ')').replace('<', '(').replace('>', ')');
            // The row width is floored at 8, so paper width 32 minus an indent of 5 gives 27.
            for (String row : wrap(sanitized, Math.max(8, paperWidth - indentation))) {
                builder.append("[L]<b><font size='normal'>").append(spaces).append(row).append("</font></b>\n");
            }
        }
        return builder.toString();
    }
}
