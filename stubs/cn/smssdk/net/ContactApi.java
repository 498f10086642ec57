// Stands in for the contact-friends calls of MobTech's SMS server (cn.smssdk.net, not served; the server can't be
// had here): no phone of the address book is known to it as a user of the app, and uploads go nowhere.
package cn.smssdk.net;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactApi {

    private static ContactApi instance;

    public static synchronized ContactApi getInstance() {
        if (instance == null) {
            instance = new ContactApi();
        }
        return instance;
    }

    /** The app users among the phones, as the server would list them: none here. */
    public ArrayList<HashMap<String, Object>> queryFriends(String[] phones) throws Throwable {
        return new ArrayList<HashMap<String, Object>>();
    }

    public void uploadContactInfo(String country, String phone, String nickName, String contactId, String email)
            throws Throwable {
    }
}
