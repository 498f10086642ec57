/*
 * Tracks file downloads for chat messages by message id and starts new ones. An id present in the
 * progress map means a download is under way. The entry is added at start, updated with
 * percentages during the transfer, and removed by the result runnables on the handler thread. Each
 * start and each removal also notifies GroupSysMessageListener.
 */
package net.evretro.pandapaint.imhelper;

import android.os.Handler;

import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;

import java.util.HashMap;

import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;

public class FileDownloadManager {

    private  static FileDownloadManager instance;

    public static  FileDownloadManager getInstance(){
        if(instance == null){
            synchronized (FileDownloadManager.class){
                if(instance == null){
                    instance= new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a message id to its last stored percentage; the presence of an entry, not its value,
     * marks a download as active.
     */
    private HashMap<String,Integer> progressMap = new HashMap<>();

    private void markStarted(String id){
        if(!progressMap.containsKey(id)){
            progressMap.put(id,0);
        }
        GroupSysMessageListener.getInstance().notifyNewMessage(null);
    }

    final void removeProgress(String id){
        progressMap.remove(id);
        GroupSysMessageListener.getInstance().notifyNewMessage(null);
    }
    final void removeCompleted(String id){
        progressMap.remove(id);
        GroupSysMessageListener.getInstance().notifyNewMessage(null);
    }
    final void setProgress(String id,int pro){
        progressMap.put(id,pro);
    }

    public void downloadFile(final TIMMessage msg,final String path){
        final String id = msg.getMsgId();
        // A message that is already being fetched is not fetched a second time.
        if(isDownloading(id)){
            return;
        }
        TIMFileElem fileElem = ChatMessageItem.getFileElem(msg);
        if(fileElem==null){
            return;
        }
        markStarted(id);
        // A Handler built with no arguments binds to the calling thread's Looper, so the result
        // runnables run on the thread that called downloadFile, and that thread must have a
        // Looper.
        final Handler handler = new Handler();
        fileElem.getUrl(new DownloadUrlCallback(this,handler,msg,path));
    }
    public int getProgress(String id){
        if(progressMap.containsKey(id)){
            return progressMap.get(id);
        }
        // Unknown or finished ids read as 0.
        return 0;
    }
    public boolean isDownloading(String id){
        return progressMap.containsKey(id);
    }
}
