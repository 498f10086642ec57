/*
 * Returns a random UUID as 32 hex characters, no dashes.
 */
package net.evretro.pandapaint.utils;

import java.util.UUID;

/**
 * 生成本地唯一ID（色板、笔刷、草稿文件夹）
 */
public class IdGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
