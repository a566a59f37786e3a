/*
 * Returns what follows the first '?' of a URL: "a/b?x=1?y" yields "x=1?y", and null or a URL
 * without '?' yields "".
 */
package org.quatetix.mc.remotecontrol.utils;

public class Urls {
    // 获取 url 中第一个 ? 之后的参数部分，若没有 ? 符号，则认为参数为空
    public static String getParams(String url) {
        int index = url == null ? -1 : url.indexOf("?");
        return index == -1 ? "" : url.substring(index + 1);
    }
}
