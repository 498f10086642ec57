/*
 * Gathers several configuration parts of one reply into typed fields: the userSig string, a notice
 * item, the splash-screen FirstScreenResult, a DrawIdeaAd and a PaintVer. Jackson binds each one
 * and ignores unknown keys at every level.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.model.DrawIdeaAd;
import net.evretro.pandapaint.model.PaintVer;

/**
 * Reply of api/dictionary/all: the app configuration the Dictionary store keeps (IM signature, splash ad, idea ad, paint data version).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DictionaryResult extends ResultBase {
    /**
     * The raw signature string as sent, or null when the key is absent.
     */
    private String userSig;
    /** the maintenance notice; null when there is none */
    private Dictionary.DictionaryItem notice;
    /**
     * FirstScreenResult extends ResultBase, so this nested object may carry ResultBase fields of
     * its own.
     */
    private FirstScreenResult firstScreen;
    /**
     * Null when absent, as is each nested object in this class.
     */
    private DrawIdeaAd drawIdeaAd;
    /**
     * Null when the reply has no paintVer object, and otherwise it holds paint_data_ver and tips.
     */
    private PaintVer paintVer;

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public Dictionary.DictionaryItem getNotice() {
        return notice;
    }

    public void setNotice(Dictionary.DictionaryItem notice) {
        this.notice = notice;
    }

    public FirstScreenResult getFirstScreen() {
        return firstScreen;
    }

    public void setFirstScreen(FirstScreenResult firstScreen) {
        this.firstScreen = firstScreen;
    }

    public DrawIdeaAd getDrawIdeaAd() {
        return drawIdeaAd;
    }

    public void setDrawIdeaAd(DrawIdeaAd drawIdeaAd) {
        this.drawIdeaAd = drawIdeaAd;
    }

    public PaintVer getPaintVer() {
        return paintVer;
    }

    public void setPaintVer(PaintVer paintVer) {
        this.paintVer = paintVer;
    }
}
