/*
 * STAND-IN for the update server (a server that commands the cameras, not here). Not that
 * server: a plain replacement that answers AutoUpdate's datagrams on this machine.
 *
 *   java stubs/update-server/UpdateServer.java <port>
 *
 * "UPDATE <uid> <port> <url>" is answered with a line that accepts the update for that uid and
 * url; anything else with an error line. Both are logged on stdout.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), InetAddress.getLoopbackAddress());
		System.out.println("update server stand-in on 127.0.0.1:" + args[0]);
		byte[] buffer = new byte[1500];
		while (true) {
			DatagramPacket in = new DatagramPacket(buffer, buffer.length);
			socket.receive(in);
			String request = new String(in.getData(), 0, in.getLength());
			String[] p = request.trim().split(" +");
			String answer;
			if (p.length == 4 && p[0].equals("UPDATE") && p[2].matches("\\d+") && p[3].contains("://"))
				answer = "OK " + p[1] + " " + p[3];
			else
				answer = "ERROR malformed: " + request;
			System.out.println(in.getSocketAddress() + " " + request + " -> " + answer);
			byte[] out = answer.getBytes();
			socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
		}
	}
}
