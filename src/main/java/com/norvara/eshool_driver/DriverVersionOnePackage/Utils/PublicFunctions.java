/*
 * Static helpers for formatting epoch milliseconds and "HH:mm" times, and for building the quoted
 * JSON placeholder used when a class name is empty. They also write a Base64 image to a file named
 * by the SHA-256 hex of a student's composite id. Each helper stands alone; only
 * saveHashedImageFromCompositeId chains into getHashString and DECODE_SAVE.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.util.Base64;

import com.facebook.common.util.Hex;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class PublicFunctions {

    /**
     * getDate: get the date by milliseconds and format,
     */
    public static String getDate(String milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        // A null or non-numeric string throws NumberFormatException; the formatter uses the
        // device's default time zone and locale.
        calendar.setTimeInMillis(Long.parseLong(milliSeconds));
        return formatter.format(calendar.getTime());
    }

    public static String getEmptyClassLocalized() {
        String result = "";
        LocalizedField emptyClassName;
        emptyClassName = new LocalizedField("(الملف الشخصي بحاجة لتحديث)", "(updating profile needed)", "(Mise à jour du profil nécessaire)");
        // Wraps the JSON of the three placeholder texts in single quotes.
        result += "'" + emptyClassName.toString() + "'";
        return result;
    }

    public static String saveHashedImageFromCompositeId(String imageEncoded, ThreeCompositeId compositeId, String folder) {
        StringBuilder builder = new StringBuilder();
        // The key is id1@id2@sessionId, for example 12@7@3, so one student always maps to the same
        // file name and a later save replaces the earlier image.
        builder.append(compositeId.id1).append("@").append(compositeId.id2).append("@").append(compositeId.sessionId);
        return DECODE_SAVE(imageEncoded, getHashString(builder.toString()), folder);
    }

    public static String getHashString(String str) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");

            // getBytes uses the platform default charset.
            digest.update(str.getBytes());

            return Hex.encodeHex(digest.digest(), false);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when SHA-256 is unavailable.
        return null;

    }

    /**
     * Returns "" for null input. Malformed Base64 throws IllegalArgumentException before the try.
     * Returns "" as well when the image cannot be written.
     */
    public static String DECODE_SAVE(String encodedString, String fileName, String folder) {
        if (encodedString == null) {
            return "";
        }
        byte[] imageByteArray = Base64.decode(encodedString, Base64.DEFAULT);
        // folder is appended with no separator in between.
        String filepath = CONSTANTS.APPLICATION_FOLDER_PATH + folder;
        OutputStream output;

        try {
            final File folderPath = new File(filepath);
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
            final File profileImage = new File(folderPath, fileName + ".jpg");
            // Replaces any existing file of the same name.
            output = new FileOutputStream(profileImage);
            try {
                output.write(imageByteArray);
                output.flush();
            } finally {
                output.close();
            }
        } catch (Exception e) {
            return "";
        }
        // Built from the same folder path and file name that were just written.
        return "file:///" + filepath + File.separator + fileName + ".jpg";

    }

    public static String timeFormatterFromString(String timeAsString) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat destFormat = new SimpleDateFormat("h:mm a");

        String result = "";
        try {
            // Example: "14:05" becomes "2:05 PM", with the marker text taken from the default
            // locale; input that fails to parse gives "".
            result = destFormat.format(sourceFormat.parse(timeAsString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }
}
