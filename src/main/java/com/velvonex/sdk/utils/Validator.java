package com.velvonex.sdk.utils;

import java.util.regex.Pattern;

/**
 * Input checks for the account screens.
 */
public class Validator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * The rule of the velvonex_password_length_limit text: 6 to 20 letters or digits.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    public static boolean validateEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    public static boolean validatePassword(String password) {
        return PASSWORD.matcher(password).matches();
    }
}
