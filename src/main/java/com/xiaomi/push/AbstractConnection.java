/*
 * Base for a push server connection: it tracks a three-value connection state, tells registered
 * connection listeners about each change of state, and keeps packet and send listeners keyed by
 * the listener object. Subclasses supply sending, login, incoming processing and error handling.
 * setChallenge moves a connecting connection to connected, and setStatus is the only code that
 * writes connectionState and notifies listeners. While the network is available, a short
 * timestamped history of recent statuses is kept under its own lock and is emptied on connect.
 */
package com.xiaomi.push;

import android.util.Pair;

import app.log.api.Logger;
import com.xiaomi.push.service.ConnectionManager;
import com.xiaomi.push.service.ReasonFormatter;
import com.xiaomi.push.service.XMPushService;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractConnection
{
  /**
   * Set from the system property smack.debugEnabled in the static block, staying false if reading
   * it throws; ConnectionConfig copies it as its default debug flag.
   */
  public static boolean debugEnabled = false;

  /**
   * Shared by all instances, so each connection gets a distinct connectionId counting up from 0.
   */
  private static final AtomicInteger idCounter = new AtomicInteger(0);
  protected int errorCount = 0;
  protected long lastSentTime = -1L;
  protected volatile long lastReceivedTime = 0L;

  /**
   * Holds at most six (status, millis) pairs; every access synchronizes on the list itself.
   */
  private LinkedList<Pair<Integer, Long>> statusHistory = new LinkedList();
  /**
   * A copy-on-write list lets setStatus iterate while other threads add or remove listeners,
   * without a ConcurrentModificationException.
   */
  private final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList();

  protected final Map<PacketListener, ListenerHolder> packetListeners = new ConcurrentHashMap();
  protected final Map<PacketListener, ListenerHolder> sendListeners = new ConcurrentHashMap();
  protected ConnectionDebugger debugger = null;
  protected String challenge = "";
  protected ConnectionConfig config;
  // 0 = connecting, 1 = connected, 2 = disconnected
  private int connectionState = 2;
  protected XMPushService pushService;
  protected final int connectionId = idCounter.getAndIncrement();
  /**
   * Written by updateLastActiveTime and compared by isActiveSince, both synchronized on this.
   */
  private long lastActiveTime = 0L;

  /**
   * Runs when the class loads; calling SmackConfig.getVersion forces SmackConfig's static
   * initializer to run, which reads its XML settings.
   */
  static
  {
    debugEnabled = false;
    try {
      debugEnabled = Boolean.getBoolean("smack.debugEnabled");
    }
    catch (Exception localException) {
    }
    SmackConfig.getVersion();
  }

  /**
   * config must be non-null here because initDebugger reads config.isDebug().
   */
  protected AbstractConnection(XMPushService paramXMPushService, ConnectionConfig paramConnectionConfig) {
    this.config = paramConnectionConfig;
    this.pushService = paramXMPushService;

    initDebugger();
  }

  /**
   * Status 1 (connected) empties the history instead of being stored. Any other status is appended
   * with the current time, and once the size exceeds six the oldest entry is removed: a seventh
   * add gives size 7, and remove(0) brings it back to 6.
   */
  private void recordStatus(int paramInt) {
    synchronized (this.statusHistory)
    {
      if (paramInt == 1)
        this.statusHistory.clear();
      else {
        this.statusHistory.add(new Pair(Integer.valueOf(paramInt), Long.valueOf(System.currentTimeMillis())));
        if (this.statusHistory.size() > 6)
          this.statusHistory.remove(0);
      }
    }
  }

  private String statusToString(int paramInt) {
    if (paramInt == 1) {
      return "connected";
    }
    if (paramInt == 0) {
      return "connecting";
    }
    if (paramInt == 2) {
      return "disconnected";
    }

    return "unknown";
  }

  /**
   * Null is ignored, and a listener already present is not added again, so it is notified once per
   * transition.
   */
  public void addConnectionListener(ConnectionListener paramConnectionListener)
  {
    if (paramConnectionListener == null) {
      return;
    }
    if (!this.connectionListeners.contains(paramConnectionListener))
      this.connectionListeners.add(paramConnectionListener);
  }

  /**
   * The listener is the key, so registering it again replaces its earlier filter; a null filter
   * lets every packet through in dispatchPacket.
   */
  public void addPacketListener(PacketListener paramPacketListener, PacketFilter paramPacketFilter)
  {
    if (paramPacketListener == null) {
      throw new NullPointerException("Packet listener is null.");
    }
    ListenerHolder localListenerHolder = new ListenerHolder(paramPacketListener, paramPacketFilter);
    this.packetListeners.put(paramPacketListener, localListenerHolder);
  }

  public int getErrorCount() {
    return this.errorCount;
  }

  public long getLastReceivedTime() {
    return this.lastReceivedTime;
  }

  public abstract void sendMessage(BasePacket paramBasePacket) throws PushException;

  public abstract void sendPackets(BasePacket[] paramArrayOfBasePacket) throws PushException;

  public abstract void sendPacket(Packet paramPacket) throws PushException;

  public abstract void processIncoming(ConnectionManager.RequestEvent paramRequestEvent) throws PushException;

  public abstract void login(String userId, String token) throws PushException;

  public abstract void handleError(int paramInt, Exception paramException);

  public boolean isSecure() {
    return false;
  }

  public synchronized void updateLastActiveTime() {
    this.lastActiveTime = System.currentTimeMillis();
  }

  /**
   * Before any updateLastActiveTime call lastActiveTime is 0, so any positive argument gives
   * false.
   */
  public synchronized boolean isActiveSince(long paramLong) {
    return this.lastActiveTime >= paramLong;
  }

  public ConnectionConfig getConfig() {
    return this.config;
  }

  public String getServerHost() {
    return this.config.getHost();
  }

  public String getUserId() {
    return this.config.getUser();
  }

  public abstract void enableCompression(boolean paramBoolean) throws PushException;

  public int getConnectionState()
  {
    return this.connectionState;
  }

  /**
   * Acts only when debug is on and no debugger exists yet. A class named by smack.debuggerClass is
   * loaded by reflection and needs a public constructor taking AbstractConnection. If the property
   * is absent or the class is not found, DefaultDebugger is used instead. If the class loads but
   * cannot be constructed, an IllegalArgumentException leaves the constructor.
   */
  protected void initDebugger()
  {
    if (this.config.isDebug())
      if (this.debugger == null)
      {
        Class localClass = null;
        String str = null;
        try {
          str = System.getProperty("smack.debuggerClass");
        }
        catch (Throwable localThrowable1) {
        }
        if (str != null)
          try
          {
            localClass = Class.forName(str);
          }
          catch (Exception localException1) {
            localException1.printStackTrace();
          }
        if (localClass == null)
          this.debugger = new DefaultDebugger(this);
        else
          try
          {
            this.debugger = ((ConnectionDebugger)localClass.getConstructor(new Class[] { AbstractConnection.class }).newInstance(new Object[] { this }));
          }
          catch (Exception localException2)
          {
            throw new IllegalArgumentException("Can't initialize the configured debugger!", localException2);
          }
      }
  }

  public boolean isConnected()
  {
    return this.connectionState == 1;
  }

  public boolean isConnecting() {
    return this.connectionState == 0;
  }

  public void removeConnectionListener(ConnectionListener paramConnectionListener)
  {
    this.connectionListeners.remove(paramConnectionListener);
  }

  public void addSendListener(PacketListener paramPacketListener, PacketFilter paramPacketFilter)
  {
    if (paramPacketListener == null) {
      throw new NullPointerException("Packet listener is null.");
    }
    ListenerHolder localListenerHolder = new ListenerHolder(paramPacketListener, paramPacketFilter);
    this.sendListeners.put(paramPacketListener, localListenerHolder);
  }

  /**
   * Only while connecting (state 0) is the challenge stored and the connection moved to connected;
   * in any other state it is dropped. Only the first eight characters of its MD5 string are
   * logged.
   */
  public synchronized void setChallenge(String paramString) {
    if (this.connectionState == 0) {
      Logger.logInfo("setChallenge hash = " + Md5Utils.md5(paramString).substring(0, 8));
      this.challenge = paramString;
      setStatus(1, 0, null);
    } else {
      Logger.logInfo("ignore setChallenge because connection was disconnected");
    }
  }

  /**
   * Callers pass 0 = connecting, 1 = connected or 2 = disconnected; any other value only gets
   * logged and recorded. reason is a code, used in the log and passed to onDisconnected.
   */
  public void setStatus(int newStatus, int reason, Exception exception) {
    int i = this.connectionState;
    // Logs only on a real change, so setting the same status again is quiet.
    if (newStatus != i) {
      Logger.logInfo(String.format("update the connection status. %1$s -> %2$s : %3$s ", new Object[] { statusToString(i), statusToString(newStatus), ReasonFormatter.describe(reason) }));
    }

    // History is recorded only when the network is available, so offline transitions don't fill
    // the six slots.
    if (NetworkUtils.isNetworkAvailable(this.pushService)) {
      recordStatus(newStatus);
    }
    // A warning is logged if the previous state was not connecting, but the change happens anyway.
    // State is set before the callbacks, so onConnected already sees isConnected() as true.
    if (newStatus == 1) {
      this.pushService.updateStatusNotification(10);

      if (this.connectionState != 0) {
        Logger.logInfo("try set connected while not connecting.");
      }

      this.connectionState = newStatus;

      for (ConnectionListener localConnectionListener : this.connectionListeners) {
        localConnectionListener.onConnected(this);
      }
    }
    else if (newStatus == 0) {
      // As with connected, a wrong previous state is only logged, and the state changes before
      // onConnecting runs.
      if (this.connectionState != 2) {
        Logger.logInfo("try set connecting while not disconnected.");
      }

      this.connectionState = newStatus;

      for (ConnectionListener localConnectionListener : this.connectionListeners) {
        localConnectionListener.onConnecting(this);
      }
    }
    else if (newStatus == 2) {
      // The callback depends on the state being left. From connecting, listeners get
      // onConnectionFailed, with a CancellationException when no exception was given. From
      // connected they get onDisconnected with the reason. Already disconnected notifies nobody.
      this.pushService.updateStatusNotification(10);

      if (this.connectionState == 0) {
        for (ConnectionListener localConnectionListener : this.connectionListeners) {
          localConnectionListener.onConnectionFailed(this, exception == null ? new CancellationException("disconnect while connecting") : exception);
        }
      } else if (this.connectionState == 1) {
        for (ConnectionListener localConnectionListener : this.connectionListeners) {
          localConnectionListener.onDisconnected(this, reason, exception);
        }
      }

      // Set after the callbacks, so listeners still see the old state while they run.
      this.connectionState = newStatus;
    }
  }

  public void clearStatusHistory()
  {
    synchronized (this.statusHistory) {
      this.statusHistory.clear();
    }
  }

  /**
   * Pairs a listener with its optional filter as the value in packetListeners and sendListeners.
   */
  public static class ListenerHolder
  {
    private PacketFilter filter;
    private PacketListener listener;

    public ListenerHolder(PacketListener paramPacketListener, PacketFilter paramPacketFilter)
    {
      this.listener = paramPacketListener;
      this.filter = paramPacketFilter;
    }

    /**
     * Calls onMessage without consulting the filter; only dispatchPacket applies it.
     */
    public void dispatchMessage(BasePacket paramBasePacket) {
      this.listener.onMessage(paramBasePacket);
    }

    public void dispatchPacket(Packet paramPacket) {
      // A null filter accepts every packet.
      if ((this.filter == null) || (this.filter.accept(paramPacket)))
        this.listener.onPacket(paramPacket);
    }
  }
}
