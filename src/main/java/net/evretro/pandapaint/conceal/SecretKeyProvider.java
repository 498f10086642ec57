/*
 * Lazily fetches a key string from a native call on first request and caches it in a static field
 * for every later call.
 */
package net.evretro.pandapaint.conceal;

import net.evretro.hsj.model.NativeAPI;

public class SecretKeyProvider {
    private static String secretKey;
    public static String getSecretKey(){
        if(secretKey==null){
            secretKey= NativeAPI.nativeCreateSecretKey();
        }
        return secretKey;
    }
}
