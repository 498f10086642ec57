/*
 * Holds the host, port and user of a push connection, plus a debug flag that starts from
 * AbstractConnection.debugEnabled. When no host was set, getHost resolves one from the
 * process-wide custom host or the push environment and caches it in the instance.
 */
package com.xiaomi.push;

import java.util.Map;

public class ConnectionConfig
  implements Cloneable
{
  public static final String defaultHost = ServerConfig.serverHost;

  public static String customHost = null;
  private String user;
  private boolean debug = AbstractConnection.debugEnabled;

  private int port;

  private String host;

  public ConnectionConfig(Map<String, Integer> paramMap, int paramInt, String paramString, ConnectionOptions paramConnectionOptions)
  {
    init(paramMap, paramInt, paramString, paramConnectionOptions);
  }

  /**
   * customHost wins over everything. Otherwise sandbox gives the sandbox name; when
   * PushEnvironment.isRegional() is true, ServerConfig.serverHost is used; anything else gives the
   * fixed default name.
   */
  public static final String resolveHost() {
    String str = customHost;
    if (str != null)
      return str;

    if (PushEnvironment.isSandbox())
      return "sandbox.xmpush.xiaomi.com";

    return PushEnvironment.isRegional() ? defaultHost : "app.chat.xiaomi.net";
  }

  /**
   * The config of the push server on its default port.
   */
  public static ConnectionConfig getDefault() {
    return new ConnectionConfig(null, 5222, resolveHost(), null);
  }

  /**
   * Takes over the host, port and user of another config.
   */
  public void update(ConnectionConfig other) {
    this.host = other.host;
    this.port = other.port;
    this.user = other.user;
  }

  public static final void setCustomHost(String paramString) {
    customHost = paramString;
  }

  public String getUser() {
    return this.user;
  }

  /**
   * Only the port is kept; the map, host string and options are not stored, so host stays null
   * until getHost or setHost.
   */
  private void init(Map<String, Integer> paramMap, int paramInt, String paramString, ConnectionOptions paramConnectionOptions) {
    this.port = paramInt;
  }

  public int getPort() {
    return this.port;
  }

  public void setDebug(boolean paramBoolean) {
    this.debug = paramBoolean;
  }

  public boolean isDebug() {
    return this.debug;
  }

  public byte[] getPayload() {
    throw null;
  }

  public void setUser(String paramString) {
    this.user = paramString;
  }

  public String getHost() {
    // Cached after the first call, so a later setCustomHost does not change this instance.
    if (this.host == null) {
      this.host = resolveHost();
    }

    return this.host;
  }

  public void setHost(String paramString) {
    this.host = paramString;
  }
}
