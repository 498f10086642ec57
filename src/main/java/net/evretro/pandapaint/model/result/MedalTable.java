/*
 * Keeps the medal dictionary as one flat list and offers two lookups over it. One collects the
 * medals of a group and sorts them. The other copies dictionary text, pictures, group and
 * top-level flag onto user medals matched by fullId. Both scan the whole list linearly.
 */
package net.evretro.pandapaint.model.result;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evretro.pandapaint.net.bean.MedalBean;

/**
 * The medal dictionary: every medal of every group and level.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MedalTable {
    /**
     * Starts empty, so both lookups return or change nothing before a dictionary is loaded.
     */
    private ArrayList<MedalBean> medals = new ArrayList<>();

    public ArrayList<MedalBean> getMedals() {
        return medals;
    }

    public void setMedals(ArrayList<MedalBean> medals) {
        this.medals = medals;
    }

    /** Every medal of one group, lowest level first. */
    public List<MedalBean> getListByGroup(int group) {
        List<MedalBean> result = new ArrayList<>();
        for (MedalBean medal : medals) {
            if (medal.getGroup() == group) {
                result.add(medal);
            }
        }
        // Orders by level ascending: comparing levels 3 and 1 gives 2, so the level-1 medal comes
        // first. Collections.sort is stable, so medals with equal levels keep their dictionary
        // order.
        Collections.sort(result, new java.util.Comparator<MedalBean>() {
            @Override
            public int compare(MedalBean a, MedalBean b) {
                return a.getLevel() - b.getLevel();
            }
        });
        return result;
    }

    /** Completes the user's medals (which carry fullId, level and state) with the dictionary's names and pictures. */
    public void fillDataFromDic(List<MedalBean> userMedals) {
        if (userMedals == null) {
            return;
        }
        for (MedalBean medal : userMedals) {
            for (MedalBean dic : medals) {
                // The first dictionary entry with an equal non-null fullId wins. Text and picture
                // fields only fill blanks, while group and top level always take the dictionary's
                // values.
                if (dic.getFullId() != null && dic.getFullId().equals(medal.getFullId())) {
                    if (TextUtils.isEmpty(medal.getName())) medal.setName(dic.getName());
                    if (TextUtils.isEmpty(medal.getDescription())) medal.setDescription(dic.getDescription());
                    if (TextUtils.isEmpty(medal.getPicUrl())) medal.setPicUrl(dic.getPicUrl());
                    if (TextUtils.isEmpty(medal.getPicGrayUrl())) medal.setPicGrayUrl(dic.getPicGrayUrl());
                    medal.setGroup(dic.getGroup());
                    medal.setTopLevel(dic.isTopLevel());
                    break;
                }
            }
        }
    }
}
