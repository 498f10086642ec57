/*
 * Singleton that keeps the painting preferences and the list of color cards (palettes) in memory
 * and writes every change through to storage. loadSettings reads each preference and calls
 * loadColors, which fills officialColors and may convert a 15-color legacy set into customCard.
 * loadCards must run after that: it reads the card JSON file, adds the official card when nothing
 * was read, appends customCard, and copies the default-tagged card into selectedCard. Card edits
 * rewrite the whole list through saveCards, and setters persist to PrefsHelper. Inside card color
 * arrays, -20000000 fills empty slots.
 */
package net.evretro.pandapaint.common;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.model.BaseColorsShareData;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.IdGenerator;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;

import org.greenrobot.eventbus.EventBus;

public class ColorPaletteManager {

    /**
     * Created lazily by getInstance; every caller shares this one object and its card list.
     */
    private static ColorPaletteManager instance = null;
    private boolean shortcutEnabled;
    private boolean gridVisible;
    private boolean smoothing = true;
    private boolean pressureEnabled = true;
    private float opacity;
    private int strokeWidth;

    private boolean firstRun;
    private boolean sound = true;
    private boolean vibrate = true;
    private boolean autoSwitch = true;

    private boolean showOfficial = true;//是否显示官方色板

    private ArrayList<BaseColorModel> cards;//所有色板
    private ArrayList<String> cardTitles = new ArrayList<>();//各色板的名称
    private BaseColorModel selectedCard = new BaseColorModel();//当前选中的色板
    private BaseColorModel customCard;//旧版自定义颜色转换成的色板

    /**
     * Filled by loadSettings from loadColors. addOfficialColorCard reads it, so the official card
     * can only be built after loadSettings has run.
     */
    private int[] officialColors;
    private boolean autoSave;
    private int recentLimit;

    private boolean locked;
    private int columnCount;
    private int paletteIndex;

    private int maxColors;
    private int sortMode;

    /**
     * Each preference key is decoded once, when the class loads. The value stored under each key
     * is read in loadSettings and written by the matching setter.
     */
    private static final String shortcutEnabledKey = StringDecoder.decode("");
    private static final String gridVisibleKey = StringDecoder.decode("");
    private static final String smoothingKey = StringDecoder.decode("");
    private static final String autoSaveKey = StringDecoder.decode("");
    private static final String pressureEnabledKey = StringDecoder.decode("");

    private static final String showOfficialKey = StringDecoder.decode("");
    private static final String colorsKey = StringDecoder.decode("");
    private static final String legacyFlagKey = StringDecoder.decode("");

    private static final String vibrateKey = StringDecoder.decode("");
    private static final String soundKey = StringDecoder.decode("");
    private static final String autoSwitchKey = StringDecoder.decode("");
    private static final String recentLimitKey = StringDecoder.decode("");
    private static final String lockedKey = StringDecoder.decode("");
    private static final String strokeWidthKey = StringDecoder.decode("");
    private static final String columnCountKey = StringDecoder.decode("");
    private static final String paletteIndexKey = StringDecoder.decode("");
    private static final String maxColorsKey = StringDecoder.decode("");
    private static final String sortModeKey = StringDecoder.decode("");
    private static final String opacityKey = StringDecoder.decode("");
    private static final String firstRunKey = StringDecoder.decode("");
    /**
     * Read from resources when the instance is constructed. isDefaultPalette compares legacy
     * colors against it.
     */
    int[] defaultColors = ResourceHelper.getIntArray(R.array.base_color);

    /**
     * 把旧版的自定义颜色转换为自定义色板，不足20个的位置填充无效颜色。
     */
    private void updateCustomColors(int[] colors) {
        if (colors == null) {
            return;
        }
        if (customCard == null) {
            customCard = new BaseColorModel();
        }
        customCard.setDefaultTag(true);
        customCard.setSystemColor(false);
        // Each call makes a new ID and timestamp. Because updateCard matches cards on both, a
        // rebuilt customCard never matches an earlier copy.
        customCard.setCardID(IdGenerator.generate());
        customCard.setCreateTime(System.currentTimeMillis());
        customCard.setTitle(StringDecoder.decode(""));
        // Pads short arrays to 20 slots. For example, 15 legacy colors fill indices 0-14, and
        // indices 15-19 get the empty marker.
        if (colors.length < 20) {
            int[] newColors = new int[20];
            for (int i = 0; i < 20; i++) {
                if (i < colors.length) {
                    newColors[i] = colors[i];
                } else {
                    newColors[i] = -20000000;
                }
            }
            customCard.setColors(newColors);
        } else {
            // Arrays of 20 or more colors are passed to the card as they are, with no trimming.
            customCard.setColors(colors);
        }
    }

    public static ColorPaletteManager getInstance() {
        if (instance == null) {
            synchronized (ColorPaletteManager.class) {
                if (instance == null) {
                    instance = new ColorPaletteManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param colors
     * @return 与defaultColors有不同的颜色时为true
     */
    private boolean isDefaultPalette(int[] colors) {
        // Compares only the positions both arrays have and returns true at the first difference.
        // It returns false when every shared position matches or when colors is empty, so true
        // means the colors are not the defaults.
        for (int i = 0; i < defaultColors.length; i++) {
            if (i < colors.length) {
                if (colors[i] != defaultColors[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加官方色板。
     */
    private void addOfficialColorCard(boolean isDefault) {
        // When loadSettings has not yet filled officialColors, the getter returns null and no
        // official card is added.
        int[] officialColors = getOfficialColors();
        if (officialColors != null) {
            BaseColorModel officialCard = new BaseColorModel();
            officialCard.setDefaultTag(isDefault);
            officialCard.setSystemColor(true);
            officialCard.setTitle(ResourceHelper.getString(R.string.offical_base_color));
            officialCard.setColors(officialColors);
            // The official card's identity is this decoded ID plus create time 0. updateCard
            // relies on that pair to find it again.
            officialCard.setCardID(StringDecoder.decode(""));
            officialCard.setCreateTime(0);
            cards.add(officialCard);

        }
    }

    /**
     * 更新各色板的名称
     */
    private void refreshCardTitles() {
        cardTitles.clear();
        for (int i = 0; i < cards.size(); i++) {
            cardTitles.add(cards.get(i).getTitle());
        }
    }

    /**
     * 更新selectedCard的各属性
     */
    private void applySelectedCard(BaseColorModel card) {
        // Overwrites the fields of the existing selectedCard object rather than replacing the
        // reference. Code holding that object sees the new values.
        selectedCard.setTitle(card.getTitle());
        selectedCard.setDefaultTag(card.isDefaultTag());
        selectedCard.setSystemColor(card.isSystemColor());
        selectedCard.setColors(card.getColors());
        selectedCard.setCardID(card.getCardID());
        selectedCard.setCreateTime(card.getCreateTime());
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * 把颜色填入色板的第一个空位（没有空位时填入第一个位置）并保存。
     *
     * @return 保存是否成功
     */
    public boolean addColor(int color, BaseColorModel selectedCard) {

        // The card's own color array is changed in place before the card is saved.
        int[] colors = selectedCard.getColors();
        int emptyPositon = 0;

        // Finds the first empty-marker slot. For example, in [black, red, marker, …] the color
        // goes to index 2.
        for (int position = 0; position < colors.length; position++) {
            if (colors[position] == -20000000) {
                emptyPositon = position;
                break;
            }
        }
        // If there is no empty slot, emptyPositon stays 0, so the new color overwrites the first
        // slot.
        colors[emptyPositon] = color;
        selectedCard.setColors(colors);
        // Saving succeeds only when the card's ID and create time match an entry in cards.
        // Otherwise nothing is written and false is returned.
        return updateCard(selectedCard);
    }

    /**
     * 所有用户自建色板。
     *
     * @return
     */
    public ArrayList<BaseColorModel> getUserCards() {
        // Always returns a new list, which is empty when cards has not been loaded.
        ArrayList<BaseColorModel> userCards = new ArrayList<>();
        if (cards != null && cards.size() > 0) {
            for (int i = 0; i < cards.size(); i++) {
                BaseColorModel item = cards.get(i);
                if (!item.isSystemColor()) {
                    //非系统色，即自建色板
                    userCards.add(item);
                }
            }
        }
        return userCards;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int[] getOfficialColors() {
        return officialColors;
    }

    public ArrayList<BaseColorModel> getCards() {
        return cards;
    }

    public int getPaletteIndex() {
        return paletteIndex;
    }

    public int getSortMode() {
        return sortMode;
    }

    public BaseColorModel getSelectedCard() {
        return selectedCard;
    }

    public int getRecentLimit() {
        return recentLimit;
    }

    /**
     * 除去返回的数组里的无效颜色。
     *
     * @param colors 色板里的颜色
     * @return 除去无效颜色值后的有效颜色，没有有效颜色时为null。
     */
    public int[] removeEmptyColors(int[] colors) {
        if (colors == null) {
            return null;
        }
        int[] result = null;
        List<Integer> colorList = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // Strictly greater than the marker, so the marker itself and any lower value are
            // dropped. For example, [black, marker, red] becomes [black, red].
            if (colors[i] > -20000000) {
                //有效的颜色值大于-20000000。
                colorList.add(colors[i]);
            }
        }

        // When no valid color remains, the result stays null rather than becoming an empty array.
        if (colorList.size() > 0) {
            result = new int[colorList.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = colorList.get(i);
            }
        }
        return result;
    }

    public int getMaxColors() {
        return maxColors;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Each preference falls back to the default given in its call when nothing is stored. Call
     * this before loadCards, because loadColors here prepares officialColors and customCard.
     */
    public void loadSettings() {
        shortcutEnabled = PrefsHelper.getBoolean4(shortcutEnabledKey, true);
        gridVisible = PrefsHelper.getBoolean4(gridVisibleKey, true);
        smoothing = PrefsHelper.getBoolean4(smoothingKey, true);
        autoSave = PrefsHelper.getBoolean4(autoSaveKey, true);
        pressureEnabled = PrefsHelper.getBoolean4(pressureEnabledKey, true);
        showOfficial = PrefsHelper.getBoolean4(showOfficialKey, true);
        PrefsHelper.getBoolean4(legacyFlagKey, false);
        vibrate = PrefsHelper.getBoolean4(vibrateKey, true);
        sound = PrefsHelper.getBoolean4(soundKey, false);
        autoSwitch = PrefsHelper.getBoolean4(autoSwitchKey, true);
        recentLimit = PrefsHelper.getInt2(recentLimitKey, 0);
        locked = PrefsHelper.getBoolean4(lockedKey, false);
        strokeWidth = PrefsHelper.getInt2(strokeWidthKey, 1);
        columnCount = PrefsHelper.getInt2(columnCountKey, 0);
        paletteIndex = PrefsHelper.getInt2(paletteIndexKey, 0);
        maxColors = PrefsHelper.getInt2(maxColorsKey, 40);
        sortMode = PrefsHelper.getInt2(sortModeKey, 0);
        opacity = PrefsHelper.getFloat2(opacityKey, 0.5f);
        firstRun = PrefsHelper.getBoolean4(firstRunKey, false);

        officialColors = loadColors();

    }

    /**
     * add a new card to cards when use shard a card from others'.
     *
     * @param sharedCardData
     * @return true if the cards were saved
     */
    public boolean addSharedCard(BaseColorsShareData sharedCardData) {
        // A shared card without colors is rejected before anything is added or saved.
        if (sharedCardData.getColors() == null) {
            return false;
        }
        BaseColorModel card = new BaseColorModel();
        card.setCardID(sharedCardData.getCardID());
        card.setSystemColor(false);
        card.setDefaultTag(false);
        card.setTitle(sharedCardData.getTitle());
        card.setColors(sharedCardData.getIntColors());
        // The import time becomes the create time. Together with the shared card ID, it identifies
        // this card in updateCard.
        card.setCreateTime(System.currentTimeMillis());

        // Loads first, because loadCards returns early on a non-empty list. Adding to a fresh list
        // first would stop the card file from ever being read.
        if (cards == null) {
            loadCards();
        }
        cards.add(card);
        return saveCards(cards);  //false:save cards failed
    }

    /**
     * 加载色板。调用前先调用loadColors()，旧版的自定义颜色在那里转换为customCard.
     */
    public void loadCards() {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        // The list is filled only once. Later calls leave it untouched and do not rebuild
        // selectedCard.
        if (cards.size() > 0) {
            return;
        }

        //从文件中读取卡片信息
        String cardsPath = FileHelper.getCardFilePath();
        boolean customColorReadResult = false;//是否添加了转换来的自定义色板
        // A missing path or file is treated as having no saved cards.
        if (!TextUtils.isEmpty(cardsPath) && new File(cardsPath).exists()) {
            String cardsJson = JsonUtils.readObject(cardsPath, String.class);
            if (cardsJson != null) {
                ArrayList<BaseColorModel> readCards = (ArrayList<BaseColorModel>) JsonUtils.parseList(cardsJson, BaseColorModel.class);

                if (readCards != null && readCards.size() > 0) {
                    cards.addAll(readCards);
                }
            }
        }

        // Only when nothing was read, the official card is added and tagged as the default.
        if (cards.size() == 0) {
            //没有色板时添加官方色板
            addOfficialColorCard(true);
        }

        // The converted legacy card is appended and saved at once, so it ends up in the card file.
        if (customCard != null) {
            //customCard在loadColors()里赋值。
            cards.add(customCard);
            saveCards(cards);
            customColorReadResult = true;
            //已转换，不用再转换。
            PrefsHelper.setFlagB(true);
        }
        // 更新各色板的名称
        refreshCardTitles();

        // Falls back to the first card when no card carries the default tag.
        int defaultCardIndex = 0;
        //获取当前使用的色板Default：
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).isDefaultTag()) {
                defaultCardIndex = i;
                break;
            }
        }

        // After a legacy conversion, the converted card, which is last, becomes the only default
        // card. Every other card is untagged.
        if (customColorReadResult) {
            //设置为最后一个卡片，即新添加的卡片
            defaultCardIndex = cards.size() - 1;

            for (int i = 0; i < cards.size(); i++) {
                cards.get(i).setDefaultTag(i == cards.size() - 1);
            }
        }
        //第一个系统色板的第一个颜色固定为黑色。
        for (int i = 0; i < cards.size(); i++) {
            BaseColorModel card = cards.get(i);
            if (card.isSystemColor()) {
                //check first color.
                if (card.getColors()[0] != Color.BLACK) {
                    cards.get(i).getColors()[0] = Color.BLACK;
                }
                break;
            }
        }
        // 记录选中的色板。
        applySelectedCard(cards.get(defaultCardIndex));
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public boolean isShortcutEnabled() {
        return shortcutEnabled;
    }

    public int[] loadColors() {
        // 读取保存的颜色
        int[] colors;
        // Legacy colors are stored as one string of integers. The decoded separator splits it
        // below.
        final String serializedColors = PrefsHelper.getString4(colorsKey, "");
        if (TextUtils.isEmpty(serializedColors)) {
            // 没有保存的颜色时使用默认颜色
            colors = ResourceHelper.getIntArray(R.array.base_color);
        } else {
            String[] chunks = serializedColors.split(StringDecoder.decode(""));

            colors = new int[chunks.length];
            for (int i = 0; i < chunks.length; i++) {
                // A chunk that is not an integer throws NumberFormatException out of this method.
                colors[i] = Integer.valueOf(chunks[i]);
            }
        }
        // Conversion runs only while the flag is unset and only for exactly 15 colors. Colors
        // differing from the defaults become customCard; colors equal to the defaults just set the
        // flag.
        if (!PrefsHelper.isFlagTwo()) {
            //旧版15个颜色的，转为新版的自定义色板。
            if (colors.length == 15) {
                if (isDefaultPalette(colors)) {
                    updateCustomColors(colors);
                } else {
                    PrefsHelper.setFlagB(true);
                }
            }
        }

        //第一个颜色固定为黑色
        if (colors != null && colors.length == 20 && colors[0] != Color.BLACK) {
            colors[0] = Color.BLACK;
        }

        //禁止返回20以下数组，比如以前15条的。
        return (colors == null || colors.length >= 20) ? colors
                : ResourceHelper.getIntArray(R.array.base_color);
    }

    public boolean isShowOfficial() {
        return showOfficial;
    }

    public boolean isAutoSwitch() {
        return autoSwitch;
    }

    public boolean isSmoothing() {
        return smoothing;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPressureEnabled() {
        return pressureEnabled;
    }

    public void setPaletteIndex(int paletteIndex) {
        // Like each setXxx method here, this updates the field and then stores it under its key,
        // so the next loadSettings restores it.
        this.paletteIndex = paletteIndex;
        PrefsHelper.setInt(paletteIndexKey, paletteIndex);
    }

    /**
     * @return true if the card was found and the cards were saved.
     */
    public boolean updateCard(BaseColorModel card) {
        if (cards != null && cards.size() > 0) {
            for (int i = 0; i < cards.size(); i++) {
                BaseColorModel item = cards.get(i);
                // A card is matched only when both the ID and the create time are equal. Two cards
                // with the same ID but different times stay distinct.
                if (item.getCardID().equals(card.getCardID())
                        && item.getCreateTime() == card.getCreateTime()) {
                    // The list slot now holds the passed object itself.
                    cards.set(i, card);

                    // Only when the edited card is the current default does the selection follow
                    // it and an event go out on the default EventBus.
                    if (card.isDefaultTag()) {
                        applySelectedCard(card);
                        EventBus.getDefault().post(card);
                    }

                    // Saves the whole list and returns whether that write succeeded.
                    return saveCards(cards);
                }
            }
        }
        // Returns false when cards is empty, not loaded, or has no matching card.
        return false;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public ArrayList<BaseColorModel> removeCard(int index) {
        // An out-of-range index removes nothing. The titles are still refreshed and the list is
        // still returned.
        if (index >= 0 && index < cards.size()) {
            // When the removed card was the default, the first system card takes the default tag
            // and becomes selectedCard before the removal.
            if (cards.get(index).isDefaultTag()) {
                //删除的是当前色板时改选第一个系统色板
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).isSystemColor()) {
                        cards.get(i).setDefaultTag(true);
                        selectedCard = cards.get(i);
                        break;
                    }
                }
            }
            cards.remove(index);
            saveCards(cards);
        }
        refreshCardTitles();
        return cards;
    }

    public boolean replaceCard(BaseColorModel card, final int index) {
        if (card == null || card.getColors() == null) {
            return false;
        }

        boolean needUpdate = false;
        // The card replaces whatever sat at that index. No identity check is made, unlike
        // updateCard.
        if (cards != null && index < cards.size()) {
            cards.set(index, card);
            // The return value reflects only whether the file write succeeded.
            needUpdate = saveCards(cards);

            if (card.isDefaultTag()) {
                applySelectedCard(card);
                // Posts the shared selectedCard object after its fields were copied from the new
                // card.
                EventBus.getDefault().post(selectedCard);
            }

        }
        return needUpdate;
    }

    public boolean saveCards(ArrayList<BaseColorModel> cards) {
        if (cards == null) {
            return false;
        }

        // Serializes the entire list to JSON and overwrites the card file. It returns the writer's
        // success flag.
        String cardsJson = JsonUtils.toJson(cards);
        return JsonUtils.writeObject(FileHelper.getCardFilePath(), cardsJson);
    }

    public void setShowOfficial(boolean showOfficial) {
        this.showOfficial = showOfficial;
        PrefsHelper.setBoolean(showOfficialKey, showOfficial);
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
        PrefsHelper.setBoolean(autoSwitchKey, autoSwitch);
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
        PrefsHelper.setBoolean(autoSaveKey, autoSave);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        PrefsHelper.setInt(strokeWidthKey, width);
    }

    public void setSortMode(int mode) {
        sortMode = mode;
        PrefsHelper.setInt(sortModeKey, mode);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        PrefsHelper.setInt(columnCountKey, columnCount);
    }

    /**
     * 选中指定位置的色板。
     */
    public BaseColorModel selectCard(int index) {
        if (index >= 0 && index < cards.size()) {
            // Exactly one card ends up tagged as default. selectedCard then points at that list
            // entry itself. Nothing is saved or posted here, so the new tags reach the file only
            // at the next save.
            for (int i = 0; i < cards.size(); i++) {
                cards.get(i).setDefaultTag(i == index);
                if (i == index) {
                    selectedCard = cards.get(i);
                }
            }
        }
        // For an out-of-range index, the previous selection is returned unchanged.
        return selectedCard;
    }

    public void setRecentLimit(final int limit) {
        recentLimit = limit;
        PrefsHelper.setInt(recentLimitKey, limit);

    }

    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
        PrefsHelper.setBoolean(smoothingKey, smoothing);
    }

    public void setSound(boolean sound) {
        this.sound = sound;
        PrefsHelper.setBoolean(soundKey, sound);
    }

    public void setMaxColors(int maxColors) {
        this.maxColors = maxColors;
        PrefsHelper.setInt(maxColorsKey, maxColors);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        PrefsHelper.setBoolean(lockedKey, locked);
    }

    public void setShortcutEnabled(boolean shortcutEnabled) {
        this.shortcutEnabled = shortcutEnabled;
        PrefsHelper.setBoolean(shortcutEnabledKey, shortcutEnabled);
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
        PrefsHelper.setBoolean(gridVisibleKey, gridVisible);
    }

    public void setPressureEnabled(boolean pressureEnabled) {
        this.pressureEnabled = pressureEnabled;
        PrefsHelper.setBoolean(pressureEnabledKey, pressureEnabled);
    }

    public void setOpacity(float value) {
        opacity = value;
        PrefsHelper.setFloat(opacityKey, value);
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        PrefsHelper.setBoolean(vibrateKey, vibrate);
    }

    /**
     * 颜色值转换为16进制字符串（红、绿、蓝各两位）。
     *
     * @param color
     * @return
     */
    public String colorToHex(int color) {
        StringBuffer hex = new StringBuffer();
        // Color.red, green and blue extract components from 0 to 255, and alpha is ignored.
        // Components below 16 give one hex digit, which gets the decoded prefix.
        String redHex = Integer.toHexString(Color.red(color));
        String greenHex = Integer.toHexString(Color.green(color));
        String blueHex = Integer.toHexString(Color.blue(color));
        if (redHex.length() == 1) {
            redHex = StringDecoder.decode("") + redHex;
        }
        if (greenHex.length() == 1) {
            greenHex = StringDecoder.decode("") + greenHex;
        }
        if (blueHex.length() == 1) {
            blueHex = StringDecoder.decode("") + blueHex;
        }
        hex.append(redHex.toLowerCase()).append(greenHex.toLowerCase()).append(blueHex.toLowerCase());
        return hex.toString();
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
        PrefsHelper.setBoolean(firstRunKey, firstRun);

    }
}
