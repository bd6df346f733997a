package com.sysalin.bgnjonline;

/**
 * Builds the package name from a decoded prefix followed by the literal package string.
 */
public final class AppInfo {
	public static String getAppPackage() {
		StringBuilder sb = new StringBuilder();

		GameUtil.zeroValue();

		sb.append(GameUtil.shiftChars(";T+(G{E_% %Ykw@l],LJ"));

		sb.append("com.sysalin.bgnjonline");

		return sb.toString();
	}
}
