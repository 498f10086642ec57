package net.evretro.pandapaint.paint.manager;

import android.graphics.Rect;
import android.util.SparseArray;

import com.google.protobuf.Any;
import com.google.protobuf.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.evretro.pandapaint.paint.model.ActionFragment;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.paint.utils.task.ActionTaskRunner;
import net.evretro.pandapaint.utils.FileHelper;

/**
 * The undo history of a canvas, per layer key (each member of a room undoes only his own actions).
 * <p>
 * Every action becomes a fragment with a number; a fragment that changes pixels has data files in the
 * cache folder (the layer's pixels before and after, written by the canvas). The fragments that can be
 * undone and redone are kept in two lists per key; the log per key keeps, in order, the fragments and
 * the undo/redo steps since the point where actions were merged for good. When more than the kept
 * number of actions can be undone, the oldest is merged for good: it moves to the transfer list (the
 * next save adds it to the draft's allActions) and its data files are deleted.
 */
public class ActionManager {

    public interface ActionCallback {
        void onUndoStateChanged();

        void onRedoStateChanged();
    }

    private static final int MAX_UNDO = 50;

    private final SparseArray<ArrayList<ActionFragment>> undoLists = new SparseArray<>();
    private final SparseArray<ArrayList<ActionFragment>> redoLists = new SparseArray<>();
    private final SparseArray<ArrayList<ActionFragment>> logs = new SparseArray<>();
    private final ArrayList<ActionFragment> transferFragments = new ArrayList<>();
    private final AtomicInteger number = new AtomicInteger(0);
    private int mineKey;
    private ActionCallback callback;

    public static final Comparator<ActionFragment> NUMBER_ORDER = new Comparator<ActionFragment>() {
        @Override
        public int compare(ActionFragment o1, ActionFragment o2) {
            return Integer.compare(o1.getNumber(), o2.getNumber());
        }
    };

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void setMineKey(int mineKey) {
        this.mineKey = mineKey;
    }

    private static ArrayList<ActionFragment> list(SparseArray<ArrayList<ActionFragment>> lists, int key) {
        ArrayList<ActionFragment> list = lists.get(key);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(key, list);
        }
        return list;
    }

    private void notifyChanged() {
        if (callback != null) {
            callback.onUndoStateChanged();
            callback.onRedoStateChanged();
        }
    }

    /**
     * The action as a draft records it: wrapped in a PaintMsg naming user, layer key and frame.
     */
    public static Any wrap(int key, int userId, int frameId, Message msg) {
        return Any.pack(LayerAction.PaintMsg.newBuilder()
                .setUserId(userId)
                .setKey(key)
                .setFrameId(frameId)
                .setMsg(Any.pack(msg))
                .build());
    }

    /**
     * A new fragment for an action; push it once the action is done.
     */
    public ActionFragment createFragment(int key, int userId, int frameId, Message msg, Rect rect) {
        return new ActionFragment(rect, number.incrementAndGet(), wrap(key, userId, frameId, msg));
    }

    /**
     * A new fragment for an action recorded elsewhere (a replay, a room member), kept as it came.
     */
    public ActionFragment createFragment(Any action, Rect rect) {
        return new ActionFragment(rect, number.incrementAndGet(), action);
    }

    /**
     * The fragment of a stroke, pushed at once: its data files are written by the canvas as the
     * stroke is merged into the layer.
     */
    public ActionFragment createLineFragment(int key, int userId, int frameId, DrawInfo drawInfo,
                                             DrawModel.DrawLine drawLine, Rect rect, boolean isNew) {
        ActionFragment fragment = createFragment(key, userId, frameId, drawLine, rect);
        push(key, fragment);
        return fragment;
    }

    /**
     * Records a done action: it can be undone now, and the actions undone before it are gone.
     */
    public synchronized void push(int key, ActionFragment fragment) {
        ArrayList<ActionFragment> redo = list(redoLists, key);
        for (ActionFragment dropped : redo) {
            deleteData(dropped);
        }
        redo.clear();
        ArrayList<ActionFragment> undo = list(undoLists, key);
        undo.add(fragment);
        list(logs, key).add(fragment);
        while (undo.size() > Math.max(CacheManager.keepCount, MAX_UNDO)
                || (undo.size() > CacheManager.keepCount && CacheManager.maxCacheSize > 0
                && CacheManager.cacheUsedBytes.get() > CacheManager.maxCacheSize)) {
            commit(key, undo.remove(0));
        }
        notifyChanged();
    }

    /**
     * Merges a fragment for good: it goes to the transfer list, the log drops it and everything
     * before it (undone actions and undo steps, which left nothing behind), its data files go.
     */
    private void commit(int key, ActionFragment fragment) {
        transferFragments.add(fragment);
        ArrayList<ActionFragment> log = list(logs, key);
        while (!log.isEmpty() && log.get(0).getNumber() <= fragment.getNumber()) {
            log.remove(0);
        }
        deleteData(fragment);
    }

    private void deleteData(final ActionFragment fragment) {
        if (fragment.hasDelete) {
            return;
        }
        fragment.hasDelete = true;
        final String dir = CacheManager.getCacheDir();
        ActionTaskRunner.post(this, new Runnable() {
            @Override
            public void run() {
                CacheManager.getActionSize(dir, fragment);
            }
        });
    }

    /**
     * Records an undo or redo step in the log (for the draft and the replay).
     */
    public synchronized ActionFragment logStep(int key, int userId, int frameId, boolean undo) {
        ActionFragment step = createFragment(key, userId, frameId,
                LayerAction.RedoUndoMsg.newBuilder().setUndo(undo).build(), null);
        list(logs, key).add(step);
        return step;
    }

    public synchronized boolean canUndo(int key) {
        return !list(undoLists, key).isEmpty();
    }

    public synchronized boolean canRedo(int key) {
        return !list(redoLists, key).isEmpty();
    }

    /**
     * Takes the last done action of the key for undoing it, or null.
     */
    public synchronized ActionFragment popUndo(int key) {
        ArrayList<ActionFragment> undo = list(undoLists, key);
        if (undo.isEmpty()) {
            return null;
        }
        ActionFragment fragment = undo.remove(undo.size() - 1);
        list(redoLists, key).add(fragment);
        notifyChanged();
        return fragment;
    }

    /**
     * Takes the last undone action of the key for redoing it, or null.
     */
    public synchronized ActionFragment popRedo(int key) {
        ArrayList<ActionFragment> redo = list(redoLists, key);
        if (redo.isEmpty()) {
            return null;
        }
        ActionFragment fragment = redo.remove(redo.size() - 1);
        list(undoLists, key).add(fragment);
        notifyChanged();
        return fragment;
    }

    /**
     * Actions the draft has from before (its undo window when it was saved): merged for good, they go
     * to the transfer list in their order.
     */
    public synchronized void addRestored(List<Any> actions) {
        for (Any action : actions) {
            transferFragments.add(new ActionFragment(null, number.incrementAndGet(), action));
        }
    }

    /**
     * The logs in number order: the mine key's, with includeOthers every key's.
     */
    public synchronized List<ActionFragment> getRedoUndoActionFragments(boolean includeOthers) {
        ArrayList<ActionFragment> result = new ArrayList<>();
        for (int i = 0; i < logs.size(); i++) {
            if (includeOthers || logs.keyAt(i) == mineKey) {
                result.addAll(logs.valueAt(i));
            }
        }
        Collections.sort(result, NUMBER_ORDER);
        return result;
    }

    /**
     * The logs of the other keys (room members), in number order.
     */
    public synchronized List<ActionFragment> getLastActionFragments() {
        ArrayList<ActionFragment> result = new ArrayList<>();
        for (int i = 0; i < logs.size(); i++) {
            if (logs.keyAt(i) != mineKey) {
                result.addAll(logs.valueAt(i));
            }
        }
        Collections.sort(result, NUMBER_ORDER);
        return result;
    }

    /**
     * The fragments merged for good since the last save.
     */
    public synchronized List<ActionFragment> getTransferActionFragments() {
        return new ArrayList<>(transferFragments);
    }

    /**
     * After a save: the transfer list is in the draft now.
     */
    public synchronized void flushActions() {
        transferFragments.clear();
    }

    /**
     * After a save: the photos that actions still in the undo window placed are copied from the cache
     * into the draft's photo folder, where the saved actions name them.
     */
    public synchronized void restoreActions(String cacheDir, String photoFolderPath, boolean move) {
        ArrayList<ActionFragment> all = new ArrayList<>(getRedoUndoActionFragments(true));
        all.addAll(transferFragments);
        for (ActionFragment fragment : all) {
            String name = fragment.getPhotoFileName();
            if (name == null) {
                continue;
            }
            File source = new File(cacheDir, name);
            File target = new File(photoFolderPath, name);
            if (source.exists() && !target.exists()) {
                FileHelper.createDir(photoFolderPath);
                if (move) {
                    source.renameTo(target);
                } else {
                    FileHelper.copyFile(source.getAbsolutePath(), target.getAbsolutePath());
                }
            }
        }
    }

    /**
     * The number of the newest action (a save remembers it to tell later changes).
     */
    public int getAllActionsMaxNumber() {
        return number.get();
    }

    /**
     * Forgets the whole history and deletes its data files.
     */
    public synchronized void clear() {
        for (int i = 0; i < undoLists.size(); i++) {
            for (ActionFragment fragment : undoLists.valueAt(i)) {
                deleteData(fragment);
            }
        }
        for (int i = 0; i < redoLists.size(); i++) {
            for (ActionFragment fragment : redoLists.valueAt(i)) {
                deleteData(fragment);
            }
        }
        undoLists.clear();
        redoLists.clear();
        logs.clear();
        transferFragments.clear();
        notifyChanged();
    }
}
