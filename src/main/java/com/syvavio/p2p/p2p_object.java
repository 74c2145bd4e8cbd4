package com.syvavio.p2p;

import com.syvavio.common.Common;
import com.syvavio.p2p.windows.p2p_api;
import com.syvavio.p2p.windows.p2p_jna_api;

/**
 * The Class p2p_object.
 */
public class p2p_object {

    /**
     * The p2p.
     */
    private p2p_api p2p = null;
    public String remote_id = null;
    private String url_path = null;
    private String internal_addr1 = "";
    private String internal_addr2 = "";
    private String internal_addr3 = "";
    private int internal_port1 = 554;
    private int internal_port2 = 0;
    private int internal_port3 = 0;
    private String tunnel_server_uid = "";
    private String tunnel_server_addr = "";
    private int tunnel_server_port = 0;
    public queryResult queryresult = null;
    public extraRequert extrarequert = null;
    public int build_state = 0;
    private boolean isclose = false;

    /**
     * Instantiates a new p2p_object.
     *
     * @param r_id the remote id
     * @param u_path the url path
     * @param inc_addr1 the first internal address
     * @param inc_port1 the first internal port
     * @param inc_addr2 the second internal address
     * @param inc_port2 the second internal port
     * @param inc_addr3 the third internal address
     * @param inc_port3 the third internal port
     * @param uid the tunnel server uid
     * @param addr the tunnel server address
     * @param port the tunnel server port
     */
    public p2p_object(String r_id, String u_path, String inc_addr1, int inc_port1, String inc_addr2, int inc_port2, String inc_addr3, int inc_port3, String uid, String addr, int port) {
        this.remote_id = r_id;
        this.url_path = u_path;
        this.internal_addr1 = inc_addr1;
        this.internal_port1 = inc_port1;
        this.internal_addr2 = inc_addr2;
        this.internal_port2 = inc_port2;
        this.internal_addr3 = inc_addr3;
        this.internal_port3 = inc_port3;
        this.tunnel_server_uid = uid;
        this.tunnel_server_addr = addr;
        this.tunnel_server_port = port;
    }


    /**
     * Recreate the Http port
     */
    public int recreateHttpPort() {
        if (p2p == null)
            return -2;
        return p2p.recreatePort(internal_addr2, internal_port2);
    }

    /**
     * Recreate the RTP Port
     */
    public int recreateRtpPort() {
        return p2p.recreatePort(internal_addr1, internal_port1);
    }


    public enum extraRequert {
        ReDoHttpPort, ReDoTCPSocketPort
    }


    /**
     * Initialize the p2p_object. Load the p2p api based on the operating system.
     */
    public void initialize() {
        // Cleared so that closeP2P works again after a re-initialization.
        isclose = false;
        // Only Windows and macOS get an API; any other OS returns early and leaves p2p null.
        if (Common.OperatingSystem == Common.OSTypes.windows || Common.OperatingSystem == Common.OSTypes.mac) {
            p2p = new p2p_jna_api();
        } else {
            Common.DebugPrint("Error: No matching OS");
            return;
        }
        p2p.createConfig(remote_id, internal_addr1, internal_port1, internal_addr2, internal_port2, internal_addr3, internal_port3, tunnel_server_uid, tunnel_server_addr, tunnel_server_port, url_path, false);
        p2p.start();
    }

    /**
     * Gets the port.
     *
     * @return the port int[]
     */
    public int[] getPort() {
        if (p2p == null) {
            int[] temp = {-2, -2, -2};
            return temp;
        }
        return p2p.getPort();
    }

    /**
     * Gets the port.
     *
     * @return the port int[]
     */
    public int[] getPort_Safe() {
        return getPort();
    }

    /**
     * Gets the local ip.
     *
     * @return the local ip String
     */
    public String getLocalIP() {
        return p2p.getLocalIP();
    }

    /**
     * Gets the PType.
     *
     * @return the PType String
     */
    public String getPType() {
        return p2p.getPType();
    }

    public int getCState() {
        return p2p.getCState();
    }

    public int getTunnelState() {
        return p2p.GetTunnelLinkState();
    }

    /**
     * The native close runs only once per initialize(); repeated calls, and an entry without an
     * API, return at once.
     */
    public void closeP2P() {
        if (this.isclose || p2p == null)
            return;
        this.isclose = true;
        this.p2p.closeP2P();
    }

    public boolean isAlive() {
        return p2p != null && p2p.isAlive();
    }

    @Override
    public void finalize() {
        p2p = null;
    }

}
