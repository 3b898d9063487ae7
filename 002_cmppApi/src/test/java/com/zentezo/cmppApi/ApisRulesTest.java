package com.zentezo.cmppApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import stubs.CmppGatewayStub.Submit;

/** The rules and error paths that the jobs rest on. */
public class ApisRulesTest extends GatewayTestBase {

    @Test
    public void settingsErrors() throws Exception {
        assertEquals(-2, Apis.nCMPP_Init1(tmp.getRoot() + "/missing.properties"));
        assertEquals(-3, Apis.nCMPP_Init1(props("HostPort", null)));
        assertEquals(-4, Apis.nCMPP_Init1(props("HostPort", "78x")));
        assertEquals(-1, Apis.nCMPP_Init1(props("SP_ID", null)));
        assertEquals(0, Apis.nCMPP_Init1(props("MaxMsgLenAscii", "200")));
        assertEquals(159, Apis.maxMsgLenAscii);

        Apis api = new Apis();
        assertEquals(-3, api.nCMPP_Init(props("MaxMsgLenOther", null)));
        assertEquals(-1, api.nCMPP_Init(props("SP_Pwd", null)));
    }

    @Test
    public void logInRefused() throws Exception {
        Apis api = new Apis();
        api.SPPassword = "wrong";
        assertEquals(3, api.nCMPP_Connect());

        int free;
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
        assertEquals(-7, offline.nCMPP_SendSubmit(prep(offline, 0, "SVC", 0), "", "13800000001", 1, text));

        Apis api = login();
        assertEquals(-1, api.nCMPP_SendSubmit(prep(api, 0, "SVC", 0), "", "", 1, text));

        RecCSubmit numbered = prep(api, 0, "SVC", 0);
        numbered.ucPkTotal = 1;
        numbered.ucPkNumber = 2;
        assertEquals(-9, api.nCMPP_SendSubmit(numbered, "", "13800000001", 1, text));

        numbered.ucPkNumber = 1;
        byte[] longText = new byte[300];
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
        assertEquals(3, api.nCMPP_SendSubmit(prep(api, 15, "SVC", 0), "", "13800000001", text.length, text));

        waitFor(() -> gateway.submits().size() == 3);
        List<Submit> got = gateway.submits();
        assertEquals(139, got.get(0).content.length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (Submit s : got) joined.write(s.content);
        assertArrayEquals(text, joined.toByteArray());

        // "a", 139 double-byte characters and "b": the first cut moves back to 139, so 141 bytes
        // remain and need two more segments, through Apis and then ApisOther
        sb.setLength(1);
        for (int i = 0; i < 139; i++) sb.append('中');
        byte[] longer = sb.append('b').toString().getBytes(Charset.forName("GBK"));
        assertEquals(280, longer.length);
        assertEquals(3, api.nCMPP_SendSubmit(prep(api, 15, "SVC", 0), "", "13800000001", longer.length, longer));
        assertEquals(0, api.nCMPP_Terminate());
        ApisOther other = new ApisOther();
        assertEquals(0, other.nCMPP_Init(settings));
        assertEquals(0, other.nCMPP_Connect());
        RecCSubmit submit = new RecCSubmit();
        other.nCMPP_PrepSubmit(submit, 0L, 0, 0, 0, 1, "SVC", 0, "", 0, 0, 15, SP_ID, "01", "0", "", "1065012345", "");
        assertEquals(3, other.nCMPP_SendSubmit(submit, "", "13800000001", longer.length, longer));
        waitFor(() -> gateway.submits().size() == 9);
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
}
