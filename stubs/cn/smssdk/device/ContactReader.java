// Stands in for MobTech SMSSDK's ContactReader (cn.smssdk.device, not served): reads the phone numbers of the
// device's address book through the contacts provider, when the app may read contacts.
package cn.smssdk.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.mob.MobSDK;

import java.util.LinkedHashSet;

public class ContactReader {

    private static ContactReader instance;

    public static synchronized ContactReader getInstance() {
        if (instance == null) {
            instance = new ContactReader();
        }
        return instance;
    }

    private boolean canRead() {
        Context context = MobSDK.getContext();
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Runs onReadable when contacts may be read, else onDenied. */
    public void fetchPhones(Runnable onReadable, Runnable onDenied) {
        if (canRead()) {
            onReadable.run();
        } else {
            onDenied.run();
        }
    }

    /** The distinct phone numbers of the address book, digits and a leading '+' only; empty if unreadable. */
    public String[] readPhones() {
        LinkedHashSet<String> phones = new LinkedHashSet<>();
        if (canRead()) {
            Cursor cursor = null;
            try {
                cursor = MobSDK.getContext().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    if (number != null) {
                        number = number.replaceAll("[^0-9+]", "");
                        if (!number.isEmpty()) {
                            phones.add(number);
                        }
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return phones.toArray(new String[0]);
    }
}
