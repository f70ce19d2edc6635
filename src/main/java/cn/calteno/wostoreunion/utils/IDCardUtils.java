/*
 * Date checks for ID card data: the one method parses strictly and counts only birthdays already
 * reached this year.
 */
package cn.calteno.wostoreunion.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IDCardUtils {

    /**
     * Whole years from a yyyyMMdd birth date to today, or -1 when the date does not parse.
     */
    public static int getAge(String birth) {
        Calendar born = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates, such as day 30 of month 02, instead of rolling
        // them over.
        format.setLenient(false);
        try {
            if (birth == null || birth.length() != 8) {
                return -1;
            }
            born.setTime(format.parse(birth));
        } catch (ParseException e) {
            return -1;
        }
        Calendar today = Calendar.getInstance();
        // A future birth date also yields -1.
        if (born.after(today)) {
            return -1;
        }
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // Subtracts one until this year's birthday arrives: born on the 15th, today the 10th of
        // that same month, and years 24 apart give 23.
        if (today.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
