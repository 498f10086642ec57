/*
 * Splits an address at its last colon into a host and a port, using a default port when the part
 * after the colon is missing, not a number or not positive.
 */
package com.xiaomi.push;

import java.net.InetSocketAddress;

public final class HostPort {
  private String host;
  private int port;

  public HostPort(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * For example, "h:8080" gives h and 8080, "h:0" or "h:x" gives h with defaultPort, and "h" stays
   * unchanged.
   */
  public static HostPort parse(String address, int defaultPort)
  {
    HostPort candidate = new HostPort(address, defaultPort);
    int index = address.lastIndexOf(":");
    if (index != -1) {
      candidate.host = address.substring(0, index);
      try {
        int parsedPort = Integer.parseInt(address.substring(index + 1));
        if (parsedPort > 0)
          candidate.port = parsedPort;
      }
      catch (NumberFormatException e) {
      }
    }
    return candidate;
  }

  public static InetSocketAddress toInetSocketAddress(String address, int defaultPort) {
    HostPort hostPort = parse(address, defaultPort);
    return new InetSocketAddress(hostPort.getHost(), hostPort.getPort());
  }

  public int getPort()
  {
    return this.port;
  }

  public String getHost() {
    return this.host;
  }

  public String toString()
  {
    // A port of zero or below is left out.
    return this.port > 0 ? this.host + ":" + this.port : this.host;
  }
}
