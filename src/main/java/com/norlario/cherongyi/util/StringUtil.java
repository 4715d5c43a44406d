/*
 * Static helpers that parse numbers leniently with 0 as fallback, format amounts with Chinese
 * magnitude units, turn digit strings into Chinese numerals, compare dotted version strings, fill
 * and read TextViews, and pretty-print com.fennetra.json objects and arrays. The only shared state
 * is one DecimalFormat used by every amount formatter. formatJson and formatArray call each other
 * to walk nested structures, indenting four spaces per level.
 */
package com.norlario.cherongyi.util;

import android.view.View;
import android.widget.TextView;

import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isBlank(String str) {
		// Only null and "" count as blank; a string of spaces does not.
		return str == null || "".equals(str);
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static long toLong(Object value) {
		if (value == null) {
			return 0;
		} else {
			// Concatenation turns the value into text via toString, so a value printing as "null"
			// also gives 0.
			String str = "" + value;
			if (str.equals("") || str.equals("null")) {
				return 0;
			} else {
				try {
					return Long.parseLong("" + str);
				} catch (Exception e) {

				}

				try {
					// Fallback for decimals and exponents, truncated toward zero: "12.9" gives 12,
					// "1e3" gives 1000.
					return (long) Double.parseDouble("" + str);
				} catch (Exception e) {

				}
			}
		}
		// Reached only when both parses fail, e.g. "abc".
		return 0;
	}

	public static String hidePhone(String phone) {
		// Keeps the first three and last four characters, e.g. "13812345678" gives "138****5678";
		// needs at least four characters or substring throws.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
	}

	/**
	 * 正则表达式：验证手机号
	 */
	public static boolean isPhone(String phone) {
		// Eleven digits starting with 1 and a second digit of 3, 4, 5, 7 or 8; "13812345678"
		// matches, "12812345678" does not.
		Pattern p = Pattern.compile("^(1[34578][0-9])\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * 格式化输出Map
	 */
	public static String fsMap(Map<String, Object> map) {
		StringBuilder builder = new StringBuilder();
		String rt = "";
		Iterator<Map.Entry<String, Object>> its = map.entrySet().iterator();
		while (its.hasNext()) {
			// rt is empty before the first entry and a newline after, so entries are
			// newline-separated with none trailing; an empty map gives "".
			builder.append(rt);
			Map.Entry<String, Object> entry = its.next();
			builder.append(String.format("%s : %s", entry.getKey(), entry.getValue()));
			rt = "\n";
		}
		return builder.toString();
	}

	public static double toDouble(String str) {
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {
		}

		return 0;
	}

	public static int toInt(String str) {
		try {
			// Parsed as a double then truncated, so "3.7" gives 3; null or bad text is caught and
			// gives 0.
			return (int) Double.parseDouble(str);
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * At most four decimals with trailing zeros dropped and no grouping: 2.0 gives "2", 1.50 gives
	 * "1.5".
	 */
	private static DecimalFormat doubleFormat = new DecimalFormat("0.####");
	public static String formatDouble(double money) {
		return doubleFormat.format(money);
	}

	public static String formatMoneyAuto(double money) {
		// Multiples of 1,000,000 from 10,000,000 print in 亿 (20,000,000 gives "0.2亿"); multiples
		// of 100 from 1000 print in 万 (1500 gives "0.15万"); the rest print as is, e.g. "1234元".
		if (money % 1000000 == 0 && money >= 10000000) {
			return doubleFormat.format(money / 100000000) + "亿";
		} else if (money % 100 == 0 && money >= 1000) {
			return doubleFormat.format(money / 10000) + "万";
		} else {
			return doubleFormat.format(money) + "元";
		}
	}

	public static String formatMoneyAutoDirect(double money) {
		if (money % 1000000 == 0 && money >= 10000000) {
			return doubleFormat.format(money / 100000000) + "亿";
		} else if (money % 100 == 0 && money >= 1000) {
			return doubleFormat.format(money / 10000) + "万";
		} else {
			// Same thresholds as formatMoneyAuto, but plain amounts get no unit suffix.
			return doubleFormat.format(money);
		}
	}

	public static String formatDoubleW(double money) {
		// Divides by ten thousand with no unit: 25000 gives "2.5".
		return doubleFormat.format(money / 10000);
	}

	/**
	 * 限制位数
	 */
	public static double limitDouble(double data, long bl) {
		// Truncates toward zero to steps of 1/bl: 3.14159 with bl 100 becomes 314 / 100 = 3.14.
		data = (long) (data * bl) * 1.0 / bl;
		return data;
	}

	/**
	 * 测试版本是否有新版本
	 *
	 * @param netVersionCode   服务器版本号
	 * @param localVersionCode 版本号
	 */
	public static boolean testNewVersion(String netVersionCode, String localVersionCode) {
		try {
			// Compares the first three dot-separated fields as integers, so 10 beats 9; true only
			// when the local version is higher at the first differing field, e.g. local "1.2.10"
			// vs net "1.2.9".
			String[] netVer = netVersionCode.split("\\.");
			String[] ver = localVersionCode.split("\\.");

			if (Integer.parseInt(ver[0]) < Integer.parseInt(netVer[0])) {
				return false;
			} else if (Integer.parseInt(ver[0]) > Integer.parseInt(netVer[0])) {
				return true;
			} else {
				if (Integer.parseInt(ver[1]) < Integer.parseInt(netVer[1])) {
					return false;
				} else if (Integer.parseInt(ver[1]) > Integer.parseInt(netVer[1])) {
					return true;
				} else {
					if (Integer.parseInt(ver[2]) < Integer.parseInt(netVer[2])) {
						return false;
					} else if (Integer.parseInt(ver[2]) > Integer.parseInt(netVer[2])) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Non-numeric fields or fewer than three fields throw, which is caught and returns
			// false.
			return false;
		}
	}

	private static final String[] CN_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
	/**
	 * Indexed by (c - 2) % 8, so c = 2 gives 十, c = 5 gives 万 and c = 9 gives 亿.
	 */
	private static final String[] CN_UNITS = {"十", "百", "千", "万", "十", "百", "千", "亿"};
	public static String numToCn(Object aNum) {
		StringBuilder builder = new StringBuilder();
		String num = aNum.toString();
		int len = num.length();

		// A single "0" is handled here because the loop would print nothing for it.
		if (len == 1 && num.charAt(0) == '0') {
			return CN_DIGITS[0];
		}

		// 输入字符转正整型int数组
		int[] dig = new int[len];
		for (int i = 0; i < len; i++) {
			// Only decimal digits give indexes inside CN_DIGITS; a sign or point gives an
			// out-of-range index and throws.
			dig[i] = num.charAt(i) - '0';
		}

		for (int i = 0; i < len; i++) {
			// c为当前位到末位的位数
			int c = len - i;
			// 赋值简化
			int e = dig[i];
			// 若数字不为0
			// 或者数字为0但下一位不为0且当前不在万/亿位上（补"零"）
			boolean not = (e != 0) || ((i < len - 1) && (dig[i + 1] != 0) && (c % 4 != 1));
			// 首位为十位上的1时省略"一"，例如：十二
			if (not && !((i == 0) && (c % 4 == 2) && (e == 1))) {
				// 转换关系数字为汉字 例如：0=零 1=一 2=二....
				builder.append(CN_DIGITS[e]);
			}
			// 不是末位，且数字不为0或处在万/亿位上时加单位
			boolean ins = (i < len - 1) && ((e != 0) || (c % 4 == 1));
			// Trace 1203: 一 and 千, 二 and 百, then 零 for the zero before 3, then 三, giving 一千二百零三;
			// 100000 gives 十万, as the lone 万 unit is kept on a zero digit.
			if (ins) {
				// 转换关系单位为汉字 例如：0=十 1=百 2=千....
				builder.append(CN_UNITS[(c - 2) % 8]);
			}
		}
		return builder.toString();
	}

	public static void setText(View view, Object... objects) {
		setText(view, null, objects);
	}

	public static void setText(View view, String format, Object... objects) {
		if (view == null) {
			return;
		}
		if (format == null || format.isEmpty()) {
			format = "%s";
		}
		// Replaces nulls with "" inside the caller's varargs array; with the default "%s" only the
		// first object is shown.
		for(int i = 0; i < objects.length; i++) {
			if (objects[i] == null) {
				objects[i] = "";
			}
		}
		((TextView) view).setText(String.format(format, objects));
	}

	public static void setTextDouble(View view, Object... objects) {
		setTextDouble(view, null, objects);
	}

	public static void setTextDouble(View view, String format, Object... objects) {
		if (view == null) {
			return;
		}
		if (format == null || format.isEmpty()) {
			format = "%s";
		}
		for(int i = 0; i < objects.length; i++) {
			// Each value is turned into text and parsed, so null or non-numeric input makes
			// parseDouble throw; 3.50 shows as "3.5".
			objects[i] = formatDouble(Double.parseDouble(""+objects[i]));
		}
		((TextView) view).setText(String.format(format, objects));
	}

	public static void setTextVisible(View view, Object... objects) {
		setTextVisible(view, null, objects);
	}

	public static void setTextVisible(View view, String format, Object... objects) {
		if (view == null) {
			return;
		}
		if (format == null || format.isEmpty()) {
			// No format and no objects hides the view and leaves its text unchanged.
			if (objects.length == 0) {
				view.setVisibility(View.GONE);
				return;
			} else {
				format = "%s";
			}
		}
		view.setVisibility(View.VISIBLE);
		for(int i = 0; i < objects.length; i++) {
			// Any null or empty value hides the view, yet the text is still set with "" in its
			// place, e.g. ("%s元", null) sets "元" on a hidden view.
			if (objects[i] == null || (""+objects[i]).isEmpty()) {
				objects[i] = "";
				view.setVisibility(View.GONE);
			}
		}
		((TextView) view).setText(String.format(format, objects));
	}

	public static double getDouble(View text) {
		String str = ((TextView) text).getText().toString();
		if (!str.isEmpty()) {
			// Empty text gives 0; other non-numeric text makes parseDouble throw. The view must be
			// a TextView.
			return Double.parseDouble(str);
		}
		return 0;
	}

	public static String getString(TextView tv) {
		return tv == null ? null : tv.getText().toString();
	}

	public static int getInt(View text) {
		String str = ((TextView) text).getText().toString();
		if (!str.isEmpty()) {
			// Unlike toInt, Integer.parseInt throws on "3.5".
			return Integer.parseInt(str);
		}
		return 0;
	}

	public static void setVisible(View view, boolean visible) {
		if (view == null) {
			return;
		}
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setVisible(View view, String text) {
		// text must be non-null; empty text hides the view.
		setVisible(view, !text.isEmpty());
	}

	public static boolean isVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	public static String formatJson(String json) {
		try {
			// Tries an object first, then an array, starting with "|" as the line prefix; if both
			// parses fail it returns the error text.
			return formatJson(new Json(json), "|");
		} catch (Exception e) {
			try {
				return formatArray(new JsonArray(json), "|");
			} catch (Exception e1) {
				return "JSON格式错误";
			}
		}
	}

	/**
	 * Longs get an "L" suffix, and values of any other type are left out. An empty object prints
	 * "{}" on one line, because closePre stays "".
	 */
	public static String formatJson(Json json, String pre) {
		StringBuilder builder = new StringBuilder();

		// Nested calls get pre plus four spaces, and their opening brace follows "key : " on its
		// own line.
		builder.append(pre + "{");

		String closePre = "";
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			// Set on each key so a non-empty object closes on a new line with the same prefix:
			// {"a":1} with "|" gives "|{", "|    \"a\" : 1", "|}".
			closePre = "\n" + pre;
			String key = keys.next();
			Object value = json.get(key);

			// 基础类型
			if (value instanceof Integer || value instanceof Double || value instanceof Boolean) {
				builder.append("\n" + pre + "    \"" + key + "\" : " + value);
			}
			// Long类型
			else if (value instanceof Long) {
				builder.append("\n" + pre + "    \"" + key + "\" : " + value + "L");
			}
			// String类型
			else if (value instanceof String) {
				builder.append("\n" + pre + "    \"" + key + "\" : \"" + value + "\"");
			}
			// 递归JSon
			else if (value instanceof Json) {
				builder.append("\n" + pre + "    \"" + key + "\" : \n" + formatJson((Json) value, pre + "    "));
			}
			// 递归JSONArray
			else if (value instanceof JsonArray) {
				builder.append("\n" + pre + "    \"" + key + "\" : \n" + formatArray((JsonArray) value, pre + "    "));
			}
		}
		builder.append(closePre + "}");

		return builder.toString();
	}

	public static String formatArray(JsonArray array, String pre) {
		StringBuilder builder = new StringBuilder();


		builder.append(pre + "[");
		// Fixed from the length before the loop, so an empty array prints "|[]" on one line and
		// elements print their index in place of a key.
		String closePre = array.length() > 0 ? "\n" + pre : "";
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			// 基础类型
			if (value instanceof Integer || value instanceof Double || value instanceof Boolean) {
				builder.append("\n" + pre + "    " + i + " : " + value);
			}
			// Long类型
			else if (value instanceof Long) {
				builder.append("\n" + pre + "    " + i + " : " + value + "L");
			}
			// String类型
			else if (value instanceof String) {
				builder.append("\n" + pre + "    " + i + " : \"" + value + "\"");
			}
			// 递归JSon
			else if (value instanceof Json) {
				builder.append("\n" + pre + "    " + i + " : \n" + formatJson((Json) value, pre + "    "));
			}
			// 递归JSONArray
			else if (value instanceof JsonArray) {
				builder.append("\n" + pre + "    " + i + " : \n" + formatArray((JsonArray) value, pre + "    "));
			}
		}
		builder.append(closePre + "]");

		return builder.toString();
	}
}
