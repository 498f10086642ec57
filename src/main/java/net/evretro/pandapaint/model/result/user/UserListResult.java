/*
 * Wraps one page of users under ResultBase as a list of BaseUser plus a separate count, both
 * filled by Jackson with unknown keys skipped.
 */
package net.evretro.pandapaint.model.result.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * A page of users (fans, follows, blacklist, praise list, search).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserListResult extends ResultBase {
    private ArrayList<BaseUser> users;
    /**
     * Read from the reply as its own value; nothing here keeps it equal to users.size(), and users
     * stays null when the JSON omits it.
     */
    private int count;

    public ArrayList<BaseUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<BaseUser> users) {
        this.users = users;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
