/*
 * Sorts the device into one of four status-bar strategies, which getRomType returns and
 * StatusBarHelper.setLightStatusBar consumes. The checks run in a fixed priority: a number parsed
 * from the first output line of a shell command, then a token match against Build.DISPLAY, then
 * the SDK level. The first check that holds wins. Nothing is cached, so each call runs the command
 * and every check again.
 */
package net.evretro.pandapaint.utils.systemui;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.evretro.pandapaint.StringDecoder;

public class RomDetector {
    /**
     * @return 1、2:需通过反射修改状态栏字体颜色的rom 3:android 6.0以上修改状态栏字体颜色的方法 4:无法修改状态栏字体颜色
     */
    public static int getRomType() {
        int result;
        // Order matters here: a device on SDK 23 or later that also passes the first check gets 1,
        // not 3.
        if (hasSupportedPropertyVersion()) {
            result = 1;
        } else if (matchesDisplayPattern()) {
            result = 2;
        } else if (isAndroidMOrLater()) {
            result = 3;
        } else {
            result = 4;
        }
        return result;
    }

    /**
     * 执行命令并读取输出的第一行
     */
    private static String readCommandOutput(String arg) {
        BufferedReader bufferedReader = null;
        try {
            // The decoded prefix and arg are joined into one string, and exec(String) splits that
            // string on whitespace into the program and its arguments.
            String command = StringDecoder.decode("") + arg;
            Process process = Runtime.getRuntime().exec(command);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Only the first line is read, and the process is not waited on; null comes back when
            // the command prints nothing.
            return bufferedReader.readLine();
        } catch (IOException | IllegalArgumentException e) { // a command that can't run has no output
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static boolean isAndroidMOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Build.DISPLAY 中是否有匹配的部分
     */
    private static boolean matchesDisplayPattern() {
        String displayStr = Build.DISPLAY;
        if (TextUtils.isEmpty(displayStr))
            return false;
        // The contains test is a cheap pre-filter; only after it passes is DISPLAY split on single
        // spaces and each token tested with String.matches, which must match the whole token.
        if (displayStr.contains(StringDecoder.decode(""))) {
            String[] split = displayStr.split(" ");
            for (String str : split) {
                if (str.matches(StringDecoder.decode(""))) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 命令输出的数字是否在 [4, 7) 之间
     */
    private static boolean hasSupportedPropertyVersion() {
        String output = readCommandOutput(StringDecoder.decode(""));
        if (!TextUtils.isEmpty(output)) {
            try {
                // Example: output "5" parses to 5 and passes; "3" and "7" fail the range; "5.1" or
                // any trailing text throws NumberFormatException and falls through to false.
                int number = Integer.parseInt(output);
                if (number < 4 || number >= 7) {
                    return false;
                }
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
