/*
 * Applet that forwards update commands from the page to an update server over UDP. SendUpdate
 * reads the server address and port once from applet parameters, filters the command by pattern,
 * and starts one Sender thread per distinct command, keyed in the threads map. Each Sender sends
 * "UPDATE " plus the command in one datagram under doPrivileged, waits up to five seconds for a
 * reply of at most 100 bytes and prints it. isRunning reaps finished senders from the map and
 * reports whether any remain; main polls it once a second.
 */
package com.syvavio;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JApplet;

public class AutoUpdate extends JApplet {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as the address built in the constructor and is replaced by the update_server_addr
	 * parameter when that resolves.
	 */
	private InetAddress UpdateServerAddr;
	private int UpdateServerPort = 60000;
	private HashMap<String, Sender> threads;
	/**
	 * Set at the end of the first getParameterFromWeb call, so page parameters are read once and
	 * later changes to them are ignored.
	 */
	private boolean parametersGet = false;

	public AutoUpdate() {
		try {
			threads = new HashMap<String, Sender>();
			// A four-byte array gives an IPv4 address directly, with no name lookup.
			UpdateServerAddr = InetAddress.getByAddress(new byte[] {(byte) 0xc0, (byte) 0xa8, 0x6d, 0x66});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing or empty parameter keeps the current value; a value that fails to resolve or parse
	 * prints the error and also keeps it, e.g. port "abc" leaves 60000.
	 */
	private void getParameterFromWeb() {
		if (parametersGet)
			return;
		String addr = this.getParameter("update_server_addr");
		String port = this.getParameter("update_server_port");
		if (addr != null && !addr.isEmpty()) {
			InetAddress newaddr;
			try {
				newaddr = InetAddress.getByName(addr);
			} catch (Exception e) {
				e.printStackTrace();
				newaddr = UpdateServerAddr;
			}
			UpdateServerAddr = newaddr;
		}
		if (port != null && !port.isEmpty()) {
			int newport;
			try {
				newport = Integer.parseInt(port);
			} catch (Exception e) {
				e.printStackTrace();
				newport = UpdateServerPort;
			}
			UpdateServerPort = newport;
		}
		parametersGet = true;
	}
	
	/**
	 * Sends two sample commands and sleeps in one-second steps until both senders have finished
	 * and been reaped.
	 */
	public static void main(String[] args) {
		AutoUpdate a = new AutoUpdate();
		a.SendUpdate("Z01CC-001BFE0418DB 12345 http://a.b.c.com/asdf/qwer");
		a.SendUpdate("N99CC-000000000000 12345 http://a.b.c.com/asdf/qwer");
		while (a.isRunning()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void SendUpdate(String cmd) {
		getParameterFromWeb();
		// the page's text goes out with the applet's rights: only "<remote id> <number> <link>" is sent
		if (!cmd.matches("[0-9A-Za-z]{5}-[0-9A-Fa-f]{12} \\d+ https?://\\S+"))
			return;
		// Deduplicates by exact text: a command whose thread is still in the map starts nothing,
		// but once isRunning removes the finished thread the same command can be sent again. A
		// null cmd throws NullPointerException at the pattern match above.
		if (!threads.containsKey(cmd)) {
			Sender thread = new Sender("UPDATE " + cmd);
			thread.start();
			threads.put(cmd, thread);
		}
	}

	/**
	 * Joins and removes each thread that is no longer alive, so afterwards the map holds only live
	 * senders; join returns at once because those threads have already ended.
	 */
	public boolean isRunning() {
		try {
			Iterator<Map.Entry<String, Sender>> it = threads.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Sender> pairs = it.next();
				if (!pairs.getValue().isAlive()) {
					pairs.getValue().join();
					it.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (threads.isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * Sender Thread (Create Socket -> Send UDP -> Recv UDP -> Join)
	 */
	private class Sender extends Thread {
		/**
		 * Full datagram text, "UPDATE " followed by the validated command.
		 */
		private final String command;

		public Sender(String cmd) {
			command = cmd;
		}

		@Override
		public void run() {
			// The socket work runs inside doPrivileged so it is checked against the applet's own
			// permissions rather than those of the calling page code.
			AccessController.doPrivileged(new PrivilegedAction<Object>() {
			    @Override
			    public Object run() {
			    	DatagramSocket udpSocket = null;
			    	try {
						udpSocket = new DatagramSocket();
						// Encoded with the platform default charset.
						byte[] sendBuffer = command.getBytes();
						DatagramPacket pkt = new DatagramPacket(sendBuffer,
								sendBuffer.length);
						pkt.setAddress(UpdateServerAddr);
						pkt.setPort(UpdateServerPort);
						pkt.setData(sendBuffer);
						udpSocket.send(pkt);
			
						// A reply longer than 100 bytes is cut to the buffer size on receive.
						byte[] receiveBuffer = new byte[100];
						DatagramPacket receivePacket = new DatagramPacket(
								receiveBuffer, receiveBuffer.length);
			
						// The timeout is set after sending and before receiving; a timeout ends
						// the thread quietly while other errors are printed.
						udpSocket.setSoTimeout(5000);
						try {
							udpSocket.receive(receivePacket);
							String response = new String(receiveBuffer, 0,
									receivePacket.getLength());
							System.out.println(response);
						} catch (SocketTimeoutException ste) {
							// no answer within the timeout
						}
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	} finally {
			    		// Closes the socket on every path, including timeout and send failure.
			    		if (udpSocket != null) udpSocket.close();
			    	}
					return null;
				}
			});
		}
	}
}
