/*
 * Static helpers for the app's string formats: building and splitting strings framed by a caret,
 * pipes and a bang, producing and reformatting timestamps, turning coordinates, speed and money
 * into fixed-width text, masking card numbers and writing a text file under the public Downloads
 * folder. The compact 14-digit ddMMyyyyHHmmss timestamp is the common input of the getFormatted
 * methods. Most helpers catch their own exceptions and return an empty string, the input
 * unchanged, zero or null instead of throwing, so callers have to check for those fallbacks.
 */
package com.alvolio.pos.services.newim;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Converter {


    /**
     * Frames the list as a caret, the items joined by pipes, then a closing pipe and bang; null
     * items become empty. Example: [A, null, B] gives ^A||B|!. An empty list gives just |! with no
     * caret, and so does a null list, because the NullPointerException is swallowed.
     */
    public static String convertStringArrayToDelimiterSeparatedString(ArrayList<String> data) {
        String code = "";
        try {
            for (int i = 0; i < data.size(); i++) {
                String dataItem = "";
                if (data.get(i) != null) {
                    dataItem = data.get(i);
                }

                if (i == 0) {
                    code = "^" + dataItem;
                } else
                    code = code + "|" + dataItem;
            }

        } catch (Exception e) {
        }
        code = code + "|!";
        return code;
    }

    /**
     * Concatenates the items with no separator, treating null items as empty; a null list gives an
     * empty string.
     */
    public static String convertStringArrayToString(ArrayList<String> data) {
        String str = "";
        try {
            for (int i = 0; i < data.size(); i++) {
                String dataItem = "";
                if (data.get(i) != null) {
                    dataItem = data.get(i);
                }
                str = str + dataItem;
            }
        } catch (Exception e) {
        }

        return str;
    }

    public static String getCurrentDateTime() {
        try {
            // SimpleDateFormat without a locale uses the device's default locale and time zone, as
            // do the other current-time helpers here; the Timestamp only wraps the current
            // milliseconds.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String date = dateFormat.format(new Date(timestamp.getTime()));
            return date;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Day, month and year joined by underscores; exportDataToJSON uses it as the daily folder
     * name.
     */
    public static String getCurrentDateForLogs() {
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String date = dateFormat.format(new Date(timestamp.getTime()));
            return date;
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getDateForAdminPin() {
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String date = dateFormat.format(new Date(timestamp.getTime()));
            return date;
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getCurrentDateTimeWithoutDash() {
        //ddmmyyyyhhmmss
        try {
            DateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String date = dateFormat.format(new Date(timestamp.getTime()));
            return date;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Produces the same 14-digit text as getCurrentDateTimeWithoutDash, the form the getFormatted
     * methods parse.
     */
    public static String getFullCurrentDateTime() {
        //ddmmyyyyhhmmss
        try {
            DateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String date = dateFormat.format(new Date(timestamp.getTime()));
            return date;
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getDateForPrint() {
        //ddmmyyyyhhmm
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String date = dateFormat.format(new Date(timestamp.getTime()));
            return date;
        } catch (Exception ex) {
            return "";
        }
    }


    /**
     * Turns ddMMyyyyHHmmss digits into dd-MM-yyyy HH:mm, dropping the seconds. Unparseable text
     * returns an empty string, and so does null, through the outer catch.
     */
    public static String getformattedDateToShow(String strDate) {
        try {
            String inputPattern = "ddMMyyyyHHmmss";
            String outputPattern = "dd-MM-yyyy HH:mm";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            Date date = null;
            String str = null;

            try {
                // SimpleDateFormat parses leniently by default, so out-of-range fields such as
                // month 13 roll over into the next year instead of failing, here and in the
                // methods below.
                date = inputFormat.parse(strDate);
                str = outputFormat.format(date);
                return str;
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception ex) {
        }
        return "";

    }

    /**
     * Reformats to a 12-hour clock with an AM/PM marker in the default locale; unparseable text
     * comes back unchanged, while null is not caught and throws.
     */
    public static String getFormattedDateTimeWithoutDash(String strDate) {
        String inputPattern = "ddMMyyyyHHmmss";
        String outputPattern = "dd/MM/yyyy hh:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(strDate);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDate;
        }
        return str;
    }

    /**
     * Two-digit year and 24-hour time; same fallback of returning the input when parsing fails.
     */
    public static String getFormattedDateForPrinter(String strDate) {
        String inputPattern = "ddMMyyyyHHmmss";
        String outputPattern = "dd/MM/yy HH:mm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(strDate);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDate;
        }
        return str;
    }

    /**
     * Reformatting with seconds left out, so a valid 14-digit input becomes 12 digits.
     */
    public static String getFormattedDateWithoutSeconds(String strDate) {
        String inputPattern = "ddMMyyyyHHmmss";
        String outputPattern = "ddMMyyyyHHmm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(strDate);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDate;
        }
        return str;
    }

    /**
     * Input and output patterns match, so a valid value comes back as is, while lenient parsing
     * normalises out-of-range fields, e.g. 60 seconds roll into the next minute.
     */
    public static String getFormattedDateWithSeconds(String strDate) {
        String inputPattern = "ddMMyyyyHHmmss";
        String outputPattern = "ddMMyyyyHHmmss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(strDate);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDate;
        }
        return str;
    }

    /**
     * Moves the time in front of the date with a two-digit year, the same layout
     * ConfirmationDateFormat gives for the current time.
     */
    public static String getFormattedDateHHmmssddMMyy(String strDate) {
        String inputPattern = "ddMMyyyyHHmmss";
        String outputPattern = "HHmmssddMMyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(strDate);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDate;
        }
        return str;
    }

    /**
     * Returns null when the text cannot be parsed, so callers need a null check.
     */
    public static Date convertStringDateTimeWithoutDashTODATE(String strDate) {
        String inputPattern = "ddMMyyyyHHmmss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        try {
            return inputFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }


    /*Decode Server String*/
    public static String decodeServerString(String str) {
        try {
            // Takes the text between the first caret and the first bang, reversing the framing of
            // convertStringArrayToDelimiterSeparatedString except for its last pipe. Example:
            // ^A|B|! gives A|B|. With no caret indexOf gives -1 and extraction starts at 0; with
            // no bang, or a bang before the caret, substring throws and an empty string is
            // returned.
            return str.substring(str.indexOf("^") + 1, str.indexOf("!"));
        } catch (Exception e) {
            return "";
        }
    }


    public static String ConfirmationDateFormat() {
        try {
            DateFormat dateFormat = new SimpleDateFormat("HHmmssddMMyy");

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String date = dateFormat.format(new Date(timestamp.getTime()));
            return date;
        } catch (Exception ex) {
            return "";
        }
    }

    /*Decode pipe-separated server response data*/
    public static ArrayList<String> decodeResponse(String response) {
        // Splits on each pipe; an empty piece between two pipes is kept, but a trailing pipe adds
        // no empty last item. Example: A||B| gives [A, empty, B], and A|B| from decodeServerString
        // gives [A, B]. Null or empty input gives an empty list.
        ArrayList<String> arrayValues = new ArrayList<String>();
        try {
            if (response == null) {
                response = "";
            }

            int DelimiterPos = 0;
            int Position = 0;

            Position = response.indexOf("|");

            while (Position > -1) {

                String strValue = response.substring(DelimiterPos, Position);
                arrayValues.add(strValue);
                DelimiterPos = Position + 1;
                Position = response.indexOf("|", DelimiterPos);

            }

            if (DelimiterPos < response.length()) {

                String strValue = response.substring(DelimiterPos, response.length());
                arrayValues.add(strValue);

            }
        } catch (Exception e) {
        }
        return arrayValues;
    }

    /* Latitude & Longitude Conversion in minutes and seconds  */
    public static String CalculateLatLong(double number, int size) {
        // Negative input is clamped to 0, so only non-negative values reach the digit building
        // below.
        if (number < 0.00) {
            number = 0;
        }
        int degrees = (int) (number);
        // The whole degrees are followed by the digits of the fraction times 6000 with its decimal
        // point removed, then the number is zero-padded to at least 15 digits and cut to size
        // characters. Example: 12.5 gives 3000.0, text 12 plus 30000 is 1230000, formatted
        // 000000001230000, and size 15 returns it whole. A size above the formatted length makes
        // substring throw, giving an empty string.
        double minutes = (number - degrees) * 6000;

        try {
            String latlong = "";

            latlong = degrees + ("" + minutes).replace(".", "");

            DecimalFormat df = new DecimalFormat("#000000000000000");

            double mynumber = Double.parseDouble(latlong);

            String mystring = df.format(mynumber);

            return mystring.substring(0, size);
        } catch (Exception ex) {
            return "";
        }
    }


    /**
     * Here the fraction is multiplied by 60 and its text, decimal point included, is appended to
     * the degrees, then formatted with at least four integer digits and eleven decimals in the
     * default locale. Example: 12.5 gives 30.0, text 1230.0, formatted 1230.00000000000, and size
     * 7 gives 1230.00.
     */
    public static String CalculateLatLongHMS(double number, int size) {
        if (number < 0.00) {
            number = 0;
        }
        int degrees = (int) (number);

        double minutes = (number - degrees) * 60;

        try {
            String latlong = "";

            latlong = "" + degrees + minutes;

            DecimalFormat df = new DecimalFormat("#0000.00000000000");

            double mynumber = Double.parseDouble(latlong);

            String mystring = df.format(mynumber);

            return mystring.substring(0, size);
        } catch (Exception ex) {
            return "";
        }
    }

    /* Round down to a quarter of a dollar   */
    public static double roundToNextQuarter(double amount) {
        // Stays 0.0 when any step fails, so a zero result can also mean an error.
        double dTemp = 0.00;
        try {
            // A dot whatever the device's locale, as BigDecimal reads it.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            String str = df.format(amount);

            BigDecimal dec = new BigDecimal(str);

            // The two-decimal text is rounded first, its cents are the digits after the point, and
            // integer division by 25 counts whole quarters. Example: 7.63 gives cents 63, 63 / 25
            // = 2, so 0.50 is added to 7 and 7.5 is returned.
            int remainder = Integer.parseInt(dec.toPlainString().replace(String.valueOf(dec.intValue()) + ".", "")) / 25;

            BigDecimal lhs = new BigDecimal(remainder * 25);

            lhs = lhs.divide(new BigDecimal(100));

            lhs = lhs.add(BigDecimal.valueOf(dec.intValue()));

            dTemp = lhs.doubleValue();

        } catch (Exception ex) {
        }
        return dTemp;
    }


    public static String getTildaSeparatedNewLineText(String text) {
        try {
            // replaceAll takes a regular expression, but a tilde has no special meaning there, so
            // each one becomes a newline; null input is caught and returned as null.
            text = text.replaceAll("~", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


    public static String convertCardNumberWithStar(String cardNumber) {
        if (cardNumber != null && cardNumber.length() > 0) {
            // Keeps the first four and last four characters around four stars, whatever lies
            // between; e.g. ABCDEFGHIJ gives ABCD****GHIJ. Null or empty gives an empty string,
            // while one to three characters make substring throw.
            cardNumber = cardNumber.substring(0, 4) + "****" + cardNumber.substring(cardNumber.length() - 4);
            return cardNumber;
        } else
            return "";
    }


    public static String SpeedConversion(float speed) {
        // Divides the speed by 1.85 and pads the rounded result to three digits
        double convertedSpeed = speed / 1.85;
        String doubleToStringValue = "";
        try {
            // Example: 100 / 1.85 is about 54.05, rounds to 54 and is padded to 054; results of
            // 1000 or more print with more than three digits.
            doubleToStringValue = String.format("%03d", (int) Math.round(convertedSpeed));

            return doubleToStringValue;
        } catch (Exception e) {
            Log.d("%%%", "Speed Conversion Error for " + speed + "   ERROR: " + e.toString());
            return "000";
        }
    }

    public static boolean exportDataToJSON(String fileName, String dataToStore) {
        boolean result = false;
        // The file ends up in Downloads, then a db backup folder, then a folder named by
        // getCurrentDateForLogs, with missing folders created; an existing file of the same name
        // is replaced.
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File dbBackupFolder = new File(downloadsFolder, "db backup");
        if (!dbBackupFolder.exists()) {
            dbBackupFolder.mkdirs();
        }
        String folderName = getCurrentDateForLogs();
        File logFolder = new File(dbBackupFolder, folderName);
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        File jsonFile = new File(logFolder, fileName);

        try {
            if (jsonFile.exists()) {
                jsonFile.delete();
            }
            //Necessary to create file.
            jsonFile.createNewFile();

            try (FileWriter writer = new FileWriter(jsonFile)) {
                writer.write(dataToStore);
                writer.flush();
            }

            Log.d("Sqflite", "Data exported to " + jsonFile.getAbsolutePath());
            result = true;
        } catch (IOException e) {
            Log.e("Sqflite", "Error exporting data to JSON: " + e.getMessage());
        }
        return result;
    }
}
