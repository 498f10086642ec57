package net.evretro.pandapaint.album.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintAlbumWorkTest {

    /** A picture page passed through a Parcel (an intent extra, a reader's saved arguments) keeps its rid. */
    @Test
    public void parcelKeepsRid() {
        PaintAlbumWork page = new PaintAlbumWork();
        page.setType(PaintAlbumWork.TYPE_PIC);
        page.setRid(11);
        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(11, PaintAlbumWork.CREATOR.createFromParcel(parcel).getRid());
    }
}
