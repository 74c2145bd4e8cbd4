/*
 * A plain result holder returned by P2P_Interface.createP2P: a success flag, three ports (-1 while
 * unknown), a type string and a local address.
 */
package com.syvavio.p2p;

public class p2p_holder {
	public boolean status = false;
	public int port1 = -1;
	public int port2 = -1;
	public int port3 = -1;
	public String p_type = "";
	public String local_uri = "";

	public p2p_holder(boolean i_status, int i_port1, int i_port2, int i_port3, String i_p_type, String local_uri) {
		this.status = i_status;
		this.port1 = i_port1;
		this.port2 = i_port2;
		this.port3 = i_port3;
		this.p_type = i_p_type;
		this.local_uri = local_uri;
	}
}
