/*
 * Covers error codes and edge cases shared by Apis and ApisOther, each against the gateway from
 * GatewayTestBase: settings files with missing or malformed entries, refused and unreachable
 * logins, submits rejected before anything is sent, GBK text split into segments that must not cut
 * a double-byte character, and gateway packets that reach the client in pieces. Most checks
 * compare a returned code with a fixed value and, where bytes reach the wire, with what the
 * gateway recorded.
 */
package com.zentezo.cmppApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.IntSupplier;
import java.util.function.ToIntFunction;

import org.junit.Test;

import stubs.CmppGatewayStub.Submit;

/** The rules and error paths that the jobs rest on. */
public class ApisRulesTest extends GatewayTestBase {

    @Test
    public void settingsErrors() throws Exception {
        // Expected codes: -2 for a file that cannot be read, -3 for a missing HostPort, -4 for one
        // that is not a number, -1 for a missing SP_ID.
        assertEquals(-2, Apis.nCMPP_Init1(tmp.getRoot() + "/missing.properties"));
        assertEquals(-3, Apis.nCMPP_Init1(props("HostPort", null)));
        assertEquals(-4, Apis.nCMPP_Init1(props("HostPort", "78x")));
        assertEquals(-1, Apis.nCMPP_Init1(props("SP_ID", null)));
        // A MaxMsgLenAscii of 200 still returns 0, but the static value is expected to stay at 159
        // afterwards.
        assertEquals(0, Apis.nCMPP_Init1(props("MaxMsgLenAscii", "200")));
        assertEquals(159, Apis.maxMsgLenAscii);

        Apis api = new Apis();
        // The instance method reports a missing MaxMsgLenOther with -3, like a missing port, and a
        // missing SP_Pwd with -1, like a missing SP_ID.
        assertEquals(-3, api.nCMPP_Init(props("MaxMsgLenOther", null)));
        assertEquals(-1, api.nCMPP_Init(props("SP_Pwd", null)));
    }

    @Test
    public void logInRefused() throws Exception {
        Apis api = new Apis();
        // The gateway answers a wrong authenticator with Status 3, and nCMPP_Connect is expected
        // to return that status unchanged.
        api.SPPassword = "wrong";
        assertEquals(3, api.nCMPP_Connect());

        int free;
        // Opening port 0 and closing the socket again yields a local port with nothing listening,
        // so the connect fails at the socket with -3.
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        api.port = free;
        assertEquals(-3, api.nCMPP_Connect());
    }

    @Test
    public void sendErrors() throws Exception {
        byte[] text = "x".getBytes(StandardCharsets.US_ASCII);
        Apis offline = new Apis();
        // An Apis that never connected refuses the submit with -7.
        assertEquals(-7, offline.nCMPP_SendSubmit(prep(offline, 0, "SVC", 0), "", "13800000001", 1, text));

        Apis api = login();
        // An empty recipient string gives -1.
        assertEquals(-1, api.nCMPP_SendSubmit(prep(api, 0, "SVC", 0), "", "", 1, text));

        RecCSubmit numbered = prep(api, 0, "SVC", 0);
        numbered.ucPkTotal = 1;
        numbered.ucPkNumber = 2;
        // Pk_Number 2 above Pk_Total 1 is rejected with -9.
        assertEquals(-9, api.nCMPP_SendSubmit(numbered, "", "13800000001", 1, text));

        numbered.ucPkNumber = 1;
        byte[] longText = new byte[300];
        // With Pk_Total fixed at 1 by the caller, 300 bytes of format 0 exceed the 159-byte limit
        // for one segment, so -10 is expected; the zero count then shows that none of the refused
        // submits reached the gateway.
        assertEquals(-10, api.nCMPP_SendSubmit(numbered, "", "13800000001", longText.length, longText));
        assertEquals(0, gateway.submits().size());
    }

    @Test
    public void gbSegmentsEndOnCharacterBoundaries() throws Exception {
        Apis api = login();
        StringBuilder sb = new StringBuilder("a");
        for (int i = 0; i < 150; i++) sb.append('中');
        byte[] text = sb.toString().getBytes(Charset.forName("GBK"));
        assertEquals(301, text.length);
        // With format 15 the 140-byte MaxMsgLenOther applies; a cut at 140 would keep only the
        // first byte of the seventieth character (notHalfChar steps 0, 1, 3, ... 139, 141 and
        // misses 140), so the first segment is expected to stop at 139 and three segments go out.
        assertEquals(3, api.nCMPP_SendSubmit(prep(api, 15, "SVC", 0), "", "13800000001", text.length, text));

        // The gateway records submits on its own thread, so the test polls until all three have
        // arrived.
        waitFor(() -> gateway.submits().size() == 3);
        List<Submit> got = gateway.submits();
        assertEquals(139, got.get(0).content.length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (Submit s : got) joined.write(s.content);
        // Joining the segments must give back the original bytes, so nothing is lost or repeated
        // at the cuts.
        assertArrayEquals(text, joined.toByteArray());

        // "a", 139 double-byte characters and "b": the first cut moves back to 139, so 141 bytes
        // remain and need two more segments, through Apis and then ApisOther
        sb.setLength(1);
        for (int i = 0; i < 139; i++) sb.append('中');
        byte[] longer = sb.append('b').toString().getBytes(Charset.forName("GBK"));
        assertEquals(280, longer.length);
        assertEquals(3, api.nCMPP_SendSubmit(prep(api, 15, "SVC", 0), "", "13800000001", longer.length, longer));
        // The gateway serves one connection at a time, so Apis logs out before ApisOther can log
        // in.
        assertEquals(0, api.nCMPP_Terminate());
        ApisOther other = new ApisOther();
        assertEquals(0, other.nCMPP_Init(settings));
        assertEquals(0, other.nCMPP_Connect());
        RecCSubmit submit = new RecCSubmit();
        // Report flag 0 and format 15, the same values prep gives the Apis submit.
        other.nCMPP_PrepSubmit(submit, 0L, 0, 0, 0, 1, "SVC", 0, "", 0, 0, 15, SP_ID, "01", "0", "", "1065012345", "");
        assertEquals(3, other.nCMPP_SendSubmit(submit, "", "13800000001", longer.length, longer));
        waitFor(() -> gateway.submits().size() == 9);
        // Indexes 3 to 5 hold the Apis batch and 6 to 8 the ApisOther batch; each must be 139, 140
        // and 1 bytes with Pk_Total 3 and join back to the 280 bytes.
        for (int from = 3; from < 9; from += 3) {
            got = gateway.submits().subList(from, from + 3);
            joined.reset();
            for (int k = 0; k < 3; k++) {
                assertEquals(new int[] {139, 140, 1}[k], got.get(k).content.length);
                assertEquals(3, got.get(k).pkTotal);
                joined.write(got.get(k).content);
            }
            assertArrayEquals(longer, joined.toByteArray());
        }
    }

    /**
     * A gateway whose packets arrive in pieces more than a read timeout apart: the connect answer
     * cut in its header and in its body, then an active test cut in its header that it finishes
     * only after the SP's own active test has gone through, through Apis and then ApisOther.
     */
    @Test(timeout = 30000)
    public void packetsArrivingInPiecesStayWhole() throws Exception {
        // Backlog 1 on the loopback address; Apis and then ApisOther connect to this one listener
        // in turn, each served by inPieces.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Apis api = new Apis();
            api.port = server.getLocalPort();
            inPieces(server, api::nCMPP_Connect, api::nCMPP_RecvPacket, api::nCMPP_SendActive);
            ApisOther other = new ApisOther();
            other.hostIp = "127.0.0.1";
            other.port = server.getLocalPort();
            inPieces(server, other::nCMPP_Connect, other::nCMPP_RecvPacket, other::nCMPP_SendActive);
        }
    }

    private static void inPieces(ServerSocket server, Callable<Integer> connect, ToIntFunction<RecCCMPPPacket> receive,
            IntSupplier sendActive) throws Exception {
        // The connect blocks until the whole answer is read, so it runs on its own thread while
        // this one writes the answer piece by piece.
        FutureTask<Integer> login = new FutureTask<>(connect);
        new Thread(login).start();
        try (Socket peer = server.accept()) {
            DataInputStream in = new DataInputStream(peer.getInputStream());
            OutputStream out = peer.getOutputStream();
            // 39 bytes is the whole CONNECT request: 12 header bytes, Source_Addr 6,
            // AuthenticatorSource 16, Version 1 and Timestamp 4.
            in.readFully(new byte[39]);
            // 33-byte CONNECT answer with sequence id 1; allocate leaves Status (offsets 12 to 15)
            // and AuthenticatorISMG (16 to 31) as zero bytes, and Version 0x30 goes at offset 32.
            byte[] connectRep = ByteBuffer.allocate(33).putInt(33).putInt(cmppPacket.CMPP_Connect_REP).putInt(1)
                    .put(32, (byte) 0x30).array();
            // Cuts at 6 (inside the header) and 16 (inside the body), with 300 ms pauses so each
            // read meets only part of the packet.
            for (int[] piece : new int[][] {{0, 6}, {6, 16}, {16, 33}}) {
                out.write(connectRep, piece[0], piece[1] - piece[0]);
                Thread.sleep(300);
            }
            assertEquals(0, (int) login.get());

            // An active test with sequence id 7, sent only up to offset 6 so the client holds half
            // a header.
            byte[] active = ByteBuffer.allocate(12).putInt(12).putInt(cmppPacket.CMPP_Active_Test).putInt(7).array();
            out.write(active, 0, 6);
            RecCCMPPPacket pkg = new RecCCMPPPacket();
            // The receive runs on its own thread and stays blocked on the half header while the SP
            // sends its own active test from this thread.
            FutureTask<Integer> reader = new FutureTask<>(() -> recv(receive, pkg, cmppPacket.CMPP_Active_Test));
            new Thread(reader).start();
            Thread.sleep(300);
            assertEquals(0, sendActive.getAsInt());
            // Skips Total_Length and reads the command id of the SP's packet, which shows the send
            // went through while the receive was waiting.
            in.readFully(new byte[4]);
            assertEquals(cmppPacket.CMPP_Active_Test, in.readInt());
            out.write(active, 6, 6);
            // After the rest arrives the receive must return the gateway's sequence id 7, so the
            // first six bytes were kept and joined with the last six.
            assertEquals(7, (int) reader.get());
            assertEquals(7, pkg.recActiveTest.nSeqId);
        }
    }
}
