/*
 * STAND-IN for an IP camera (a device that is not here), for trying the player by hand.
 * Not the camera's firmware: a plain replacement that answers what the player asks.
 *
 *   java stubs/camera/Camera.java <httpPort> <commandPort> <folder> [user password]
 *
 * HTTP on httpPort: the snapshot paths (one JPEG drawn now), /video.mjpg (multipart JPEGs with
 * audio/basic parts), /live.mjpg (the same without sound), /audiostream.cgi (DN-16028 ADPCM
 * frames, no status line), any other path a file under <folder>. With user and password each
 * request needs Basic authorization (401 else); /audiostream.cgi checks user= and pwd=.
 * Command port, one command a connection, answers end with CRLF: pt,x,y[,ch] rpt,dx,dy[,ch]
 * zoom,z[,ch] status recording,START,END,LIMIT audio,N + N mu-law bytes (appended to
 * <folder>/two_way_audio.ulaw). Every request and command is logged on stdout.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class Camera {
	static final String[] SNAPSHOTS = { "/snapshot.cgi", "/cgi-bin/snapshot.cgi", "/snapshot.jpg", "/cgi-bin/view/image",
			"/video.cgi", "/cgi-bin/admin/presnapview.lua" };
	static final int FPS = 5;
	static File folder;
	static String auth = null;
	static int pan = 0, tilt = 0, zoom = 0, frame = 0;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		folder = new File(args[2]);
		folder.mkdirs();
		if (args.length > 4)
			auth = "Basic " + Base64.getEncoder().encodeToString((args[3] + ":" + args[4]).getBytes());
		final ServerSocket http = new ServerSocket(Integer.parseInt(args[0]));
		final ServerSocket command = new ServerSocket(Integer.parseInt(args[1]));
		log("camera: HTTP on " + args[0] + ", commands on " + args[1] + ", files in " + folder.getAbsolutePath());
		new Thread(() -> serve(command, false)).start();
		serve(http, true);
	}

	static void serve(ServerSocket server, boolean isHttp) {
		while (true) {
			try {
				final Socket s = server.accept();
				new Thread(() -> {
					try (s) {
						if (isHttp)
							http(s.getInputStream(), s.getOutputStream());
						else
							command(s.getInputStream(), s.getOutputStream());
					} catch (Exception e) {
						log("connection ended: " + e);
					}
				}).start();
			} catch (IOException e) {
				log("accept: " + e);
			}
		}
	}

	static synchronized void log(String s) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
			if (b != '\r')
				sb.append((char) b);
		if (b == -1 && sb.length() == 0)
			return null;
		return sb.toString();
	}

	// ---- HTTP ----

	static void http(InputStream in, OutputStream out) throws Exception {
		String request = readLine(in);
		if (request == null)
			return;
		Map<String, String> headers = new HashMap<>();
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty())
			if (line.indexOf(':') > 0)
				headers.put(line.substring(0, line.indexOf(':')).toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
		String target = request.split(" ").length > 1 ? request.split(" ")[1] : "/";
		String path = target.split("\\?")[0];
		String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
		log("HTTP " + request);
		if (path.equals("/audiostream.cgi")) {
			Map<String, String> q = new HashMap<>();
			for (String kv : query.split("&"))
				if (kv.contains("="))
					q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
			if (auth != null && !auth.equals("Basic " + Base64.getEncoder()
					.encodeToString((q.getOrDefault("user", "") + ":" + q.getOrDefault("pwd", "")).getBytes()))) {
				answer(out, "401 Unauthorized", "text/plain", "wrong user or pwd\r\n".getBytes());
				return;
			}
			adpcmStream(out);
			return;
		}
		if (auth != null && !auth.equals(headers.get("authorization"))) {
			out.write(("HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"camera\"\r\n"
					+ "Content-Type: text/plain\r\nContent-Length: 14\r\n\r\nUnauthorized\r\n").getBytes());
			return;
		}
		for (String snapshot : SNAPSHOTS)
			if (path.equals(snapshot)) {
				answer(out, "200 OK", "image/jpeg", jpeg());
				return;
			}
		if (path.equals("/video.mjpg") || path.equals("/live.mjpg")) {
			mjpeg(out, path.equals("/video.mjpg"));
			return;
		}
		File f = new File(folder, URLDecoder.decode(path, "UTF-8"));
		if (!f.isFile() || !f.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			answer(out, "404 Not Found", "text/plain", ("no file " + path + "\r\n").getBytes());
			return;
		}
		answer(out, "200 OK", f.getName().endsWith(".txt") ? "text/plain" : "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	static void answer(OutputStream out, String status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes());
		out.write(body);
		out.flush();
		log("  -> " + status + ", " + body.length + " bytes");
	}

	/** One picture drawn now: frame number, time, position. */
	static byte[] jpeg() throws IOException {
		BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int n;
		synchronized (Camera.class) {
			n = frame++;
		}
		g.setColor(new Color(30, 60, 90));
		g.fillRect(0, 0, 640, 360);
		g.setColor(Color.ORANGE);
		g.fillOval(300 + pan % 300, 160 - tilt % 160, 40, 40);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		g.drawString("camera stand-in  frame " + n, 20, 50);
		g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 20, 100);
		g.drawString("pan " + pan + "  tilt " + tilt + "  zoom " + zoom, 20, 150);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", b);
		return b.toByteArray();
	}

	static void mjpeg(OutputStream out, boolean sound) throws Exception {
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n"
				+ "Connection: close\r\n\r\n").getBytes());
		log("  -> MJPEG stream" + (sound ? " with sound" : ""));
		double phase = 0;
		while (true) {
			byte[] picture = jpeg();
			out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + picture.length + "\r\n\r\n").getBytes());
			out.write(picture);
			out.write("\r\n".getBytes());
			if (sound) {
				byte[] ulaw = new byte[8000 / FPS];
				for (int i = 0; i < ulaw.length; i++, phase += 2 * Math.PI * 440 / 8000)
					ulaw[i] = ulaw((int) (8000 * Math.sin(phase)));
				out.write(("--frame\r\nContent-Type: audio/basic\r\nContent-Length: " + ulaw.length + "\r\n\r\n").getBytes());
				out.write(ulaw);
				out.write("\r\n".getBytes());
			}
			out.flush();
			Thread.sleep(1000 / FPS);
		}
	}

	/** G.711 mu-law of one 16-bit sample. */
	static byte ulaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1)
			exponent--;
		int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	static final int[] INDEX_ADJUST = { -1, -1, -1, -1, 2, 4, 6, 8 };
	static final int[] STEP = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
			73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598,
			658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660,
			4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500,
			20350, 22385, 24623, 27086, 29794, 32767 };

	/** DN-16028 sound: frames of a 32-byte header (size big-endian in 15..18) and IMA ADPCM of a tone. */
	static void adpcmStream(OutputStream out) throws Exception {
		log("  -> ADPCM frames, no status line");
		double phase = 0;
		while (true) {
			byte[] data = new byte[1000]; // 2000 samples, a quarter second
			int predicted = 0, index = 0;
			for (int i = 0; i < data.length * 2; i++, phase += 2 * Math.PI * 440 / 8000) {
				int delta = (int) (8000 * Math.sin(phase)) - predicted;
				int step = STEP[index];
				int code = Math.max(0, Math.min(7, (Math.abs(delta) - step / 8) * 4 / step));
				int diff = step * code / 4 + step / 8;
				predicted = Math.max(-32768, Math.min(32767, predicted + (delta < 0 ? -diff : diff)));
				index = Math.max(0, Math.min(88, index + INDEX_ADJUST[code]));
				int nibble = code | (delta < 0 ? 8 : 0);
				data[i / 2] |= (i % 2 == 0) ? nibble << 4 : nibble;
			}
			byte[] header = new byte[32];
			header[15] = (byte) (data.length >> 24);
			header[16] = (byte) (data.length >> 16);
			header[17] = (byte) (data.length >> 8);
			header[18] = (byte) data.length;
			out.write(header);
			out.write(data);
			out.flush();
			Thread.sleep(250);
		}
	}

	// ---- command port ----

	static void command(InputStream in, OutputStream out) throws Exception {
		String line = readLine(in);
		if (line == null)
			return;
		log("command " + line);
		String[] p = line.split(",", -1);
		String answer;
		switch (p[0]) {
		case "pt":
		case "rpt":
		case "zoom":
			synchronized (Camera.class) {
				if (p[0].equals("zoom"))
					zoom += Integer.parseInt(p[1]);
				else if (p[0].equals("pt")) {
					pan = Integer.parseInt(p[1]);
					tilt = Integer.parseInt(p[2]);
				} else {
					pan += Integer.parseInt(p[1]);
					tilt += Integer.parseInt(p[2]);
				}
			}
			answer = position();
			break;
		case "status":
			answer = position();
			break;
		case "recording":
			answer = recordings(p[1], p[2], Integer.parseInt(p[3]));
			break;
		case "audio":
			int total = 0;
			try (FileOutputStream f = new FileOutputStream(new File(folder, "two_way_audio.ulaw"), true)) {
				while (line != null && line.startsWith("audio,")) {
					byte[] b = in.readNBytes(Integer.parseInt(line.substring(6).trim()));
					f.write(b);
					total += b.length;
					line = readLine(in);
				}
			}
			log("  two-way audio: " + total + " mu-law bytes appended to two_way_audio.ulaw");
			return;
		default:
			answer = "error,unknown command";
		}
		out.write((answer + "\r\n").getBytes());
		out.flush();
		log("  -> " + answer);
	}

	static synchronized String position() {
		return "pan=" + pan + ",tilt=" + tilt + ",zoom=" + zoom;
	}

	/** The files whose modification time falls in start..end (yyyyMMddHHmmss), at most limit. */
	static String recordings(String start, String end, int limit) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		StringBuilder sb = new StringBuilder("[");
		File[] files = folder.listFiles();
		int n = 0;
		for (int i = 0; files != null && i < files.length && n < limit; i++) {
			String time = f.format(new Date(files[i].lastModified()));
			if (files[i].isFile() && time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
				sb.append(n++ == 0 ? "" : ",").append("{\"time\":\"").append(time).append("\",\"path\":\"/")
						.append(files[i].getName()).append("\",\"size\":").append(files[i].length()).append("}");
			}
		}
		return sb.append("]").toString();
	}
}
