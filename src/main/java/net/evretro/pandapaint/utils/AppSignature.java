/*
 * Produces a hex digest of the app's own signing certificate. getSignatureHash looks up the
 * package's signatures through the application instance, digests the first one with
 * digestSignature, and passes that hex string through Md5Util.md5. The algorithm name comes from
 * StringDecoder. A failed lookup gives null, and a failed digest gives the decoded default string,
 * instead of an exception.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;

public class AppSignature {
    public static final String HASH_ALGORITHM = StringDecoder.decode("");

    /**
     * 获取APP签名的摘要
     */
    public static String getSignatureHash() {
        //获取签名数字
        String str = null;
        Context context = DrawApplication.getInstance();
        Signature[] signatures = getSignatures(context, context.getPackageName());
        // Only the first signature is used; when there are none, str stays null and that null is
        // what goes to Md5Util.md5.
        if (signatures.length > 0) {
            str = digestSignature(signatures[0], HASH_ALGORITHM);
        }
        return Md5Util.md5(str);
    }

    /**
     * 对签名进行消息摘要处理
     *
     * @param signature 某套签名
     * @param algorithm 消息摘要的加密算法：MD5,SHA1
     * @return 消息摘要字符串
     */
    public static String digestSignature(Signature signature, String algorithm) {
        byte[] cert = signature.toByteArray();
        // This default is returned unchanged when MessageDigest has no implementation for the
        // algorithm.
        String sig = StringDecoder.decode("");

        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            if (md != null) {
                byte[] publicKey = md.digest(cert);
                StringBuilder hexString = new StringBuilder();
                for (byte aPublicKey : publicKey) {
                    // Masking with 0xFF drops the sign, and OR-ing with 0x100 forces three hex
                    // digits so substring(1, 3) keeps exactly two with any leading zero: byte 0x0A
                    // gives 0x10A, text "10a", appended as "0a".
                    String appendString = Integer.toHexString(0xFF & aPublicKey | 0x100).substring(1, 3);
                    hexString.append(appendString);
                }
                sig = hexString.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sig;
    }

    /**
     * 获取某个应用的签名
     *
     * @param context     上下文
     * @param packageName 包名
     * @return Signature数组
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


}
