package standin;

import android.content.Context;

import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Wi-Fi camera device, not the device. It speaks the device's protocol on
 * 127.0.0.1 so that the app's own code (pc.LiteCamera, base.MultipartJpegInputStream) runs
 * against it, on three free ports that stand for the device's 5000, 8080 and 80:
 * <ul>
 * <li>control (5000), on one thread: FFFFFF to the first client, AAAAAA to a second one and BBBBBB
 * to the first, in the order in which they connect; a client that closed its connection before the
 * next one connected no longer holds the device. An ACK line for every command, then VER, the
 * serial it is given, poweroff_timer, MAGCAL, CAM_READY for a light mode (MD:xx,PV:1), moisture
 * readings for MS:2 and MS:1, AP_COUNT and APINFO_RSP; CONNECT_REQ / DISCONNECT_REQ from the
 * holder hand the device to the waiting client or send that client away. Key packets go out when a
 * test or the start asks (press, key).</li>
 * <li>stream (8080): /?action=stream as multipart MJPEG and /?action=snapshot, from the frame*.jpg
 * files of the folder it is given.</li>
 * <li>files (80): any file of that folder by name (white_cal.jpg, aplist.txt).</li>
 * </ul>
 */
public class CameraDevice {
	private static final Pattern COMMAND = Pattern.compile("(\\d{8}),(?=VERSION_REQ|GET_VAR:|SET_VAR:|MD:|ACK|APSCAN_REQ|APINFO_REQ|SET_APINFO:|CONNECT_REQ|DISCONNECT_REQ)");

	private final String mSerial;
	private final File mFolder;
	private final byte[][] mFrames;
	private final List<String> mReceived = Collections.synchronizedList(new ArrayList<String>());
	private ServerSocket mControl, mStream, mFiles;
	private Selector mSelector;
	private Client mHolder, mWaiting;
	private volatile boolean mRunning;
	private volatile boolean mAck = true;
	private volatile int mFrameIndex = 0;
	private int mKeySeq = 1000;
	private int mCB, mAC, mMU, mMD;
	private int mIdleMoisture = 150000, mSkinMoisture = 130000;
	private int mPowerOffTimer = 60;
	private String mApSsid = "HomeNet";

	/**
	 * serial: the 15-character serial it reports (null answers RSP_ERR:SERIAL). folder: frame*.jpg
	 * for the camera, and the files served on the file port.
	 */
	public CameraDevice(String serial, File folder) throws IOException {
		mSerial = serial;
		mFolder = folder;
		File[] frames = folder.listFiles((dir, name) -> name.startsWith("frame") && name.endsWith(".jpg"));
		Arrays.sort(frames);
		mFrames = new byte[frames.length][];
		for (int i = 0; i < frames.length; i++) mFrames[i] = readFile(frames[i]);
	}

	/** Listens on the given ports; 0 takes a free one. */
	public CameraDevice start(int control, int stream, int files) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		ServerSocketChannel channel = ServerSocketChannel.open();
		channel.bind(new InetSocketAddress(lo, control), 5);
		channel.configureBlocking(false);
		mSelector = Selector.open();
		channel.register(mSelector, SelectionKey.OP_ACCEPT);
		mControl = channel.socket();
		mStream = new ServerSocket(stream, 5, lo);
		mFiles = new ServerSocket(files, 5, lo);
		mRunning = true;
		Thread thread = new Thread(this::controlLoop, "device-control");
		thread.setDaemon(true);
		thread.start();
		loop(mStream, this::onStream);
		loop(mFiles, this::onFiles);
		return this;
	}

	public CameraDevice start() throws IOException {
		return start(0, 0, 0);
	}

	/** Writes 127.0.0.1 and these ports into the app's device setting. */
	public void pointAppAt(Context context) {
		LitePreference.setString(context, LitePreference.PrefKey.DEVICE_HOST, "127.0.0.1");
		LitePreference.setInt(context, LitePreference.PrefKey.DEVICE_PORT_PREFIX + 5000, mControl.getLocalPort());
		LitePreference.setInt(context, LitePreference.PrefKey.DEVICE_PORT_PREFIX + 8080, mStream.getLocalPort());
		LitePreference.setInt(context, LitePreference.PrefKey.DEVICE_PORT_PREFIX + 80, mFiles.getLocalPort());
	}

	public int[] ports() {
		return new int[] { mControl.getLocalPort(), mStream.getLocalPort(), mFiles.getLocalPort() };
	}

	public void stop() {
		mRunning = false;
		closeQuietly(mSelector);
		closeQuietly(mControl);
		closeQuietly(mStream);
		closeQuietly(mFiles);
		synchronized (this) {
			if (mHolder != null) mHolder.close();
			if (mWaiting != null) mWaiting.close();
			mHolder = mWaiting = null;
		}
	}

	/** Presses and releases a button: "CB" camera, "AC" mode, "MU" up, "MD" down. */
	public void press(String button) {
		key(button, 1);
		key(button, 0);
	}

	/** Sends one key packet with the button at value; the other buttons keep theirs, MS is 0. */
	public synchronized void key(String button, int value) {
		if ("CB".equals(button)) mCB = value;
		if ("AC".equals(button)) mAC = value;
		if ("MU".equals(button)) mMU = value;
		if ("MD".equals(button)) mMD = value;
		sendKeyPacket(0);
	}

	/** The readings it sends for MS:2 (in the air) and MS:1 (on the skin). */
	public void setMoisture(int idle, int skin) {
		mIdleMoisture = idle;
		mSkinMoisture = skin;
	}

	/** With false, commands get no ACK line, so the app's queue waits. */
	public void setAck(boolean ack) {
		mAck = ack;
	}

	/** Sends one line to the client that holds the device (for example CCCCCC). */
	public synchronized void send(String line) {
		if (mHolder != null) mHolder.send(line);
	}

	/** Every command received, in order, as sent ("00000003,VERSION_REQ"), and "GET path" for HTTP. */
	public List<String> received() {
		synchronized (mReceived) {
			return new ArrayList<String>(mReceived);
		}
	}

	/** Waits up to ms for a received command that contains text. */
	public boolean waitFor(String text, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			for (String s : received()) if (s.contains(text)) return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	private synchronized void sendKeyPacket(int ms) {
		mKeySeq++;
		send(String.format("%08d,CB:%d,AC:%d,MU:%d,MD:%d,MS:%d", mKeySeq, mCB, mAC, mMU, mMD, ms));
	}

	// ---- control port ----

	/**
	 * In each round the reads come first, and with them the ends of connections that the app
	 * closed; then at most one new connection, which is registered before the next is answered. A
	 * connection closed before the next one came thus never holds the device when that one is.
	 */
	private void controlLoop() {
		ByteBuffer buf = ByteBuffer.allocate(4096);
		try {
			while (mRunning) {
				mSelector.select();
				boolean accept = false;
				for (SelectionKey key : mSelector.selectedKeys()) {
					if (!key.isValid()) continue;
					if (key.isAcceptable()) accept = true;
					else if (key.isReadable()) onReadable((Client) key.attachment(), buf);
				}
				mSelector.selectedKeys().clear();
				SocketChannel channel = accept ? mControl.getChannel().accept() : null;
				if (channel != null) onConnect(channel);
			}
		} catch (IOException | ClosedSelectorException | CancelledKeyException e) {
			// closed by stop()
		}
	}

	private void onConnect(SocketChannel channel) throws IOException {
		channel.configureBlocking(false);
		Client client = new Client(channel);
		channel.register(mSelector, SelectionKey.OP_READ, client);
		synchronized (this) {
			if (mHolder != null) {
				mWaiting = client;
				client.send("AAAAAA");
				mHolder.send("BBBBBB");
			} else {
				mHolder = client;
				client.send("FFFFFF");
			}
		}
	}

	/** Reads what the client sent; at its end the waiting client, if any, gets the device. */
	private void onReadable(Client client, ByteBuffer buf) {
		int n;
		try {
			while ((n = client.channel.read(buf)) > 0) {
				String chunk = new String(buf.array(), 0, n, StandardCharsets.UTF_8);
				buf.clear();
				Matcher m = COMMAND.matcher(chunk);
				List<Integer> starts = new ArrayList<Integer>();
				while (m.find()) starts.add(m.start());
				for (int i = 0; i < starts.size(); i++) {
					int end = i + 1 < starts.size() ? starts.get(i + 1) : chunk.length();
					onCommand(client, chunk.substring(starts.get(i), end));
				}
			}
		} catch (IOException e) {
			n = -1;
		}
		if (n == 0) return;
		client.close();
		synchronized (this) {
			if (client == mHolder) {
				mHolder = mWaiting;
				mWaiting = null;
				if (mHolder != null) mHolder.send("FFFFFF");
			} else if (client == mWaiting) {
				mWaiting = null;
			}
		}
	}

	private void onCommand(Client client, String message) {
		mReceived.add(message);
		String seq = message.substring(0, 8);
		String body = message.substring(9);
		if (body.equals("ACK")) return;
		if (mAck) client.send(seq + ",ACK");

		if (body.equals("VERSION_REQ")) {
			client.send(seq + ",VER:1.0.0");
		} else if (body.equals("GET_VAR:SERIAL")) {
			client.send(mSerial != null ? seq + ",RSP_VAR:SERIAL," + mSerial : seq + ",RSP_ERR:SERIAL");
		} else if (body.startsWith("SET_VAR:poweroff_timer,")) {
			mPowerOffTimer = Integer.parseInt(body.substring(23).trim());
			client.send(seq + ",RSP_VAR:poweroff_timer," + mPowerOffTimer);
		} else if (body.equals("GET_VAR:poweroff_timer")) {
			client.send(seq + ",RSP_VAR:poweroff_timer," + mPowerOffTimer);
		} else if (body.startsWith("GET_VAR:HAIR20") && body.endsWith("_MAGCAL")) {
			String lens = body.substring(8, 15);
			client.send(seq + ",RSP_VAR:" + lens + "_MAGCAL," + ("HAIR202".equals(lens) ? "0.00238" : "0.0018"));
		} else if (body.startsWith("MD:")) {
			if (body.contains("PV:1")) {
				client.send(seq + ",CAM_READY");
			} else if (body.endsWith("MS:2")) {
				sendKeyPacket(mIdleMoisture);
			} else if (body.endsWith("MS:1")) {
				sendKeyPacket(mSkinMoisture);
			}
		} else if (body.equals("APSCAN_REQ")) {
			String list = new String(readFileQuietly("aplist.txt"), StandardCharsets.UTF_8);
			client.send(seq + ",AP_COUNT:" + (list.split("Cell ", -1).length - 1));
		} else if (body.equals("APINFO_REQ")) {
			client.send(seq + ",APINFO_RSP:SSID:" + mApSsid + ",MAC:02:00:00:00:00:01");
		} else if (body.startsWith("SET_APINFO:")) {
			mApSsid = body.substring(11).split(",")[0];
		} else if (body.equals("CONNECT_REQ") || body.equals("DISCONNECT_REQ")) {
			synchronized (this) {
				if (client != mHolder || mWaiting == null) return;
				if (body.equals("CONNECT_REQ")) {
					// The holder gives the device to the waiting client.
					mHolder.send("CLOSE_BY_CONNECT_REQ");
					mHolder.close();
					mHolder = mWaiting;
				} else {
					// The holder keeps it and the waiting client is sent away.
					mWaiting.send("CLOSE_BY_DISCONNECT_REQ");
					mWaiting.close();
				}
				mWaiting = null;
				mHolder.send("FFFFFF");
			}
		}
	}

	// ---- HTTP ports ----

	private void onStream(Socket socket) throws IOException {
		String path = readRequestPath(socket);
		mReceived.add("GET " + path);
		OutputStream out = socket.getOutputStream();
		if ("/?action=snapshot".equals(path) && mFrames.length > 0) {
			writeResponse(out, "image/jpeg", mFrames[mFrameIndex]);
		} else if ("/?action=stream".equals(path) && mFrames.length > 0) {
			String boundary = "boundarydonotcross";
			out.write(("HTTP/1.0 200 OK\r\nConnection: close\r\nCache-Control: no-cache\r\n"
					+ "Content-Type: multipart/x-mixed-replace;boundary=" + boundary + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			while (mRunning) {
				mFrameIndex = (mFrameIndex + 1) % mFrames.length;
				byte[] frame = mFrames[mFrameIndex];
				out.write(("--" + boundary + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(frame);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				sleep(100);
			}
		} else {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		socket.close();
	}

	private void onFiles(Socket socket) throws IOException {
		String path = readRequestPath(socket);
		mReceived.add("GET " + path);
		File file = new File(mFolder, path.substring(1));
		OutputStream out = socket.getOutputStream();
		if (path.indexOf('/', 1) < 0 && file.isFile()) {
			writeResponse(out, path.endsWith(".jpg") ? "image/jpeg" : "text/plain", readFile(file));
		} else {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		socket.close();
	}

	private static String readRequestPath(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		StringBuilder head = new StringBuilder();
		int b;
		while ((b = in.read()) != -1) {
			head.append((char) b);
			if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) break;
		}
		String[] request = head.toString().split(" ");
		return request.length > 1 ? request[1] : "/";
	}

	private static void writeResponse(OutputStream out, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	// ---- plumbing ----

	private interface Handler {
		void handle(Socket socket) throws IOException;
	}

	private void loop(final ServerSocket server, final Handler handler) {
		Thread accept = new Thread(() -> {
			while (mRunning) {
				try {
					final Socket socket = server.accept();
					Thread t = new Thread(() -> {
						try {
							handler.handle(socket);
						} catch (IOException e) {
							closeQuietly(socket);
						}
					}, "device-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "device-accept-" + server.getLocalPort());
		accept.setDaemon(true);
		accept.start();
	}

	private class Client {
		final SocketChannel channel;

		Client(SocketChannel channel) {
			this.channel = channel;
		}

		synchronized void send(String line) {
			ByteBuffer out = ByteBuffer.wrap((line + "\r\n").getBytes(StandardCharsets.UTF_8));
			try {
				while (out.hasRemaining()) channel.write(out);
			} catch (IOException e) {
				// The control loop reads the connection's end and lets the client go.
			}
		}

		void close() {
			closeQuietly(channel);
		}
	}

	private byte[] readFileQuietly(String name) {
		try {
			return readFile(new File(mFolder, name));
		} catch (IOException e) {
			return new byte[0];
		}
	}

	private static byte[] readFile(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
			return data;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Runs the stand-in alone: serial, folder and the three ports (5000 8080 80 stand-ins). */
	public static void main(String[] args) throws Exception {
		CameraDevice device = new CameraDevice(args[0], new File(args[1]))
				.start(Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
		System.out.println("camera device stand-in on 127.0.0.1 ports " + Arrays.toString(device.ports()));
		Thread.currentThread().join();
	}
}
