package net.evretro.hsj.model;

/**
 * The app's native bridge.
 */
public class NativeAPI {

    public static native String nativeCreateSecretKey();
}
