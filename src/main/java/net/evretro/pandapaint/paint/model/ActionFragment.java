/*
 * Records one edit step: a copy of its bounds, a sequence number, an optional protobuf Any
 * payload, and the names of data files kept before and after it. Names join number with fixed
 * decoded suffixes. The counted overloads remember their count so the no-argument versions can
 * rebuild the same list later.
 */
package net.evretro.pandapaint.paint.model;

import android.graphics.Rect;

import com.google.protobuf.Any;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.evretro.pandapaint.StringDecoder;

public class ActionFragment {
    private Any action;
    public boolean hasDelete = false;
    private int number;
    private int preDataCount = 0;
    private int afterDataCount = 0;
    private Rect rect = new Rect();
    private String photoFileName;

    public int redoUndoType = 0;
    public int transferNumber;
    public AtomicLong cacheSize = new AtomicLong(0);

    public ActionFragment(Rect rect, int number) {
        this(rect, number, null);
    }

    /**
     * Copies rect into the fragment's own Rect, so later changes to the caller's object do not
     * show here; null leaves the rect empty.
     */
    public ActionFragment(Rect rect, int number, Any action) {
        if (rect != null) {
            this.rect.set(rect);
        }

        this.number = number;
        this.action = action;
    }

    public Any getAction() {
        return action;
    }

    public String getAfterDataName() {
        return number + StringDecoder.decode("L1FAAAAE");
    }

    /**
     * Returns null while afterDataCount is below 1, as it is before getAfterDataNames(int) is
     * given a positive count. After a call with 2, for example, it rebuilds the names for indices
     * 0 and 1.
     */
    public String[] getAfterDataNames() {
        if (afterDataCount >= 1) {
            String[] s = new String[afterDataCount];
            for (int i = 0; i < afterDataCount; i++) {
                s[i] = number+ StringDecoder.decode("XQ==") + i + StringDecoder.decode("L1FAAAAE");
            }
            return s;
        }
        return null;
    }

    /**
     * The count is stored before the array is allocated, so a negative dataCount is kept even
     * though the allocation throws NegativeArraySizeException.
     */
    public String[] getAfterDataNames(int dataCount) {
        afterDataCount = dataCount;
        String[] s = new String[dataCount];
        for (int i = 0; i < dataCount; i++) {
            s[i] = number + StringDecoder.decode("XQ==") + i + StringDecoder.decode("L1FAAAAE");
        }
        return s;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The UUID is created on the first call only, so later calls return the same value.
     * getPhotoFileName returns null until this has run.
     */
    public String getPhotoDataName() {
        if (photoFileName == null) {
            photoFileName = UUID.randomUUID().toString();
        }
        return photoFileName;
    }

    public String getPhotoFileName() {
        return photoFileName;
    }

    public String getPreDataName() {
        return number + StringDecoder.decode("XgUPEA==");
    }

    public String[] getPreDataNames() {
        if (preDataCount >= 1) {
            String[] s = new String[preDataCount];
            for (int i = 0; i < preDataCount; i++) {
                s[i] = number + StringDecoder.decode("XQ==") + i + StringDecoder.decode("XgUPEA==");
            }
            return s;
        }
        return null;
    }

    public String[] getPreDataNames(int dataCount) {
        preDataCount = dataCount;
        String[] s = new String[dataCount];
        for (int i = 0; i < dataCount; i++) {
            s[i] = number + StringDecoder.decode("XQ==") + i + StringDecoder.decode("XgUPEA==");
        }
        return s;
    }

    public Rect getRect() {
        return rect;
    }

    public void setAction(Any action) {
        this.action = action;
    }

}
