/*
 * Validates or extracts emails, phone numbers, ISBNs and URLs with regular expressions. The check
 * methods return false on null or empty input and require the whole string to match. getISBN
 * returns the first ISBN-shaped substring. getUrl's pattern is anchored at both ends, so it
 * returns the whole input only when all of it matches, else null.
 */
package com.gartetor.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

   /**
    * 验证邮箱
    */
	public static boolean checkEmail(String email){
		if (email == null){
			return false;
		}
		boolean flag = false;
		try{
			String check = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		}catch(Exception e){
			flag = false;
		}
		return flag;
	}

	/**
	 * 验证手机号
	 */
	public static boolean checkPhone(String phone){
		if (phone == null){
			return false;
		}
		boolean flag = false;
		try{
			// Exactly eleven digits starting with 1; for example 12345678901 matches, while a
			// ten-digit string or one with a leading + does not.
			String check = "^(1)\\d{10}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(phone);
			flag = matcher.matches();
		}catch(Exception e){
			flag = false;
		}
		return flag;
	}

    /**
     * 验证ISBN
     */
	public static boolean checkISBN(String isbn){

		if (TextUtils.isEmpty(isbn)){
			return false;
		}

		boolean result = false;
		// Four digit groups of one to five digits with optional hyphens, then a digit or uppercase
		// X. Both 978-7-111-54742-9 and 9787111547429 match, but a lowercase x check digit does
		// not.
		String reg = "(\\d){1,5}(-?(\\d){1,5}){3}-?(\\d|X)";
		result =  Pattern.matches(reg, isbn);
		return result;
	}

	public static String getISBN(String isbn){

		String result = null;

		if (TextUtils.isEmpty(isbn)){
			return result;
		}

		String reg = "(\\d){1,5}(-?(\\d){1,5}){3}-?(\\d|X)";
		Pattern pat = Pattern.compile(reg);
		Matcher mat = pat.matcher(isbn);
		if(mat.find()) {
			result = mat.group();
		}
		return result;
	}

	public static boolean checkUrl(String url){
		boolean result = false;

		if (TextUtils.isEmpty(url)){
			return false;
		}

		String reg = "^((http[s]?:\\/\\/)|www\\.)([\\w-]+\\.)+[\\w-]+([\\w-.:/?%&=]*)?$";
		result = Pattern.matches(reg, url);
		return result;
	}

	public static String getUrl(String url){

		String result = null;

		if (TextUtils.isEmpty(url)){
			return result;
		}

		String reg = "^((http[s]?:\\/\\/)|www\\.)([\\w-]+\\.)+[\\w-]+([\\w-.:/?%&=]*)?$";
		Pattern pat = Pattern.compile(reg);
		Matcher mat = pat.matcher(url);
		if(mat.find()) {
			result = mat.group();
		}

		return result;
	}
}
