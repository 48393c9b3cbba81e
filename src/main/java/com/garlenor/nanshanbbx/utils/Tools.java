/*
 * Builds IDs from a random UUID with its four dashes removed.
 */
package com.garlenor.nanshanbbx.utils;

import java.util.UUID;

public class Tools {
    /**
     * 生成一个新的分组/请求 ID（32 位十六进制）
     */
    public static String generateGroupId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
