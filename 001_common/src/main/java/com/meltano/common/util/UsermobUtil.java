/*
 * Finds an 11-digit number starting with 1 inside text after removing whitespace and hyphens.
 */
package com.meltano.common.util;

public class UsermobUtil {

    private static final String USERMOB_REG = ".*(1\\d{10}).*";
    private static final String BLACK_CHAR_REG = "[\\s-]";

    public static boolean isValid(String usermob) {
        if (usermob == null) {
            return false;
        }
        usermob = usermob.replaceAll(BLACK_CHAR_REG, "");
        return usermob.matches(USERMOB_REG);
    }

    public static String format(String usermob) {
        usermob = usermob.replaceAll(BLACK_CHAR_REG, "");
        // "tel: 138-0000-0000" gives "13800000000". Text without a match comes back stripped but
        // otherwise unchanged, and null throws.
        return usermob.replaceFirst(USERMOB_REG, "$1");
    }

}
