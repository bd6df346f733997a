package com.sysalin.bgnjonline;

/**
 * Builds the store page link from a decoded prefix followed by the literal package string.
 */
public final class AppInfo {
	public static String getStorePageLink() {
		StringBuilder sb = new StringBuilder();

		GameUtil.zeroValue();

		sb.append(GameUtil.shiftChars(";T+(G{E_% %Ykw@l],LJ"));

		sb.append("com.sysalin.bgnjonline");

		return sb.toString();
	}
}
