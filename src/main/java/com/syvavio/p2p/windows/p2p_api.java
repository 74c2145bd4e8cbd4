/*
 * Contract for a P2P backend. As p2p_object uses it, createConfig receives the remote id, internal
 * endpoints, tunnel server and url path before start is called. closeP2P shuts the backend down.
 */
package com.syvavio.p2p.windows;

public interface p2p_api {
    void start();

    void closeP2P();

    void createConfig(String remoteId, String internalAddr1, int internalPort1, String internalAddr2, int internalPort2, String internalAddr3, int internalPort3, String tunnelServerUid, String tunnelServerAddr, int tunnelServerPort, String urlPath, boolean debugMode);

    int[] getPort();

    int[] getPortsafe();

    String getOutput();

    String getPType();

    String getLocalIP();

    void setRefreshToken(String token);

    boolean isAlive();

    int getCState();

    int GetTunnelLinkState();

    /**
     * Implement the recreate port from p2p
     */
    int recreatePort(String ip, int port);
}
