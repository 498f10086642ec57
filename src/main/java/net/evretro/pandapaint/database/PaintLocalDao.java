/*
 * Maps model objects (LoginUser, search history items, mentions, fonts, brushes and brush
 * packages, DrawInfo drafts, draft folders and replay caches) to rows of a local SQLite database,
 * reached through one shared instance. getInstance hands out that object, and open must run once
 * with a Context before anything else, because every method works through the single database
 * field that open sets. Most record types follow the same pattern: a query bound to a key chooses
 * between update and insert, cursors are read column by column into model objects, and cursors are
 * closed in finally blocks. Batch changes to drafts and folders run inside one transaction, and
 * timestamps and flags spread to parent folders through touchFolder and markParentsDeleted.
 */
package net.evretro.pandapaint.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.protobuf.BoolValue;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.DraftFolderModel;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.ReplayCache;
import net.evretro.pandapaint.model.SearchHistoryItem;
import net.evretro.pandapaint.model.TokenInfo;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.model.result.user.HHUser;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.BrushPackage;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.utils.IdGenerator;
import net.evretro.pandapaint.view.AtEditText;

/**
 * All SQL text, table names and column names come from StringDecoder.decode at the point of use,
 * so every query, where-clause and column lookup depends on what that decoder returns; the methods
 * here only decide which arguments are bound, in what order, and how rows become objects.
 */
public class PaintLocalDao {

    /**
     * Created lazily by getInstance and never reset, so every caller shares the same database
     * field.
     */
    private static PaintLocalDao instance;

    /**
     * Set by open and used there only to obtain the writable database.
     */
    private PandaPaintDatabaseHelper openHelper = null;

    /**
     * Null until open runs; every query, insert, update, delete and transaction call below goes
     * through this one connection.
     */
    private SQLiteDatabase database = null;

    public static PaintLocalDao getInstance() {

        // The first null check skips locking once the instance exists; the second, inside the
        // class lock, stops a thread that waited on the lock from creating a second object after
        // another thread already made one.
        if (instance == null) {
            synchronized (PaintLocalDao.class) {
                if (instance == null) {
                    instance = new PaintLocalDao();
                }
            }
        }

        return instance;
    }

    /**
     * Must run before any other method, since they all dereference database. Calling it again
     * builds a new helper and replaces the database reference.
     */
    public void open(Context context) {
        openHelper = new PandaPaintDatabaseHelper(context);
        database = openHelper.getWritableDatabase();
        // Write-ahead logging lets SQLite readers proceed while a writer holds a transaction,
        // instead of blocking until it commits.
        database.enableWriteAheadLogging();
    }

    /**
     * Null-tolerant close used by most finally blocks, so a query that failed before assigning its
     * cursor needs no extra check.
     */
    private void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Reads only the first row; returns null both when the query yields no row and when any step
     * throws, so callers cannot tell an empty table from a read error.
     */
    public LoginUser loadLoginUser() {
        LoginUser loginUser = new LoginUser();
        Cursor c = null;
        try {
            // No arguments are bound, so when the query matches several rows only the first is
            // used.
            c = database.rawQuery(StringDecoder.decode(""), null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                loginUser.setId(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setSrcType(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setNick(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setRealName(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setCreateTime(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setAvatar(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setSex(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setAddr(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setInstruction(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setFansCount(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setAttentionCount(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setWorksCount(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setFactionCount(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setPhone(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setPaintAlbumCount(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setVipId(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setVipLevel(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setVipStartTime(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setVipExpireTime(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setBackgroundUrl(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setZone(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                // Token and login type come from the same row and are wrapped in a new TokenInfo,
                // so a user returned here carries a non-null TokenInfo.
                TokenInfo token = new TokenInfo();
                token.setToken(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                token.setLoginType(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                loginUser.setTokeninfo(token);
                ArrayList<HHUser.UserPrivateItem> pfs = new ArrayList<>();
                // The stored integer becomes a single profile item of type 17, the inverse of
                // userToValues, which parses a type-17 item's value back into that column; other
                // profile items are not stored and come back missing.
                HHUser.UserPrivateItem pf = new HHUser.UserPrivateItem();
                pf.setType(17);
                pf.setVal(String.valueOf(c.getInt(c.getColumnIndex(StringDecoder.decode("")))));
                pfs.add(pf);
                loginUser.setProfile(pfs);

            } else {
                loginUser = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginUser = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return loginUser;
    }

    /**
     * Upserts the user: a lookup bound to the user id chooses update or insert. The result differs
     * by branch: update returns the number of rows changed (for example 1), insert the new row id,
     * and -1 means an exception was caught, including one from userToValues.
     */
    public long saveLoginUser(LoginUser user, int loginType) {
        long id = -1;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(StringDecoder.decode(""), new String[]{String.valueOf(user.getId())});
            // Values are built before the branch so both paths write the same column set; a null
            // TokenInfo or a non-numeric type-17 profile value throws here and the method returns
            // -1.
            ContentValues contentValues = userToValues(user, loginType);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = database.update(StringDecoder.decode(""), contentValues, StringDecoder.decode(""), new String[]{String.valueOf(user.getId())});
            } else {
                id = database.insert(StringDecoder.decode(""), null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return id;
    }

    /**
     * Writes one column of the user's row, matched by user id; the user object is used only for
     * its id. Failures are logged and nothing is reported to the caller.
     */
    public void updateLoginUser(LoginUser user, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), value);
            database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), new String[]{String.valueOf(user.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the user into column values; loginType comes from the parameter, while the token's
     * own login type goes to a separate column.
     */
    private ContentValues userToValues(LoginUser user, int loginType) {
        ContentValues c = new ContentValues();
        c.put(StringDecoder.decode(""), user.getId());
        c.put(StringDecoder.decode(""), user.getSrcType());
        c.put(StringDecoder.decode(""), user.getNick());
        c.put(StringDecoder.decode(""), user.getRealName());
        c.put(StringDecoder.decode(""), user.getCreateTime());
        c.put(StringDecoder.decode(""), user.getTokeninfo().getToken());
        c.put(StringDecoder.decode(""), user.getAvatar());
        c.put(StringDecoder.decode(""), user.getSex());
        c.put(StringDecoder.decode(""), user.getInstruction());
        c.put(StringDecoder.decode(""), user.getAddr());
        c.put(StringDecoder.decode(""), user.getPhone());
        c.put(StringDecoder.decode(""), user.getAttentionCount());
        c.put(StringDecoder.decode(""), user.getFansCount());
        c.put(StringDecoder.decode(""), user.getWorksCount());
        c.put(StringDecoder.decode(""), user.getFactionCount());
        c.put(StringDecoder.decode(""), loginType);
        c.put(StringDecoder.decode(""), user.getPaintAlbumCount());
        c.put(StringDecoder.decode(""), user.getVipId());
        c.put(StringDecoder.decode(""), user.getVipLevel());
        c.put(StringDecoder.decode(""), user.getVipStartTime());
        c.put(StringDecoder.decode(""), user.getVipExpireTime());
        // TextUtils.isEmpty is true for null as well as an empty string, so a missing background
        // URL is stored as an empty string rather than SQL NULL.
        c.put(StringDecoder.decode(""), TextUtils.isEmpty(user.getBackgroundUrl()) ? "" : user.getBackgroundUrl());
        c.put(StringDecoder.decode(""), user.getTokeninfo().getLoginType());
        c.put(StringDecoder.decode(""), user.getZone());
        // Only type-17 profile items are stored; if several have type 17, each put overwrites the
        // same key, so the last one wins. With none, the column is absent from the values, so an
        // update keeps its old value.
        ArrayList<HHUser.UserPrivateItem> pfs = user.getProfile();
        if (pfs != null) {
            for (HHUser.UserPrivateItem pf : pfs) {
                if (pf != null && pf.getType() == 17) {
                    c.put(StringDecoder.decode(""), Integer.parseInt(pf.getVal()));
                }
            }
        }
        return c;
    }

    /**
     * Returns null, not an empty list, when the query finds no rows or fails before the list is
     * created, so callers must null-check. Rows keep the query's order.
     */
    public ArrayList<SearchHistoryItem> loadSearchHistory() {
        ArrayList<SearchHistoryItem> historyItems = null;
        Cursor c = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), null);
            if (c != null && c.getCount() > 0) {
                historyItems = new ArrayList<>();
                while (c.moveToNext()) {
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.setSearchDate(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                    item.setSearchText(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                    historyItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return historyItems;
    }

    /**
     * Keyed by search text: a repeated search updates the existing row's date, while a new search
     * inserts a row and then runs a count query.
     */
    public void saveSearchHistory(SearchHistoryItem item) {
        Cursor c = null, count = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), new String[]{item.getSearchText()});
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), item.getSearchDate());
            values.put(StringDecoder.decode(""), item.getSearchText());
            if (c != null && c.getCount() > 0) {
                database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), new String[]{item.getSearchText()});
            } else {
                database.insert(StringDecoder.decode(""), null, values);
                // The count is only checked after an insert, because an update never adds a row;
                // the single value is read from column 0 of the first row.
                count = database.rawQuery(StringDecoder.decode(""), null);
                if (count != null && count.getCount() > 0) {
                    count.moveToFirst();
                    long num = count.getLong(0);
                    // Trimming starts once more than 30 rows exist: with 30 rows before the insert
                    // the count reads 31 and the delete runs; with 29 before it reads 30 and
                    // nothing is deleted. The delete binds no arguments, so its decoded
                    // where-clause alone decides which rows go.
                    if (num > 30) {
                        database.delete(StringDecoder.decode(""), StringDecoder.decode(""), null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
            closeCursor(count);
        }
    }

    /**
     * Deletes by exact search text; errors are logged and not reported.
     */
    public void deleteSearchHistory(String searchText) {
        try {
            database.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{searchText});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike loadSearchHistory, this returns an empty list rather than null when nothing is found
     * or the query fails.
     */
    public List<AtEditText.Mention> loadMentions() {
        List<AtEditText.Mention> mentions = new ArrayList<>();
        Cursor c = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex(StringDecoder.decode("")));
                    String name = c.getString(c.getColumnIndex(StringDecoder.decode("")));
                    String url = c.getString(c.getColumnIndex(StringDecoder.decode("")));
                    AtEditText.Mention mention = new AtEditText.Mention(id, name, url);
                    mentions.add(mention);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return mentions;
    }

    /**
     * Upserts a mention keyed by its id and stamps the current time in milliseconds, as a string,
     * on every save, so saving an existing mention again refreshes its time.
     */
    public void saveMention(AtEditText.Mention mention) {
        Cursor c = null, count = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), new String[]{"" + mention.getId()});
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), mention.getId());
            values.put(StringDecoder.decode(""), mention.getName());
            values.put(StringDecoder.decode(""), "" + System.currentTimeMillis());
            values.put(StringDecoder.decode(""), mention.getUrl());
            if (c != null && c.getCount() > 0) {
                database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), new String[]{"" + mention.getId()});
            } else {
                database.insert(StringDecoder.decode(""), null, values);
                // Same cap as saveSearchHistory: after a new insert, a count above 30 triggers the
                // argument-free delete.
                count = database.rawQuery(StringDecoder.decode(""), null);
                if (count != null && count.getCount() > 0) {
                    count.moveToFirst();
                    long num = count.getLong(0);
                    if (num > 30) {
                        database.delete(StringDecoder.decode(""), StringDecoder.decode(""), null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
            closeCursor(count);
        }
    }

    /**
     * The id is bound as given, while saveMention binds "" + getId(); both must produce the same
     * text for a saved mention to be matched.
     */
    public void deleteMention(String id) {
        try {
            database.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one font, with sys changing the rules. For an existing row only a non-system save
     * updates it, so a system save never overwrites a stored entry. For a new row, a system save
     * also sets one extra column to 0 unless the font id equals a constant decoded value.
     */
    public void saveFont(FontsResult.FontResult f, boolean sys) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), f.getId());
            values.put(StringDecoder.decode(""), f.getName());
            values.put(StringDecoder.decode(""), f.getFilePath());
            values.put(StringDecoder.decode(""), f.getFileSize());
            values.put(StringDecoder.decode(""), f.getDownloadState());
            values.put(StringDecoder.decode(""), f.getLocalPath());
            // The same single-argument array serves as the lookup's argument and the update's
            // where-argument.
            String[] args = new String[]{f.getId()};
            cursor = database.rawQuery(StringDecoder.decode(""), args);
            if (cursor != null && cursor.getCount() > 0) {
                if (!sys) {
                    database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), args);
                }
            } else {
                if (sys && !f.getId().equals(StringDecoder.decode(""))) {
                    values.put(StringDecoder.decode(""), 0);
                }
                database.insert(StringDecoder.decode(""), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the first matching row as a font, or null when no row matches or the read throws.
     */
    public FontsResult.FontResult loadFont(String id) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(StringDecoder.decode(""), new String[]{id});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                FontsResult.FontResult f = new FontsResult.FontResult();
                f.setId(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                f.setName(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                f.setFilePath(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                f.setFileSize(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                f.setDownloadState(cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(""))));
                f.setLocalPath(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                return f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Reads every returned row; the list is empty, never null, when there are none or the query
     * fails.
     */
    public List<FontsResult.FontResult> loadFonts() {
        List<FontsResult.FontResult> fonts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(StringDecoder.decode(""), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    FontsResult.FontResult f = new FontsResult.FontResult();
                    f.setId(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                    f.setName(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                    f.setFilePath(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                    f.setFileSize(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                    f.setDownloadState(cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(""))));
                    f.setLocalPath(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                    fonts.add(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return fonts;
    }

    /**
     * True when at least one row was deleted; false when none matched or the delete threw.
     */
    public boolean deleteFontById(String id) {
        int count = 0;
        try {
            count = database.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count >= 1;
    }

    /**
     * Update-only: nothing is written when no row matches the brush id, and the result is true
     * only when the update reports at least one changed row. Every column from brushToValues is
     * replaced, unlike the partial second pass of saveBrush mode 1.
     */
    public boolean updateBrush(BrushModel.Brush.Builder builder) {
        boolean result = false;
        Cursor c = null;
        try {
            String[] args = new String[]{builder.getId()};
            c = database.rawQuery(StringDecoder.decode(""), args);
            if (c != null && c.getCount() > 0) {
                ContentValues values = brushToValues(builder);
                if (database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), args) >= 1) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return result;
    }

    /**
     * Mode 1 upserts the brush, then reconciles it through a second lookup; mode 2 updates an
     * existing row only and never inserts; any other mode writes nothing. The result is true
     * unless a statement throws, so a mode-2 save of a missing brush still returns true.
     */
    public boolean saveBrush(BrushModel.Brush.Builder builder, int mode) {

        Cursor c = null;
        try {
            ContentValues values = brushToValues(builder);
            String[] args = new String[]{builder.getId()};
            switch (mode) {
                case 1:
                    // First pass: full upsert of every brush column, keyed by id.
                    c = database.rawQuery(StringDecoder.decode(""), args);
                    if (c != null && c.getCount() > 0) {
                        database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), args);
                    } else {
                        database.insert(StringDecoder.decode(""), null, values);
                    }
                    // The first cursor is closed before c is reassigned; the finally block closes
                    // only the second.
                    closeCursor(c);
                    // The second pass runs a different decoded query with the same id. If it finds
                    // a row, that row is read back and only the columns chosen by
                    // brushUpdateValues are written; otherwise the full values are inserted.
                    c = database.rawQuery(StringDecoder.decode(""), args);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        BrushModel.Brush.Builder b = readBrush(c);
                        ContentValues vals = brushUpdateValues(b, builder);
                        database.update(StringDecoder.decode(""), vals, StringDecoder.decode(""), args);
                    } else {
                        database.insert(StringDecoder.decode(""), null, values);
                    }
                    break;
                case 2:
                    c = database.rawQuery(StringDecoder.decode(""), args);
                    if (c != null && c.getCount() > 0) {
                        database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), args);
                    }
                    break;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Builds the partial update for mode 1, where b is the stored row and builder the incoming
     * brush. Icon path, texture path, pixel-pen and built-in flags and version always come from
     * the incoming brush. The mask texture path is taken from it only when the stored path is
     * empty or null, or starts with a constant decoded prefix; any other stored mask path is kept.
     */
    private ContentValues brushUpdateValues(BrushModel.Brush.Builder b, BrushModel.Brush.Builder builder) {
        ContentValues c = new ContentValues();
        c.put(StringDecoder.decode(""), builder.getIconPath());
        c.put(StringDecoder.decode(""), builder.getTexPath());
        String bak = b.getMaskTexPath();
        if (TextUtils.isEmpty(bak) || bak.startsWith(StringDecoder.decode(""))) {
            c.put(StringDecoder.decode(""), builder.getMaskTexPath());
        }
        // Booleans are written as 1 or 0 to match readBrush, which treats only 1 as true.
        c.put(StringDecoder.decode(""), builder.getPixelPen() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getBuildIn() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getVer());
        return c;
    }

    /**
     * Full column set for a brush, with booleans as 1 or 0 and numbers as their Java types.
     */
    private ContentValues brushToValues(BrushModel.Brush.Builder builder) {
        ContentValues c = new ContentValues();
        c.put(StringDecoder.decode(""), builder.getId());
        c.put(StringDecoder.decode(""), builder.getPkgId());
        c.put(StringDecoder.decode(""), builder.getName());
        c.put(StringDecoder.decode(""), builder.getIconPath());
        c.put(StringDecoder.decode(""), builder.getIsVisible() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getTexPath());
        c.put(StringDecoder.decode(""), builder.getMaskTexPath());
        c.put(StringDecoder.decode(""), builder.getWidth());
        c.put(StringDecoder.decode(""), builder.getSmallWidth());
        c.put(StringDecoder.decode(""), builder.getDynamicWidth());
        c.put(StringDecoder.decode(""), builder.getMinWidth());
        c.put(StringDecoder.decode(""), builder.getMaxWidth());
        c.put(StringDecoder.decode(""), builder.getAlpha());
        c.put(StringDecoder.decode(""), builder.getSmallAlpha());
        c.put(StringDecoder.decode(""), builder.getDynamicAlpha());
        c.put(StringDecoder.decode(""), builder.getColor());
        c.put(StringDecoder.decode(""), builder.getSpacing());
        c.put(StringDecoder.decode(""), builder.getDynamicSpa());
        c.put(StringDecoder.decode(""), builder.getRotFlowFinger() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getRotation());
        c.put(StringDecoder.decode(""), builder.getDynamicRot());
        c.put(StringDecoder.decode(""), builder.getRoundness());
        c.put(StringDecoder.decode(""), builder.getHardness());
        c.put(StringDecoder.decode(""), builder.getTexScale());
        c.put(StringDecoder.decode(""), builder.getBrushFlow());
        c.put(StringDecoder.decode(""), builder.getSmallBrushFlow());
        c.put(StringDecoder.decode(""), builder.getDynamicBrushFlow());
        c.put(StringDecoder.decode(""), builder.getUseTex() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getReverseTex() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getUseTexOffset() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getUseShape() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getReverseShape() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getContrast());
        c.put(StringDecoder.decode(""), builder.getEraser() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getDepth());
        c.put(StringDecoder.decode(""), builder.getSupportPressure() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getVer());
        c.put(StringDecoder.decode(""), builder.getShapeColor() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getPixelPen() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getBuildIn() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getSquare() ? 1 : 0);
        // rgbToAlpha is a protobuf BoolValue wrapper; an unset wrapper reads as false through
        // getValue(), so it is stored as 0.
        c.put(StringDecoder.decode(""), builder.getRgbToAlpha().getValue() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getSpeedPress() ? 1 : 0);
        c.put(StringDecoder.decode(""), builder.getHollowVal());
        return c;
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. Each integer flag
     * becomes true only when it equals 1: a stored 2 or -1 reads back as false.
     */
    private BrushModel.Brush.Builder readBrush(Cursor c) {
        BrushModel.Brush.Builder builder = BrushModel.Brush.newBuilder();
        builder.setId(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setPkgId(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setName(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setIconPath(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setIsVisible(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setTexPath(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setMaskTexPath(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setWidth(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setSmallWidth(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setDynamicWidth(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setMinWidth(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setMaxWidth(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setAlpha(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setSmallAlpha(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setDynamicAlpha(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setColor(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setSpacing(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setDynamicSpa(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setRotFlowFinger(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setRotation(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setDynamicRot(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setRoundness(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setHardness(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setTexScale(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setBrushFlow(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setSmallBrushFlow(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setDynamicBrushFlow(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setUseTex(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setReverseTex(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setUseTexOffset(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setUseShape(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setReverseShape(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setContrast(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setEraser(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setDepth(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setSupportPressure(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setVer(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setShapeColor(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setPixelPen(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setBuildIn(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setSquare(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        // The flag is rebuilt as a BoolValue builder, so after loading the wrapper is set even
        // when the stored value is 0.
        builder.setRgbToAlpha(BoolValue.newBuilder().setValue(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1));
        builder.setSpeedPress(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setHollowVal(c.getFloat(c.getColumnIndex(StringDecoder.decode(""))));
        return builder;
    }

    /**
     * Returns null when there are no packages or the query fails; otherwise one BrushPackage per
     * row, with the built-in flag true only for a stored 1.
     */
    public ArrayList<BrushPackage> loadBrushPackages() {
        ArrayList<BrushPackage> packages = null;
        Cursor c = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), null);
            if (c != null && c.getCount() > 0) {
                packages = new ArrayList<>();
                while (c.moveToNext()) {
                    BrushPackage b = new BrushPackage();
                    b.setId(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                    b.setFolderName(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                    b.setName(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                    b.setVersion(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
                    b.setBuildin(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
                    packages.add(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return packages;
    }

    /**
     * Upserts a package keyed by its id; true unless a statement throws, whether or not update or
     * insert changed a row.
     */
    public boolean saveBrushPackage(BrushPackage brushPackage) {
        Cursor c = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), new String[]{brushPackage.getId()});
            ContentValues c1 = new ContentValues();
            c1.put(StringDecoder.decode(""), brushPackage.getId());
            c1.put(StringDecoder.decode(""), brushPackage.getFolderName());
            c1.put(StringDecoder.decode(""), brushPackage.getName());
            c1.put(StringDecoder.decode(""), brushPackage.getVersion());
            c1.put(StringDecoder.decode(""), brushPackage.isBuildin() ? 1 : 0);
            if (c != null && c.getCount() > 0) {
                database.update(StringDecoder.decode(""), c1, StringDecoder.decode(""), new String[]{brushPackage.getId()});
            } else {
                database.insert(StringDecoder.decode(""), null, c1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeCursor(c);
        }
    }

    public boolean deleteBrushPackage(String id) {
        boolean result = true;
        try {
            // Both deletes bind the same id and run without a transaction.
            String[] param = new String[]{id};
            // 笔刷未删除时不再删除笔刷包
            if (database.delete(StringDecoder.decode(""), StringDecoder.decode(""), param) <= 0
                    || database.delete(StringDecoder.decode(""), StringDecoder.decode(""), param) <= 0) {
                // Because || short-circuits, the second delete runs only when the first removed at
                // least one row. The result is false when either removes none; for example, the
                // first removing 3 rows and the second 0 gives false, with those 3 rows still
                // gone.
                result = false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * isPencil picks one of two decoded queries, both bound only to pkgId. Returns null, not an
     * empty list, when nothing matches or the query fails.
     */
    public ArrayList<BrushModel.Brush.Builder> loadBrushes(String pkgId, boolean isPencil) {
        ArrayList<BrushModel.Brush.Builder> list = null;

        Cursor c = null;
        try {
            String[] args = new String[]{pkgId};
            if (isPencil) {
                c = database.rawQuery(StringDecoder.decode(""), args);
            } else {
                c = database.rawQuery(StringDecoder.decode(""), args);
            }

            if (c != null && c.getCount() > 0) {
                list = new ArrayList<>();
                while (c.moveToNext()) {
                    list.add(readBrush(c));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return list;

    }

    /**
     * Saves the list in one transaction by calling saveBrush with flag as its mode. saveBrush
     * catches its own exceptions and returns false, so a failing brush clears result without
     * stopping the loop, and the transaction is still marked successful: brushes that did save are
     * committed even when this returns false. A null list returns false before any transaction.
     */
    public boolean saveBrushes(ArrayList<BrushModel.Brush.Builder> brushes, int flag) {
        if (brushes == null) {
            return false;
        }
        boolean result = false;
        try {
            // Wrapping the loop in one transaction makes SQLite commit once at the end instead of
            // once per statement.
            database.beginTransaction();
            result = true;
            for (int i = 0; i < brushes.size(); i++) {
                if (!saveBrush(brushes.get(i), flag)) {
                    result = false;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Saves each font with its own statements and no transaction, so a failure on one font leaves
     * earlier ones saved; fm must not be null, since the loop throws on it with nothing to catch
     * it.
     */
    public void saveFonts(List<FontsResult.FontResult> fm, boolean sys) {
        for (FontsResult.FontResult fontResult : fm) {
            saveFont(fontResult, sys);
        }
    }

    /**
     * Builds the draft query from decoded fragments and binds arguments in the order the fragments
     * add placeholders: storageId first, folderId next when non-null, the user id last when
     * special is false. A user of -1 forces special. Example: user 7, special false, folderId "f1"
     * binds {storageId, "f1", "7"}; user -1 with folderId null binds only {storageId}.
     */
    public List<DrawInfo> loadDrawInfos(int user, boolean special, boolean includeChild, String storageId, String folderId) {
        if (user == -1) {
            special = true;
        }
        List<DrawInfo> infos = null;
        Cursor cursor = null;
        try {
            String sql = StringDecoder.decode("");
            // includeChild chooses which fragment follows the base query; it does not change the
            // argument count.
            if (includeChild) {
                sql += StringDecoder.decode("");
            } else {
                sql += StringDecoder.decode("");
            }
            sql += StringDecoder.decode("");
            if (folderId != null) {
                sql += StringDecoder.decode("");
            }
            if (!special) {
                sql += StringDecoder.decode("");
                if (folderId == null) {
                    cursor = database.rawQuery(sql, new String[]{storageId, "" + user});
                } else {
                    cursor = database.rawQuery(sql, new String[]{storageId, folderId, "" + user});
                }
            } else {
                if (folderId == null) {
                    cursor = database.rawQuery(sql, new String[]{storageId});
                } else {
                    cursor = database.rawQuery(sql, new String[]{storageId, folderId});
                }
            }

            // Null is returned when no rows match or the query throws.
            if (cursor != null && cursor.getCount() > 0) {
                infos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    infos.add(readDrawInfo(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return infos;
    }

    // 两次计数查询的结果之和
    public int countItems(int userId, boolean special, boolean includeChild, String storageId, String folderId) {
        // A user of -1 forces the unfiltered form, as in loadDrawInfos, but the argument order
        // differs from there: folderId first, then the user id when filtered, then storageId.
        if (userId == -1) {
            special = true;
        }
        Cursor first = null, second = null;
        try {
            if (special) {
                String sql = StringDecoder.decode("");
                // includeChild alters only the first query; the second uses the same decoded text
                // either way.
                if (!includeChild) {
                    sql += StringDecoder.decode("");
                }
                first = database.rawQuery(sql, new String[]{folderId, storageId});
                second = database.rawQuery(StringDecoder.decode(""), new String[]{folderId, storageId});
            } else {
                String sql = StringDecoder.decode("");
                if (!includeChild) {
                    sql += StringDecoder.decode("");
                }
                first = database.rawQuery(sql, new String[]{folderId, "" + userId, storageId});
                second = database.rawQuery(StringDecoder.decode(""), new String[]{folderId, "" + userId, storageId});
            }
            // A null cursor or a failing query throws by this point and is caught, so 0 comes back
            // for errors as well as for empty results. Example: first count 3 and second count 4
            // return 7.
            first.moveToFirst();
            second.moveToFirst();
            return first.getInt(0) + second.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(first);
            closeCursor(second);
        }

        return 0;
    }

    /**
     * Bound only to the folder id, with no user or storage filter. Null when nothing matches.
     */
    public List<DrawInfo> loadDrawInfosByFolder(String folderId) {
        List<DrawInfo> infos = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(StringDecoder.decode(""), new String[]{folderId});
            if (cursor != null && cursor.getCount() > 0) {
                infos = new ArrayList<DrawInfo>();
                while (cursor.moveToNext()) {
                    infos.add(readDrawInfo(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return infos;
    }

    /**
     * A modifyTime above 0 appends a decoded filter and a third argument; 0 or a negative value
     * loads without it. The user id and modifyTime are bound as decimal strings, and the list is
     * never null.
     */
    public List<DrawInfo> loadDrawInfosByUser(int userId, String token, long modifyTime) {
        List<DrawInfo> ls = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = StringDecoder.decode("");
            String[] args;
            if (modifyTime > 0) {
                sql += StringDecoder.decode("");
                args = new String[]{userId + "", token, modifyTime + ""};
            } else {
                args = new String[]{userId + "", token};
            }
            c = database.rawQuery(sql, args);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    ls.add(readDrawInfo(c));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return ls;
    }

    /**
     * Same filtering as loadDrawInfosByUser, applied to draft folders and read with
     * readDraftFolder.
     */
    public List<DraftFolderModel> loadDraftFoldersByUser(int userId, String token, long modifyTime) {
        List<DraftFolderModel> ls = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = StringDecoder.decode("");
            String[] args;
            if (modifyTime > 0) {
                sql += StringDecoder.decode("");
                args = new String[]{userId + "", token, modifyTime + ""};
            } else {
                args = new String[]{userId + "", token};
            }
            c = database.rawQuery(sql, args);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    ls.add(readDraftFolder(c));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return ls;
    }


    /**
     * special drops the user filter and binds only folderId; otherwise the user id is appended as
     * the second argument. Only the first matching row is read; null when none matches or the read
     * throws.
     */
    public DrawInfo loadDrawInfo(String folderId, boolean special, int userId) {
        DrawInfo info = null;
        Cursor c = null;
        try {
            String sql = StringDecoder.decode("");
            String[] args;
            if (special) {
                args = new String[]{folderId};
            } else {
                sql += StringDecoder.decode("");
                args = new String[]{folderId, userId + ""};
            }
            c = database.rawQuery(sql, args);
            if (c != null && c.getCount() > 0) {
                c.moveToNext();
                info = readDrawInfo(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return info;
    }

    /**
     * Fills the export builder obtained from a new DrawInfo with the cursor's current row and
     * returns that DrawInfo; the caller positions the cursor. Integer flags count as true only
     * when equal to 1.
     */
    private DrawInfo readDrawInfo(Cursor c) {
        DrawInfo info = new DrawInfo();
        ExportDraftInfoModel.ExportDraftInfo.Builder builder = info.getExportDraftInfo();
        builder.setFolderName(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setCreateTime(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setCoverWidth(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setCoverHeight(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setRateType(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setIsAutoSave(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setUserId(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setCompressLayerData(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setCompressLayerType(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setTitle(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setActiveId(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setActiveName(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setCanvasWidth(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setCanvasHeight(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setPaintTime(c.getLong(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setIsExternal(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setPaintVer(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setFullScreen(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setScreenWidth(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setScreenHeight(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setMaxLayerCount(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setLayerCount(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setMaxMem(c.getLong(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setFinalMem(c.getLong(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setInitCanvasWidth(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setInitCanvasHeight(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setInitRateType(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setMaxCanvasSize(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setHasSetPicCount(c.getInt(c.getColumnIndex(StringDecoder.decode(""))) == 1);
        builder.setPicCount(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setSyncPos(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setLastSaveSynPos(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setRoomId(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setMpVer(c.getInt(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setStorageId(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        // If the numeric read of the modify-time column gives 0, a second column is read as text
        // and parsed, so text "12345" yields 12345. Null or non-numeric text makes Long.valueOf
        // throw NumberFormatException, which is swallowed, leaving 0.
        long modifyTime = c.getLong(c.getColumnIndex(StringDecoder.decode("")));
        if (modifyTime == 0) {
            try {
                modifyTime = Long.valueOf(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
            } catch (NumberFormatException err) {

            }
        }
        builder.setModifyTime(modifyTime);
        builder.setParentFolderId(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
        builder.setRecycleTime(c.getLong(c.getColumnIndex(StringDecoder.decode(""))));
        return info;
    }

    /**
     * Saves only the export builder; nothing else held by the DrawInfo is written.
     */
    public boolean saveDrawInfo(DrawInfo info) {
        return saveExportDraftInfo(info.getExportDraftInfo());
    }

    /**
     * Upserts a draft keyed by folder name, writing every column from the builder. Returns true
     * unless a statement throws, so an insert that fails without throwing, and returns -1, still
     * yields true.
     */
    public boolean saveExportDraftInfo(ExportDraftInfoModel.ExportDraftInfo.Builder builder) {
        Cursor c = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), new String[]{builder.getFolderName()});
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), builder.getCreateTime());
            values.put(StringDecoder.decode(""), builder.getFolderName());
            values.put(StringDecoder.decode(""), Integer.valueOf(builder.getCoverWidth()));
            values.put(StringDecoder.decode(""), Integer.valueOf(builder.getCoverHeight()));
            values.put(StringDecoder.decode(""), Integer.valueOf(builder.getRateType()));
            values.put(StringDecoder.decode(""), builder.getIsAutoSave() ? 1 : 0);
            values.put(StringDecoder.decode(""), Integer.valueOf(builder.getUserId()));
            values.put(StringDecoder.decode(""), builder.getCompressLayerData() ? 1 : 0);
            values.put(StringDecoder.decode(""), builder.getCompressLayerType());
            values.put(StringDecoder.decode(""), builder.getTitle());
            values.put(StringDecoder.decode(""), builder.getActiveId());
            // A null active name is written as an empty string.
            values.put(StringDecoder.decode(""), builder.getActiveName() == null ? "" : builder.getActiveName());
            values.put(StringDecoder.decode(""), builder.getCanvasWidth());
            values.put(StringDecoder.decode(""), builder.getCanvasHeight());
            values.put(StringDecoder.decode(""), builder.getPaintTime());
            values.put(StringDecoder.decode(""), builder.getIsExternal() ? 1 : 0);
            values.put(StringDecoder.decode(""), builder.getModifyTime());
            values.put(StringDecoder.decode(""), builder.getPaintVer());
            values.put(StringDecoder.decode(""), builder.getFullScreen() ? 1 : 0);
            values.put(StringDecoder.decode(""), builder.getScreenWidth());
            values.put(StringDecoder.decode(""), builder.getScreenHeight());
            values.put(StringDecoder.decode(""), builder.getMaxLayerCount());
            values.put(StringDecoder.decode(""), builder.getLayerCount());
            values.put(StringDecoder.decode(""), builder.getMaxMem());
            values.put(StringDecoder.decode(""), builder.getFinalMem());
            values.put(StringDecoder.decode(""), builder.getInitCanvasWidth());
            values.put(StringDecoder.decode(""), builder.getInitCanvasHeight());
            values.put(StringDecoder.decode(""), builder.getInitRateType());
            values.put(StringDecoder.decode(""), builder.getMaxCanvasSize());
            // This flag is passed as a Boolean rather than 1 or 0; Android binds a Boolean as 1 or
            // 0, which readDrawInfo's test for 1 accepts.
            values.put(StringDecoder.decode(""), builder.getHasSetPicCount());
            values.put(StringDecoder.decode(""), builder.getPicCount());
            values.put(StringDecoder.decode(""), builder.getSyncPos());
            values.put(StringDecoder.decode(""), builder.getLastSaveSynPos());
            values.put(StringDecoder.decode(""), builder.getRoomId());
            values.put(StringDecoder.decode(""), builder.getMpVer());
            // An empty or null storage id, and likewise an empty or null parent folder id below,
            // is stored as an empty string, never SQL NULL.
            if (!TextUtils.isEmpty(builder.getStorageId())) {
                values.put(StringDecoder.decode(""), builder.getStorageId());
            } else {
                values.put(StringDecoder.decode(""), "");
            }
            if (!TextUtils.isEmpty(builder.getParentFolderId())) {
                values.put(StringDecoder.decode(""), builder.getParentFolderId());
            } else {
                values.put(StringDecoder.decode(""), "");
            }
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), new String[]{builder.getFolderName()});
            } else {
                database.insert(StringDecoder.decode(""), null, values);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * 移动作品到目标文件夹
     */
    public boolean moveItemsToFolder(List<DraftFolderModel> dfs, List<DrawInfo> dis, String token) {
        // Returns false without opening a transaction only when both lists are null or empty.
        if ((dfs == null || dfs.isEmpty()) && (dis == null || dis.isEmpty())) {
            return false;
        }

        try {
            // All updates and touches share one transaction: any exception rolls everything back
            // and returns false.
            database.beginTransaction();
            ArrayList<String> updatedParents = new ArrayList<>();
            // token is the target folder's id: it is touched first, then written into every moved
            // draft and folder row. updatedParents gathers touched ids, so the target and each
            // former parent are stamped at most once per call.
            touchFolder(token, updatedParents);
            if (dis != null) {
                for (DrawInfo di : dis) {
                    ContentValues values = new ContentValues();
                    values.put(StringDecoder.decode(""), token);
                    database.update(StringDecoder.decode(""),
                            values, StringDecoder.decode(""),
                            new String[]{di.getExportDraftInfo().getFolderName()});
                    // The former parent is read from the in-memory DrawInfo, which still holds its
                    // value from before this update, so the folder the draft leaves gets a new
                    // timestamp.
                    touchFolder(di.getExportDraftInfo().getParentFolderId(), updatedParents);
                }
            }
            if (dfs != null) {
                for (DraftFolderModel df : dfs) {
                    ContentValues values = new ContentValues();
                    values.put(StringDecoder.decode(""), token);
                    // Folders are matched by their id, while drafts above are matched by folder
                    // name.
                    database.update(StringDecoder.decode(""),
                            values, StringDecoder.decode(""),
                            new String[]{df.getId()});
                    touchFolder(df.getParentId(), updatedParents);
                }
            }

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Lists folders bound to storageId and the token argument, adding the user id as a third
     * argument unless special is set or userId is -1. updateFolderTree passes a folder id in the
     * token position to list that folder's children. Null when none match.
     */
    public List<DraftFolderModel> loadDraftFolders(int userId, boolean special, String storageId, String token) {
        if (userId == -1) {
            special = true;
        }
        List<DraftFolderModel> dfs = null;
        Cursor cursor = null;
        try {
            // The base text is two decoded pieces joined; the user filter, when used, is a third.
            String sql = StringDecoder.decode("") + StringDecoder.decode("");
            if (special) {
                cursor = database.rawQuery(sql, new String[]{storageId, token});
            } else {
                sql += StringDecoder.decode("");
                cursor = database.rawQuery(sql, new String[]{storageId, token, userId + ""});
            }
            if (cursor != null && cursor.getCount() > 0) {
                dfs = new ArrayList<DraftFolderModel>();
                while (cursor.moveToNext()) {
                    dfs.add(readDraftFolder(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return dfs;
    }

    /**
     * Lists folders by parent only, without user or storage filtering; null when none.
     */
    public List<DraftFolderModel> loadDraftFoldersByParent(String parentFolderId) {
        List<DraftFolderModel> dfs = null;
        Cursor cursor = null;
        try {
            String sql = StringDecoder.decode("");
            cursor = database.rawQuery(sql, new String[]{parentFolderId});
            if (cursor != null && cursor.getCount() > 0) {
                dfs = new ArrayList<DraftFolderModel>();
                while (cursor.moveToNext()) {
                    dfs.add(readDraftFolder(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return dfs;
    }

    /**
     * Reads the cursor's current row into a folder model; show is true only for a stored 1.
     */
    private DraftFolderModel readDraftFolder(Cursor cursor) {
        DraftFolderModel df = new DraftFolderModel();
        df.setModifyTime(cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(""))));
        df.setCreateTime(cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(""))));
        df.setName(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
        df.setParentId(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
        df.setId(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
        df.setStorageId(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
        df.setUserId(cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(""))));
        df.setRecycleTime(cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(""))));
        df.setRecycleId(cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
        df.setShow(cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(""))) == 1);
        return df;
    }

    /**
     * Touches the parent with the current time, then upserts the folder keyed by id. The touch
     * gets a fresh list, so it always runs, and it happens outside any transaction, so the parent
     * stays touched even if the upsert then fails. Returns true when the update changed a row or
     * the insert returned a positive row id.
     */
    public boolean saveDraftFolder(DraftFolderModel dfm) {
        Cursor c = null;
        try {
            touchFolder(dfm.getParentId(), new ArrayList<String>());
            c = database.rawQuery(StringDecoder.decode(""), new String[]{dfm.getId()});
            ContentValues values = draftFolderToValues(dfm);
            boolean result = false;
            //update or insert
            if (c.getCount() > 0) {
                result = database.update(StringDecoder.decode(""),
                        values, StringDecoder.decode(""), new String[]{dfm.getId()}) > 0;
            } else {
                // insert returns -1 on failure, which fails the > 0 test.
                result = database.insert(StringDecoder.decode(""), null, values) > 0;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        // Reached only when a step throws.
        return false;
    }

    // 用当前时间更新文件夹，已处理过的id不再重复更新
    private void touchFolder(String folderId, ArrayList<String> touchedParents) {
        // The list belongs to the caller and is searched linearly; sharing one list across several
        // calls is what keeps a folder from being stamped twice within one batch.
        if (!touchedParents.contains(folderId)) {
            touchedParents.add(folderId);
            ContentValues values = new ContentValues();
            // Only this one column is written; an id with no matching row makes the update change
            // nothing.
            values.put(StringDecoder.decode(""), System.currentTimeMillis());
            database.update(StringDecoder.decode(""),
                    values, StringDecoder.decode(""), new String[]{folderId});
        }
    }

    /**
     * Writes seven columns from the model; its recycle time, recycle id and show flag are not
     * written, so an update through saveDraftFolder leaves their stored values unchanged.
     */
    private ContentValues draftFolderToValues(DraftFolderModel dfm) {
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode(""), dfm.getId());
        values.put(StringDecoder.decode(""), dfm.getParentId());
        values.put(StringDecoder.decode(""), dfm.getName());
        values.put(StringDecoder.decode(""), dfm.getCreateTime());
        values.put(StringDecoder.decode(""), dfm.getModifyTime());
        values.put(StringDecoder.decode(""), dfm.getUserId());
        values.put(StringDecoder.decode(""), dfm.getStorageId());
        return values;
    }

    /**
     * Appends the caller's text directly to a constant decoded where-prefix and binds no
     * arguments, so the caller must pass a complete, valid SQL fragment. True when at least one
     * row was deleted.
     */
    public boolean deleteByCondition(String sql) {
        int rc = 0;
        try {
            rc = database.delete(StringDecoder.decode(""), StringDecoder.decode("") + sql, null);
            return rc > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void clearAll() {
        try {
            // A null where-clause makes SQLiteDatabase.delete remove every row of the table.
            database.delete(StringDecoder.decode(""), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //标记作品已经删除，并不会真正清除所有数据
    public boolean markDrawInfosDeleted(List<DrawInfo> dis) {
        // Null or empty input returns false before the transaction starts.
        if (dis == null || dis.isEmpty()) {
            return false;
        }

        try {
            database.beginTransaction();
            for (DrawInfo di : dis) {
                ContentValues values = new ContentValues();
                // Each draft row is set to an empty string and two zeros, matched by folder name,
                // and its ancestors are then marked through markParentsDeleted; both run in the
                // same transaction, so an exception in either rolls back the whole batch.
                values.put(StringDecoder.decode(""), "");
                values.put(StringDecoder.decode(""), 0);
                values.put(StringDecoder.decode(""), 0);
                ExportDraftInfoModel.ExportDraftInfo.Builder edi = di.getExportDraftInfo();
                database.update(StringDecoder.decode(""),
                        values, StringDecoder.decode(""),
                        new String[]{edi.getFolderName()});
                markParentsDeleted(edi.getParentFolderId());
            }

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Re-parents each given folder and its whole subtree under a newly generated id in one
     * transaction, then stamps each folder's former parent once. Returns false for null or empty
     * input and when any step throws.
     */
    public boolean touchDraftFolders(List<DraftFolderModel> dfs) {
        if (dfs == null || dfs.isEmpty()) {
            return false;
        }

        try {
            // One timestamp is taken before the loop so every row written in this batch gets the
            // same time.
            long now = System.currentTimeMillis();
            database.beginTransaction();
            ArrayList<String> rootIds = new ArrayList<String>();
            for (DraftFolderModel df : dfs) {
                // show is true only for the top folder passed here; updateFolderTree passes false
                // for every descendant.
                updateFolderTree(df, IdGenerator.generate(), true, now);
                touchFolder(df.getParentId(), rootIds);
            }

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return false;
    }

    /**
     * Null entries are skipped; each remaining folder goes through markFolderDeleted in one
     * transaction. True only after the commit, false on empty input or any exception.
     */
    public boolean markDraftFoldersDeleted(List<DraftFolderModel> dfs) {
        if (dfs == null || dfs.isEmpty()) {
            return false;
        }

        try {
            database.beginTransaction();
            for (DraftFolderModel df : dfs) {
                if (df == null) {
                    continue;
                }
                markFolderDeleted(df);
            }

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return false;
    }

    /**
     * Gives each draft a newly generated id, the shared current time and a 1 in a third column,
     * matched by folder name, and stamps each draft's parent folder once. Null entries are
     * skipped.
     */
    public boolean markDrawInfosSynced(List<DrawInfo> dis) {
        if (dis == null || dis.isEmpty()) {
            return false;
        }

        try {
            long now = System.currentTimeMillis();
            database.beginTransaction();
            ArrayList<String> rootIds = new ArrayList<String>();
            for (DrawInfo di : dis) {
                if (di == null) {
                    continue;
                }
                // A separate id is generated for every draft, whereas touchDraftFolders generates
                // one id per top folder and reuses it across that folder's subtree.
                String newFolder = IdGenerator.generate();
                ContentValues values = new ContentValues();
                values.put(StringDecoder.decode(""), newFolder);
                values.put(StringDecoder.decode(""), now);
                values.put(StringDecoder.decode(""), 1);
                ExportDraftInfoModel.ExportDraftInfo.Builder edi = di.getExportDraftInfo();
                database.update(StringDecoder.decode(""),
                        values, StringDecoder.decode(""),
                        new String[]{edi.getFolderName()});
                touchFolder(edi.getParentFolderId(), rootIds);
            }

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return false;
    }

    // 递归更新子文件夹与子作品
    private void updateFolderTree(DraftFolderModel df, String newParent, boolean show, long now) {
        // A null folder is ignored. The folder row is written first, then child folders are
        // handled recursively and direct drafts updated; every descendant receives the same
        // newParent value and timestamp as the top folder, with show false. Recursion depth equals
        // the nesting depth of the tree.
        if (df != null) {
            String id = df.getId();
            int userid = df.getUserId();
            String storage = df.getStorageId();


            String sql = StringDecoder.decode("");
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), newParent);
            values.put(StringDecoder.decode(""), now);
            values.put(StringDecoder.decode(""), 0);
            values.put(StringDecoder.decode(""), show ? 1 : 0);
            database.update(StringDecoder.decode(""), values, sql, new String[]{id});

            // Children are found by passing this folder's id in loadDraftFolders' token slot. That
            // loader and loadDrawInfos catch their own errors and return null, so a failed lookup
            // skips that subtree without failing the caller's transaction.
            List<DraftFolderModel> childFolders = loadDraftFolders(userid, false, storage, id);
            if (childFolders != null) {
                for (DraftFolderModel model : childFolders) {
                    updateFolderTree(model, newParent, false, now);
                }
            }
            // includeChild false together with this folder's id selects the drafts directly in it;
            // drafts in subfolders are reached through the recursion above.
            List<DrawInfo> childDraws = loadDrawInfos(userid, false, false, storage, id);
            if (childDraws != null) {
                for (DrawInfo drawInfo : childDraws) {
                    if (drawInfo != null) {
                        String sql1 = StringDecoder.decode("");
                        ContentValues values1 = new ContentValues();
                        values1.put(StringDecoder.decode(""), newParent);
                        values1.put(StringDecoder.decode(""), now);
                        values1.put(StringDecoder.decode(""), 0);
                        ExportDraftInfoModel.ExportDraftInfo.Builder edi = drawInfo.getExportDraftInfo();
                        database.update(StringDecoder.decode(""), values1, sql1, new String[]{edi.getFolderName()});
                    }
                }
            }
        }
    }


    /**
     * Both updates match the folder's recycle id, not its id. The first writes four columns (an
     * empty string, two zeros and a 1), the second three (an empty string and two zeros);
     * afterwards the ancestors starting at the folder's parent are marked.
     */
    private void markFolderDeleted(DraftFolderModel df) {
        String id = df.getRecycleId();
        String parent = df.getParentId();
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode(""), "");
        values.put(StringDecoder.decode(""), 0);
        values.put(StringDecoder.decode(""), 0);
        values.put(StringDecoder.decode(""), 1);
        database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), new String[]{id});

        ContentValues values2 = new ContentValues();
        values2.put(StringDecoder.decode(""), "");
        values2.put(StringDecoder.decode(""), 0);
        values2.put(StringDecoder.decode(""), 0);
        database.update(StringDecoder.decode(""), values2, StringDecoder.decode(""), new String[]{id});

        markParentsDeleted(parent);
    }

    // 逐级向上标记父文件夹，遇到无父级或已标记的文件夹时停止
    private void markParentsDeleted(String pid) {
        // Walks up one folder per query: each pass reads the row for pid, stops when its show flag
        // is 1 or a tested text column is empty, otherwise writes 1 to one column for pid and
        // moves pid to a value read from that row. Example: B has show 0, its next id names A with
        // show 1, so B is updated and the walk stops at A. If pid matches no row the loop never
        // runs. Exceptions are not caught here and reach the caller, rolling back its transaction.
        String sql = StringDecoder.decode("");
        Cursor cursor = database.rawQuery(sql, new String[]{pid});
        while (cursor != null && cursor.getCount() > 0) {
            // moveToNext on a fresh cursor lands on the first row; only that row is used.
            cursor.moveToNext();
            boolean show = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(""))) == 1;
            if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(StringDecoder.decode("")))) || show) {
                break;
            }
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), 1);
            database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), new String[]{pid});
            pid = cursor.getString(cursor.getColumnIndex(StringDecoder.decode("")));
            // The old cursor is closed before the next query replaces it; the last one is closed
            // after the loop.
            closeCursor(cursor);
            cursor = database.rawQuery(sql, new String[]{pid});
        }
        closeCursor(cursor);
    }

    /**
     * Deletes each draft row by folder name in one transaction; true after the commit, false on
     * empty input or any exception. Deleted counts are not checked, so true does not mean any row
     * was removed.
     */
    public boolean deleteDrawInfos(List<DrawInfo> dis) {
        if (dis == null || dis.isEmpty()) {
            return false;
        }

        try {
            database.beginTransaction();
            for (DrawInfo di : dis) {
                String folder = di.getExportDraftInfo().getFolderName();
                database.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{folder});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Folders flagged show are kept, with four columns reset to an empty string and zeros; all
     * others are deleted by id. Runs in one transaction; errors are logged and the caller gets no
     * result.
     */
    public void cleanUpFolders(List<DraftFolderModel> dfs) {
        if (dfs == null || dfs.isEmpty()) {
            return;
        }
        try {
            database.beginTransaction();
            for (DraftFolderModel df : dfs) {
                String id = df.getId();
                if (df.isShow()) {
                    ContentValues values = new ContentValues();
                    values.put(StringDecoder.decode(""), "");
                    values.put(StringDecoder.decode(""), 0);
                    values.put(StringDecoder.decode(""), 0);
                    values.put(StringDecoder.decode(""), 0);
                    database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), new String[]{id});
                } else {
                    database.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{id});
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Upserts a replay cache keyed by file path, writing create time, path and length.
     */
    public void saveMineReploy(ReplayCache rc) {
        Cursor c = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), new String[]{rc.getFilePath()});
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), rc.getCreateTime());
            values.put(StringDecoder.decode(""), rc.getFilePath());
            values.put(StringDecoder.decode(""), rc.getFileLength());

            if (c != null && c.getCount() > 0) {
                database.update(StringDecoder.decode(""), values, StringDecoder.decode(""), new String[]{rc.getFilePath()});
            } else {
                database.insert(StringDecoder.decode(""), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Returns the first row for the path, or null when none matches or the read fails.
     */
    public ReplayCache loadMineReploy(String filePath) {
        ReplayCache r = null;
        Cursor c = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), new String[]{filePath});
            if (c != null && c.getCount() > 0) {
                c.moveToNext();
                r = new ReplayCache();
                r.setCreateTime(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                r.setFilePath(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                r.setFileLength(c.getLong(c.getColumnIndex(StringDecoder.decode(""))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return r;
    }

    /**
     * Returns every row as a cache entry; the list is empty, never null, when there are none or
     * the query fails.
     */
    public ArrayList<ReplayCache> loadMineReploys() {
        ArrayList<ReplayCache> ls = new ArrayList<>();
        Cursor c = null;
        try {
            c = database.rawQuery(StringDecoder.decode(""), null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    ReplayCache r = new ReplayCache();
                    r.setCreateTime(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                    r.setFilePath(c.getString(c.getColumnIndex(StringDecoder.decode(""))));
                    r.setFileLength(c.getLong(c.getColumnIndex(StringDecoder.decode(""))));
                    ls.add(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return ls;
    }

    /**
     * Deletes by the cache's file path; errors are logged and not reported.
     */
    public void deleteMineReploy(ReplayCache rc) {
        try {
            database.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{rc.getFilePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
