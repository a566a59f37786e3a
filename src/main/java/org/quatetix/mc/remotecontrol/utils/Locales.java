/*
 * Decides whether a locale pattern such as "en", "en_US", "zh-CN", "*_TW" or "en_*" matches a
 * given language and country, with '*' as a wildcard for either part.
 */
package org.quatetix.mc.remotecontrol.utils;

public class Locales {

    public static boolean isMatch(String locale, boolean defaultValue, String lang, String country) {
        if (locale == null || Strs.isBlank(locale)) return defaultValue;
        if ("*".equals(locale) || "*_*".equals(locale) || "*-*".equals(locale)) return true;

        // '_' is looked for first and '-' only when there is no '_'. A leading delimiter never
        // matches, and a one-character language must be '*'.
        int delimIdx = locale.indexOf('_');
        if (delimIdx == -1) delimIdx = locale.indexOf('-');
        if (delimIdx == -1) return Strs.isBlank(lang) ? defaultValue : locale.equalsIgnoreCase(lang);
        if (delimIdx == 0) return false;
        if (delimIdx == 1) {
            return locale.charAt(0) == '*' && isCountry(locale, delimIdx, country);
        }

        // The language is compared case-insensitively over the characters before the delimiter.
        // Example: "zh_CN" with lang "zh" and country "cn" passes here and again in isCountry.
        if (!locale.regionMatches(true, 0, lang, 0, delimIdx)) {
            return false;
        }
        return isCountry(locale, delimIdx, country);
    }

    public static boolean isCountry(String locale, int delimIdx, String country) {
        int length = locale.length();
        int start = delimIdx + 1;
        int countryLength = length - start;
        // An empty country part, as in "en_", fails, while a leading '*' accepts any country.
        return delimIdx > 0 && countryLength > 0
                && (locale.charAt(start) == '*'
                || locale.regionMatches(true, start, country, 0, countryLength));
    }

}
