/*
 * Input filter that accepts an edit only if the whole text after the edit is a number with at most
 * beforeZero digits before the point and at most afterZero digits after it.
 */
package com.symetor.ecpmobilecore.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 限制小数点前后的位数
 */
public class DecimalDigitsInputFilter implements InputFilter {

	private final Pattern mPattern;

	public DecimalDigitsInputFilter(int beforeZero, int afterZero) {
		if (afterZero > 0) {
			// Example: (3, 2) accepts "123.45", "12." and ".5" but rejects "1234" and "1.234".
			// With afterZero 0, no decimal point is allowed at all.
			mPattern = Pattern.compile("[0-9]{0," + beforeZero + "}(\\.[0-9]{0," + afterZero + "})?");
		} else {
			mPattern = Pattern.compile("[0-9]{0," + beforeZero + "}");
		}
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (end <= start) {
			// 删除总是允许
			return null;
		}
		// Builds the text as it would read after the edit: the part before the replaced range,
		// then the new characters, then the rest. Returning null keeps the edit; returning ""
		// drops the inserted characters.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (mPattern.matcher(result).matches()) {
			return null;
		}
		return "";
	}
}
