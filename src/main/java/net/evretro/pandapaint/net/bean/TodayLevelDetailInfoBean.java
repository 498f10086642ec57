/*
 * Plain Jackson bean for the daily level detail: an int of experience, a nested LevelInfo holding
 * the level, and an untyped todayAction value.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The level, experience and today's scored actions (a map of action name to value).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TodayLevelDetailInfoBean {
    private int exp;
    private LevelInfo levelInfo;
    /**
     * Typed Object, so Jackson binds a JSON object to a Map, an array to a List and scalars to
     * boxed values. Callers must check the type before casting.
     */
    private Object todayAction;

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public void setLevelInfo(LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public Object getTodayAction() {
        return todayAction;
    }

    public void setTodayAction(Object todayAction) {
        this.todayAction = todayAction;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LevelInfo {
        /**
         * Defaults to 0 when the key is missing.
         */
        private int level;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
