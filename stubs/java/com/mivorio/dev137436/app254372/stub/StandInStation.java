package com.mivorio.dev137436.app254372.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the radio stations the app plays, which can't be reached here: a small HTTP server
 * on this machine (loopback, ephemeral port), started by the tests or by main(). All it serves is
 * made by this code:
 * <ul>
 * <li>/silence.wav: one second of 8 kHz 8-bit mono silence;</li>
 * <li>/list.m3u, /list.pls, /list.asx, /list.xspf: a playlist of two entries, the live /stream
 * (absolute URL, title "Stand-in Stream") and silence.wav (relative, title "Stand-in
 * Silence");</li>
 * <li>/slow.pls: sends its headers and first line, then nothing until the client goes away;</li>
 * <li>/stream: endless silence; asked with "Icy-MetaData: 1" it answers "icy-metaint: 8000" and
 * puts a metadata block "StreamTitle='Stand-in Song One';" after every 8000 bytes, the text
 * filling its two 16-byte units to the end;</li>
 * <li>/7.html: SHOUTcast v1 status line "listeners,status,peak,max,unique,bitrate,song".</li>
 * </ul>
 * It also answers as an HTTP proxy, so a proxy setting can point the app's placeholder URLs
 * (http://localhost/...) at it.
 */
public final class StandInStation implements Runnable {

    public static final String SONG = "Stand-in Song One";
    public static final int METAINT = 8000;

    /** Paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final ServerSocket server;

    public StandInStation() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "StandInStation");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        StandInStation station = new StandInStation();
        System.out.println("Stand-in station: " + station.url("/list.pls") + ", " + station.url("/stream"));
        Thread.sleep(Long.MAX_VALUE);
    }

    public String url(String path) {
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + path;
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String request = in.readLine();
            if (request == null) {
                return;
            }
            // A request through a proxy names the whole URL; any host is served the same.
            String path = request.split(" ")[1].replaceFirst("^http://[^/]*", "");
            boolean icy = false;
            for (String header; (header = in.readLine()) != null && header.length() > 0; ) {
                icy |= header.toLowerCase(Locale.US).replace(" ", "").equals("icy-metadata:1");
            }
            requests.add(path);
            OutputStream out = s.getOutputStream();
            String stream = url("/stream");
            if (path.equals("/list.m3u")) {
                send(out, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Stand-in Stream\n" + stream
                        + "\n#EXTINF:1,Stand-in Silence\nsilence.wav\n");
            } else if (path.equals("/list.pls")) {
                send(out, "audio/x-scpls", "[playlist]\nNumberOfEntries=2\nFile1=" + stream
                        + "\nTitle1=Stand-in Stream\nLength1=-1\nFile2=silence.wav\nTitle2=Stand-in Silence\nLength2=1\nVersion=2\n");
            } else if (path.equals("/list.asx")) {
                send(out, "video/x-ms-asf", "<asx version=\"3.0\">\n<entry><title>Stand-in Stream</title><ref href=\""
                        + stream + "\"/></entry>\n<entry><title>Stand-in Silence</title><ref href=\"silence.wav\"/></entry>\n</asx>\n");
            } else if (path.equals("/list.xspf")) {
                send(out, "application/xspf+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\"><trackList>\n<track><location>" + stream
                        + "</location><title>Stand-in Stream</title></track>\n<track><location>silence.wav</location>"
                        + "<title>Stand-in Silence</title></track>\n</trackList></playlist>\n");
            } else if (path.equals("/7.html")) {
                send(out, "text/html", "<html><body>1,1,1,32,1,128," + SONG + "</body></html>");
            } else if (path.equals("/silence.wav")) {
                byte[] wav = silenceWav();
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/x-wav\r\nContent-Length: " + wav.length + "\r\n\r\n").getBytes("ISO-8859-1"));
                out.write(wav);
            } else if (path.equals("/slow.pls")) {
                out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/x-scpls\r\n\r\n[playlist]\n".getBytes("ISO-8859-1"));
                out.flush();
                in.read();
            } else if (path.equals("/stream")) {
                stream(out, icy);
            } else {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
            }
        } catch (IOException | InterruptedException e) {
            // The client went away.
        }
    }

    private static void send(OutputStream out, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(bytes);
    }

    private static void stream(OutputStream out, boolean icy) throws IOException, InterruptedException {
        // The body is labelled audio/mpeg but holds only zero bytes, which contain no MPEG frame
        // sync, unlike a real station's stream; a player finds no decodable audio in it.
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Stand-in Station\r\n"
                + (icy ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes("ISO-8859-1"));
        String title = "StreamTitle='" + SONG + "';";
        // Length byte in 16-byte units, then the text padded with zeros.
        byte[] meta = new byte[1 + (title.length() + 15) / 16 * 16];
        meta[0] = (byte) ((meta.length - 1) / 16);
        System.arraycopy(title.getBytes("ISO-8859-1"), 0, meta, 1, title.length());
        byte[] audio = new byte[METAINT];
        while (true) {
            out.write(audio);
            if (icy) {
                out.write(meta);
            }
            out.flush();
            Thread.sleep(100);
        }
    }

    private static byte[] silenceWav() {
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        while (wav.hasRemaining()) {
            // 8-bit PCM is unsigned: 128 is silence.
            wav.put((byte) 0x80);
        }
        return wav.array();
    }
}
