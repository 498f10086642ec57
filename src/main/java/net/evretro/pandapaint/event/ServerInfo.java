/*
 * Event carrying a server's name, path, host, token and port.
 */
package net.evretro.pandapaint.event;

public class ServerInfo {

    public String name;

    public String path;

    public String host;

    public String token;

    public int port;

    /**
     * Port is the last parameter, after the four strings, and every value is stored without
     * validation.
     */
    public ServerInfo(String name, String path, String host, String token, int port) {
        this.name = name;
        this.path = path;
        this.host = host;
        this.token = token;
        this.port = port;
    }
}
