/*
 * Exposes the app's signature hash through a static getter that delegates to AppSignature.
 */
package net.evretro.hsj.model;

import net.evretro.pandapaint.utils.AppSignature;

public class UploadDraftInfo {
    public static String getRetStr() {
        return AppSignature.getSignatureHash();
    }
}
