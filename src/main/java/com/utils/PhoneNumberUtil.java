package com.utils;

public class PhoneNumberUtil {

	/**
	 * A mainland China mobile number: 11 digits, starting 13 to 19.
	 */
	public static boolean checkPhoneNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
