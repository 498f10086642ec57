/*
 * Parses a reply whose data member is a list of HHUser.UserPrivateItem entries, reusing that
 * nested type instead of declaring a new one; unknown keys are ignored.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.user.HHUser;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileResult extends ResultBase {

    /**
     * Null if the reply carries no data key.
     */
    private ArrayList<HHUser.UserPrivateItem> data;

    public ArrayList<HHUser.UserPrivateItem> getData() {
        return data;
    }

    public void setData(ArrayList<HHUser.UserPrivateItem> data) {
        this.data = data;
    }
}
