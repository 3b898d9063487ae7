/*
 * STAND-IN, NOT PART OF THE LIBRARY: a small replacement for the operator's SMS gateway (ISMG),
 * which can't be had here. It speaks the gateway's side of CMPP 3.0 (Version 0x30) to one SP
 * connection at a time on 127.0.0.1, answers from what it receives, and can start an MO deliver,
 * an active test or a terminate itself (from its standard input, or from the public methods in a
 * test). Start: java -cp stubs/target/classes stubs.CmppGatewayStub cmpp.properties
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class CmppGatewayStub {
    private static final Charset GBK = Charset.forName("GBK");
    private static final String[] NAMES = {"?", "CONNECT", "TERMINATE", "?", "SUBMIT", "DELIVER", "QUERY", "CANCEL", "ACTIVE_TEST"};

    /** One SUBMIT as received, with the Msg_Id and Result it was answered with. */
    public static class Submit {
        public String dest, serviceId;
        public int pkTotal, pkNumber, msgFmt, result;
        public long msgId;
        public byte[] content;
    }

    private final String spId, spPwd;
    private ServerSocket server;
    private Thread serveThread;
    private Socket conn;
    private OutputStream out;
    private int seq = 1;
    private int msgSeq;
    private final List<Submit> submits = new ArrayList<>();
    private final List<Integer> received = new ArrayList<>();
    private final Set<Long> live = new HashSet<>();
    private final Set<Long> moWaiting = new HashSet<>();
    private int moScs, moFl;

    public CmppGatewayStub(String spId, String spPwd) {
        this.spId = spId;
        this.spPwd = spPwd;
    }

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "cmpp.properties")) {
            p.load(in);
        }
        CmppGatewayStub g = new CmppGatewayStub(p.getProperty("SP_ID", ""), p.getProperty("SP_Pwd", ""));
        g.start(Integer.parseInt(p.getProperty("HostPort", "7890").trim()));
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = r.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 4);
            if (w[0].equals("mo") && w.length == 4) g.sendMo(w[1], w[2], w[3]);
            else if (w[0].equals("active")) g.sendActiveTest();
            else if (w[0].equals("terminate")) g.sendTerminate();
            else if (!w[0].isEmpty()) System.out.println("commands: mo <source number> <destination> <text> | active | terminate");
        }
        g.serveThread.join();
    }

    /** Listens on 127.0.0.1:port (0 for a free port) and returns the port. */
    public int start(int port) throws IOException {
        // Backlog 1 and a serve loop that handles one connection before accepting the next; a real
        // gateway can hold several SP connections at once.
        server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        serveThread = new Thread(this::serve, "ismg-stand-in");
        serveThread.setDaemon(true);
        serveThread.start();
        System.out.println("ISMG stand-in listening on 127.0.0.1:" + server.getLocalPort());
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        synchronized (this) {
            if (conn != null) conn.close();
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                synchronized (this) {
                    conn = s;
                    out = s.getOutputStream();
                }
                System.out.println("SP connected from " + s.getRemoteSocketAddress());
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (handle(in)) ;
            } catch (IOException e) {
                // connection closed by the SP, or the stand-in stopped
            }
            synchronized (this) {
                conn = null;
                out = null;
            }
        }
    }

    /** Reads one packet and answers it; false when the connection is to close. */
    private boolean handle(DataInputStream in) throws IOException {
        int len = in.readInt(), cmd = in.readInt(), sq = in.readInt();
        if (len < 12 || len > 51200) throw new IOException("bad Total_Length " + len);
        byte[] b = new byte[len - 12];
        in.readFully(b);
        synchronized (this) {
            received.add(cmd);
            String got = "<- " + name(cmd) + " seq " + sq;
            switch (cmd) {
            case 1:
                return connect(b, sq, got);
            case 2:
                System.out.println(got);
                send(0x80000002, sq, new byte[0]);
                return false;
            case 4:
                submit(b, sq, got);
                break;
            case 6:
                query(b, sq, got);
                break;
            case 7:
                int success = live.remove(long8(b, 0)) ? 0 : 1;
                System.out.println(got + " Msg_Id " + hex(b, 0, 8) + ": Success_Id " + success);
                send(0x80000007, sq, int4(success));
                break;
            case 8:
                System.out.println(got);
                send(0x80000008, sq, new byte[1]);
                break;
            case 0x80000005:
                long id = long8(b, 0);
                int result = int4(b, 8);
                if (moWaiting.remove(id)) {
                    if (result == 0) moScs++;
                    else moFl++;
                }
                System.out.println(got + " Msg_Id " + hex(b, 0, 8) + " Result " + result);
                break;
            default:
                System.out.println(got);
            }
            return true;
        }
    }

    private boolean connect(byte[] b, int sq, String got) throws IOException {
        String src = str(b, 0, 6);
        byte[] auth = Arrays.copyOfRange(b, 6, 22);
        byte[] expected = md5(bytes(spId), new byte[9], bytes(spPwd), bytes(String.format("%010d", int4(b, 23))));
        // The Version byte is only printed, never checked, so Status 4 (version too high in CMPP
        // 3.0) is never sent.
        int status = !src.equals(spId) ? 2 : Arrays.equals(auth, expected) ? 0 : 3;
        System.out.println(got + " Source_Addr " + src + " Version " + b[22] + ": Status " + status);
        send(0x80000001, sq, cat(int4(status), md5(int4(status), auth, bytes(spPwd)), new byte[] {0x30}));
        return status == 0;
    }

    private void submit(byte[] b, int sq, String got) throws IOException {
        Submit s = new Submit();
        s.pkTotal = b[8];
        s.pkNumber = b[9];
        s.serviceId = str(b, 12, 10);
        s.msgFmt = b[58];
        String src = str(b, 107, 21);
        int users = b[128] & 0xff;
        List<String> dests = new ArrayList<>();
        for (int i = 0; i < users; i++) dests.add(str(b, 129 + 32 * i, 32));
        s.dest = String.join(",", dests);
        int p = 129 + 32 * users + 1;
        int msgLen = b[p] & 0xff;
        s.content = Arrays.copyOfRange(b, p + 1, Math.min(b.length, p + 1 + msgLen));
        // The only check on a submit is that Msg_Length fits the packet length, giving Result 4
        // otherwise; a real gateway also rejects on other grounds with other Result codes.
        s.result = b.length == p + 1 + msgLen + 20 ? 0 : 4;
        s.msgId = newMsgId();
        submits.add(s);
        live.add(s.msgId);
        System.out.println(got + " to " + s.dest + " Pk " + s.pkTotal + "/" + s.pkNumber + " Msg_Fmt " + s.msgFmt
                + " Msg_Length " + msgLen + ": " + text(s.msgFmt, s.content));
        send(0x80000004, sq, cat(long8(s.msgId), int4(s.result)));
        // The report is sent at once, always DELIVRD and only for the first destination, whereas a
        // real gateway reports each recipient's actual outcome when it is known.
        if (b[10] == 1 && s.result == 0) {
            String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
            byte[] report = cat(long8(s.msgId), bytes("DELIVRD"), bytes(now), bytes(now), fixed(dests.get(0), 32), int4(seq));
            deliver(src, s.serviceId, 0, dests.get(0), 1, report);
        }
    }

    private void query(byte[] b, int sq, String got) throws IOException {
        // The Time field is printed but ignored: the counts cover everything since start, not the
        // queried day.
        int[] c = counters(b[8], str(b, 9, 10));
        System.out.println(got + " Time " + str(b, 0, 8) + " Query_Type " + b[8] + " Query_Code " + str(b, 9, 10)
                + ": " + Arrays.toString(c));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(b, 0, 19);
        for (int n : c) body.write(int4(n));
        send(0x80000006, sq, body.toByteArray());
    }

    /**
     * MT_TLMsg, MT_Tlusr, MT_Scs, MT_WT, MT_FL, MO_Scs, MO_WT, MO_FL since the start; Query_Type 1
     * counts only the submits whose Service_Id is queryCode.
     */
    public synchronized int[] counters(int queryType, String queryCode) {
        int total = 0, scs = 0;
        Set<String> users = new HashSet<>();
        for (Submit s : submits) {
            if (queryType == 1 && !s.serviceId.equals(queryCode)) continue;
            total++;
            users.addAll(Arrays.asList(s.dest.split(",")));
            if (s.result == 0) scs++;
        }
        // MT_WT is always 0 because submits never wait here.
        return new int[] {total, users.size(), scs, 0, total - scs, moScs, moWaiting.size(), moFl};
    }

    public synchronized List<Submit> submits() {
        return new ArrayList<>(submits);
    }

    /** Command ids of the packets received so far, in order. */
    public synchronized List<Integer> received() {
        return new ArrayList<>(received);
    }

    /** Sends an MO message from a user's number to the SP's code. */
    public synchronized void sendMo(String src, String dest, String text) throws IOException {
        boolean ascii = text.chars().allMatch(ch -> ch < 128);
        moWaiting.add(deliver(dest, "", ascii ? 0 : 15, src, 0, text.getBytes(ascii ? StandardCharsets.US_ASCII : GBK)));
    }

    public synchronized void sendActiveTest() throws IOException {
        send(8, seq++, new byte[0]);
    }

    public synchronized void sendTerminate() throws IOException {
        send(2, seq++, new byte[0]);
    }

    private long deliver(String destId, String serviceId, int fmt, String srcTerminal, int registered, byte[] content)
            throws IOException {
        long id = newMsgId();
        send(5, seq++, cat(long8(id), fixed(destId, 21), fixed(serviceId, 10), new byte[] {0, 0, (byte) fmt},
                fixed(srcTerminal, 32), new byte[] {0, (byte) registered, (byte) content.length}, content, new byte[20]),
                " Msg_Id " + hex(long8(id), 0, 8) + (registered == 1 ? " status report for " + hex(content, 0, 8)
                + ": DELIVRD" : " MO from " + srcTerminal + ": " + text(fmt, content)));
        return id;
    }

    private void send(int cmd, int sq, byte[] body) throws IOException {
        send(cmd, sq, body, "");
    }

    private synchronized void send(int cmd, int sq, byte[] body, String note) throws IOException {
        if (out == null) {
            System.out.println("no SP connected: " + name(cmd) + " not sent");
            return;
        }
        out.write(cat(int4(12 + body.length), int4(cmd), int4(sq), body));
        out.flush();
        System.out.println("-> " + name(cmd) + " seq " + sq + note);
    }

    /** Msg_Id as the protocol builds it: month, day, hour, minute, second, then a counter. */
    private long newMsgId() {
        Calendar c = Calendar.getInstance();
        // The 22 gateway-code bits between second and counter stay 0.
        return (long) (c.get(Calendar.MONTH) + 1) << 60 | (long) c.get(Calendar.DAY_OF_MONTH) << 55
                | (long) c.get(Calendar.HOUR_OF_DAY) << 50 | (long) c.get(Calendar.MINUTE) << 44
                | (long) c.get(Calendar.SECOND) << 38 | (++msgSeq & 0xffff);
    }

    private static String name(int cmd) {
        int i = cmd & 0xff;
        return (i < NAMES.length ? NAMES[i] : "0x" + Integer.toHexString(cmd)) + (cmd < 0 ? "_RESP" : "");
    }

    private static String text(int fmt, byte[] c) {
        switch (fmt) {
        case 0: return new String(c, StandardCharsets.US_ASCII);
        case 8: return new String(c, StandardCharsets.UTF_16BE);
        case 15: return new String(c, GBK);
        default: return hex(c, 0, c.length);
        }
    }

    private static String hex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) sb.append(String.format("%02x", b[i]));
        return sb.toString();
    }

    private static String str(byte[] b, int off, int len) {
        return new String(b, off, len, StandardCharsets.ISO_8859_1).trim();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] fixed(String s, int len) {
        return Arrays.copyOf(bytes(s), len);
    }

    private static byte[] int4(int n) {
        return new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
    }

    private static int int4(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }

    private static byte[] long8(long n) {
        return cat(int4((int) (n >>> 32)), int4((int) n));
    }

    private static long long8(byte[] b, int off) {
        return (long) int4(b, off) << 32 | (int4(b, off + 4) & 0xffffffffL);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.writeBytes(p);
        return o.toByteArray();
    }

    private static byte[] md5(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (byte[] p : parts) md.update(p);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
