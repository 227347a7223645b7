/*
 * Helpers for checking, measuring and filtering text: null-safe length and emptiness checks, regex
 * checks, a weighted length in which each non-ASCII character counts twice, and EditText input
 * filters that cap length and show a toast. The weighted filter depends on getWeightedLength and
 * countNonAsciiChars, and containsInvalidChars depends on stripInvalidChars.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.bean.AppointMenu;
import com.pribelio.doctor.bean.Appointment;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	public static int getLength(String s) {
		if (s == null || s.equals(""))
			return 0;
		else
			return s.length();
	}

	/**
	 * 解析整数，如果解析异常，那么返回默认值
	 * @param intStr 待解析字符串
	 * @param defaultValue 默认值
	 * @return
	 */
	public static int parseIntOrDefault(String intStr,int defaultValue){
		if (!TextUtils.isEmpty(intStr)){
			try {
				// Any parse failure, such as "12a" or a value outside the int range, is logged and
				// falls through to defaultValue.
				return Integer.parseInt(intStr);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * 如果输入的内容超过最大长度，进行截取，并给用户提示信息
	 * @param editText
	 * @param length 最大输入长度
	 * @param prompts 截取字符串之后给用户的提示语
	 */
	public static void setMaxLengthWithToast(final Context context,EditText editText,final int length,final String prompts){
		// filter is fully overridden, so LengthFilter's own truncation never runs. setFilters
		// replaces any filters already on the EditText.
		InputFilter filter = new InputFilter.LengthFilter(length){

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// The length check leaves out the dest range being replaced and uses only
				// the source range being inserted.
				int destLength = getLength(dest.toString()) - (dend - dstart);
				int sourceLength = end - start;
				LogUtil.info("StringUtils","destLen = "+destLength+",sourceLen = "+sourceLength);
				
				if(sourceLength + destLength > length){
					Toast.makeText(context, prompts, Toast.LENGTH_SHORT).show();
					// If dest is already over length, nothing of the source is kept.
					int allowInputLength = Math.max(0, length - destLength);
					LogUtil.info("StringUtils","allowInputLength = "+allowInputLength);
					// Example with length 10: dest holds 8 chars and the user pastes "xyz", which
					// would make 11, so only 2 chars are allowed and "xy" is kept, with a toast.
					source = source.subSequence(start, start + allowInputLength);
				}
				return source;
			}
		};
		editText.setFilters(new InputFilter[]{filter});
	}

	//收集预约菜单
	public static void collectAppointMenus(List<Appointment> appointments,List<AppointMenu> menus){
		for (int i = 0;i<appointments.size();i++){
			AppointMenu menu = appointments.get(i).getAppointMenu();
			menus.add(menu);
		}
	}

	/**
	 * 使用正则表达式，检测字符串对否应匹配
	 * @return
	 */
	public static boolean matches(String regex,CharSequence text){
		if (text == null || text.length() <= 0){
			return false;
		}else {
			// Pattern.matches requires the whole text to match and compiles regex on each call.
			// Empty text returns false even when the regex accepts an empty string.
			return Pattern.matches(regex,text);
		}
	}

	//统计长度，非ASCII字符按两个长度计算
	public static int getWeightedLength(String s) {
		if (s == null || s.equals(""))
			return 0;
		else
			return s.length() + countNonAsciiChars(s);
	}

	/**
	 * 当字符超过最大长度的时候，直接进行舍弃
	 * @param context 上下文
	 * @param editText 需要进行检测的输入框
	 * @param maxLength 最大长度
	 * @param prompts 在超过最大长度时弹出窗口的提示语
     */
	public static void setMaxWeightedLengthWithToast(final Context context,EditText editText,final int maxLength,final String prompts){
		InputFilter filter = new InputFilter.LengthFilter(maxLength){

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {
				// The weighted length of dest minus the weighted length of the range being
				// replaced.
				int destLength = getWeightedLength(dest.toString())
						- getWeightedLength(dest.subSequence(dstart, dend).toString());
				int sourceLength = getWeightedLength(source.toString());

				if(sourceLength + destLength > maxLength){
					Toast.makeText(context, prompts, Toast.LENGTH_SHORT).show();
					// Unlike setMaxLengthWithToast, the whole insertion is rejected. With
					// maxLength 10 and dest weight 6, "中文" (weight 4) is accepted, but "中文a"
					// (weight 5) is dropped entirely.
					source = "";
				}
				return source;
			}
		};
		editText.setFilters(new InputFilter[]{filter});
	}

	//统计非ASCII字符的个数
	public static int countNonAsciiChars(String str) {
		char []chars = str.toCharArray();
		int asciiCount = 0;

		for(int i = 0; i < chars.length; i++) {
			// Narrowing to byte and widening back leaves 0–127 unchanged. '中' (0x4E2D) becomes
			// 0x2D, so it differs and is counted.
			int a = (byte)chars[i];
			if((char)a != chars[i]) {
				asciiCount ++;
			}
		}
		return asciiCount;
	}

	/**
	 * 检查是否是空字符串
	 * @param s
	 * @return boolean
	 */
	public static boolean isBlank(String s) {
		if (s == null || "".equals(s))
			return true;
		char[] arr = s.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			char c = arr[i];
			// Only space, tab, CR and LF count as blank, so a full-width space makes the string
			// non-blank.
			if (!(c == ' ' || c == '\t' || c == '\r' || c == '\n') ) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 过滤掉非法字段(表情、表达式等)
	 * @param str
	 * @return bool
	 */

	public static String stripInvalidChars(String str) {
		String regEx = "^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}‘’“”]+$"; //保留英文、数字、常用的标准符号及中文
		Pattern p = Pattern.compile(regEx);
		StringBuilder sb = new StringBuilder(str);
		// Walking from the end keeps each index valid after deleteCharAt removes a later
		// character.
		for (int i = str.length() - 1; i >= 0; i--) {
			String s = String.valueOf(str.charAt(i));
			// Each char is tested on its own, so both halves of a surrogate pair such as an emoji
			// fail and are removed. A space is not punctuation and is removed too.
			if (!Pattern.matches(regEx, s))
				sb.deleteCharAt(i);
		}
		return sb.toString();
	}


	/**
	 * 判断字符串是否是JSONObject
	 * @param content
	 * @return boolean(true表示是, false表示不是)
	 */
	public static boolean isJson(String content){
		if(TextUtils.isEmpty(content)){
			return false;
		}
		try {
			// Only a JSON object passes; an array such as [1] throws JSONException and gives
			// false.
			JSONObject jsonStr = new JSONObject(content);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 判断空字符串
	 *
	 * @param string
	 * @return
	 */
	public static boolean isEmpty(String string) {
		// Trimming makes whitespace-only strings count as empty, unlike TextUtils.isEmpty.
		if (string == null || string.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检测是否包含非法字符
	 * @param content
	 * @return
	 */
	public static boolean containsInvalidChars(String content) {
		// Returns true if stripInvalidChars would remove any character; for example, "a b" is true
		// because of the space.
		return content.length() != StringUtils.stripInvalidChars(content).length();
	}

	/**
	 * 检查用户名的正确性
	 * @param value
	 * @return
     */
	public static boolean isValidName(String value)
	{
		// Allows only letters, digits, underscore and CJK characters. Null or empty input fails
		// because matches returns false for it.
		return StringUtils.matches("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$", value);
	}
}
