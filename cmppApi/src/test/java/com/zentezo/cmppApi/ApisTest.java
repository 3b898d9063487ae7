/*
 * Exercises each Apis job once against the gateway that GatewayTestBase starts and points the
 * settings at: loading settings, login, submits to several recipients and in segments, the
 * answers, status reports and MO messages that come back, answering a deliver, active tests both
 * ways, queries, cancels, logout, version info and sending by command id. Tests log in through
 * login(), then check the returned value, the filled RecCCMPPPacket or what the gateway recorded,
 * polling with waitFor where the gateway records on its own thread.
 */
package com.zentezo.cmppApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.CmppGatewayStub.Submit;

/** One test a job, through Apis against the gateway stand-in. */
public class ApisTest extends GatewayTestBase {

    @Test
    public void loadSettings() throws Exception {
        Apis api = new Apis();
        // A new Apis takes SPID, host and port from the static settings that GatewayTestBase
        // loaded through nCMPP_Init1.
        assertEquals(SP_ID, api.SPID);
        assertEquals("127.0.0.1", api.hostIp);
        assertEquals(port, api.port);

        assertEquals(0, api.nCMPP_Init(props("SP_ID", "123456", "HostPort", "7001")));
        assertEquals("123456", api.SPID);
        assertEquals(7001, api.port);
        // nCMPP_Init changes only this instance; a fresh Apis still gets the port from the static
        // settings.
        assertEquals(port, new Apis().port);
    }

    @Test
    public void logIn() {
        Apis api = login();
        // 48 is 0x30, the Version byte of the gateway's CONNECT answer; the gateway has received
        // only command 1, CONNECT.
        assertEquals(48, api.nCMPP_GetHostVersion());
        assertEquals(Arrays.asList(1), gateway.received());
    }

    @Test
    public void sendToSeveralRecipientsAndInSegments() throws Exception {
        Apis api = login();
        byte[] text = "hello".getBytes(StandardCharsets.US_ASCII);
        // Numbers separated by a comma and a space give one submit each, and the return value 2
        // counts them.
        assertEquals(2, api.nCMPP_SendSubmit(prep(api, 0, "SVC", 0), "", "13800000001, 13800000002", text.length, text));

        byte[] longText = new byte[300];
        for (int i = 0; i < longText.length; i++) longText[i] = (byte) i;
        // 300 bytes of format 8 are expected to go out as three segments; the return value here
        // counts segments, not recipients.
        assertEquals(3, api.nCMPP_SendSubmit(prep(api, 8, "SVC", 0), "", "13800000003", longText.length, longText));

        waitFor(() -> gateway.submits().size() == 5);
        List<Submit> got = gateway.submits();
        assertEquals("13800000001", got.get(0).dest);
        assertEquals("13800000002", got.get(1).dest);
        assertArrayEquals(text, got.get(0).content);
        assertArrayEquals(text, got.get(1).content);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Segments must arrive numbered 1 to 3 with Pk_Total 3, each accepted with Result 0, and
        // join back to the 300 bytes.
        for (int i = 0; i < 3; i++) {
            Submit s = got.get(2 + i);
            assertEquals(3, s.pkTotal);
            assertEquals(i + 1, s.pkNumber);
            assertEquals(0, s.result);
            joined.write(s.content);
        }
        assertArrayEquals(longText, joined.toByteArray());
    }

    @Test
    public void receiveSubmitAnswerStatusReportAndMo() throws Exception {
        Apis api = login();
        // Report flag 1 makes the gateway send a status report right after its submit answer.
        RecCSubmit submit = prep(api, 0, "SVC", 1);
        byte[] text = "hi".getBytes(StandardCharsets.US_ASCII);
        assertEquals(1, api.nCMPP_SendSubmit(submit, "", "13800000001", text.length, text));

        RecCCMPPPacket pkg = new RecCCMPPPacket();
        assertEquals(submit.nSeqId, recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Submit_REP));
        assertEquals(submit.nSeqId, pkg.recSubmitRep.nSeqId);
        assertEquals(0, pkg.recSubmitRep.ucResult);
        // The gateway's Msg_Id as 8 bytes high byte first, the form the answer and the report
        // carry.
        byte[] msgId = cmppCommon.LongToBytes8(gateway.submits().get(0).msgId);
        assertArrayEquals(msgId, pkg.recSubmitRep.usMsgId);

        assertEquals(1, recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Deliver));
        assertEquals("DELIVRD", pkg.recReceipt.sStat);
        assertArrayEquals(msgId, pkg.recReceipt.usMsgId);
        // The address field has a fixed width, so trim drops its padding before comparing.
        assertEquals("13800000001", pkg.recReceipt.sDstAddr.trim());

        gateway.sendMo("13900000000", "1065012345", "ping");
        // Return value 0 marks an MO message, so its fields are in recDeliver, not recReceipt.
        assertEquals(0, recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Deliver));
        assertEquals("13900000000", pkg.recDeliver.sSrcTermId.trim());
        assertEquals("1065012345", pkg.recDeliver.sDstAddr.trim());
        assertEquals("ping", new String(pkg.recDeliver.usMsgContent, StandardCharsets.US_ASCII));
    }

    @Test
    public void answerDeliver() throws Exception {
        Apis api = login();
        gateway.sendMo("13900000000", "1065012345", "ping");
        RecCCMPPPacket pkg = new RecCCMPPPacket();
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Deliver);

        RecCDeliverRep rep = new RecCDeliverRep();
        // The answer carries the deliver's own sequence id and Msg_Id; the gateway matches that
        // Msg_Id to count the MO as answered.
        rep.nSeqId = pkg.recDeliver.nSeqId;
        rep.usMsgId = pkg.recDeliver.usMsgId;
        rep.ucResult = 0;
        assertEquals(0, api.nCMPP_SendDeliverRep(rep));

        api.nCMPP_SendQuery(query(0, ""));
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Query_REP);
        // With Result 0 the MO moves from waiting to successful in the gateway's counts.
        assertEquals(1, pkg.recQueryRep.nMoScs);
        assertEquals(0, pkg.recQueryRep.nMoWt);
    }

    @Test
    public void keepLinkAlive() throws Exception {
        Apis api = login();
        assertEquals(0, api.nCMPP_SendActive());
        RecCCMPPPacket pkg = new RecCCMPPPacket();
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Active_Test_REP);
        // The gateway echoes the sequence id it received, so 2 is the one nCMPP_SendActive used.
        assertEquals(2, pkg.recActiveTestRep.nSeqId);

        gateway.sendActiveTest();
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Active_Test);
        RecCActiveTestRep rep = new RecCActiveTestRep();
        // An answer to the gateway's active test reuses that test's sequence id.
        rep.nSeqId = pkg.recActiveTest.nSeqId;
        assertEquals(0, api.nCMPP_SendActiveRep(rep));
        waitFor(() -> gateway.received().contains(cmppPacket.CMPP_Active_Test_REP));
    }

    @Test
    public void queryCounts() throws Exception {
        Apis api = login();
        byte[] text = "x".getBytes(StandardCharsets.US_ASCII);
        // Three submits in all: two for the first service, to two numbers, and one for the second,
        // to a number already used.
        api.nCMPP_SendSubmit(prep(api, 0, "SVC1", 0), "", "13800000001,13800000002", 1, text);
        api.nCMPP_SendSubmit(prep(api, 0, "SVC2", 0), "", "13800000001", 1, text);

        int seq = api.nCMPP_SendQuery(query(0, ""));
        RecCCMPPPacket pkg = new RecCCMPPPacket();
        assertEquals(seq, recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Query_REP));
        RecCQueryRep rep = pkg.recQueryRep;
        assertEquals("20261217", rep.sTime);
        // Three messages, two distinct numbers since the repeated number counts once, all accepted
        // and none failed.
        assertEquals(3, rep.nMtTlMsg);
        assertEquals(2, rep.nMtTlUsr);
        assertEquals(3, rep.nMtScs);
        assertEquals(0, rep.nMtFl);

        // Query_Type 1 counts only submits whose Service_Id equals the code, here the two of SVC1.
        api.nCMPP_SendQuery(query(1, "SVC1"));
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Query_REP);
        assertEquals(1, pkg.recQueryRep.ucQueryType);
        assertEquals("SVC1", pkg.recQueryRep.sQueryCode.trim());
        assertEquals(2, pkg.recQueryRep.nMtTlMsg);
    }

    @Test
    public void cancelMessage() throws Exception {
        Apis api = login();
        byte[] text = "x".getBytes(StandardCharsets.US_ASCII);
        api.nCMPP_SendSubmit(prep(api, 0, "SVC", 0), "", "13800000001", 1, text);
        RecCCMPPPacket pkg = new RecCCMPPPacket();
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Submit_REP);

        RecCCancel cancel = new RecCCancel();
        cancel.usMsgId = pkg.recSubmitRep.usMsgId;
        int seq = api.nCMPP_SendCancel(cancel);
        assertEquals(seq, recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Cancel_REP));
        // Success_Id 0: the gateway knew the Msg_Id from its own submit answer.
        assertEquals(0, pkg.recCancelRep.ucSuccId);

        // A Msg_Id the gateway never issued is refused with Success_Id 1.
        cancel.usMsgId = cmppCommon.LongToBytes8(0x0102030405060708L);
        api.nCMPP_SendCancel(cancel);
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Cancel_REP);
        assertEquals(1, pkg.recCancelRep.ucSuccId);
    }

    @Test
    public void logOut() throws Exception {
        Apis api = login();
        gateway.sendTerminate();
        RecCCMPPPacket pkg = new RecCCMPPPacket();
        // The gateway starts the terminate; the SP answers it with its sequence id, then ends the
        // session from its side with nCMPP_Terminate.
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Terminate);
        RecCTerminateRep rep = new RecCTerminateRep();
        rep.nSeqId = pkg.recTerminate.nSeqId;
        assertEquals(0, api.nCMPP_ReplyTerminate(rep));
        waitFor(() -> gateway.received().contains(cmppPacket.CMPP_Terminate_REP));

        assertEquals(0, api.nCMPP_Terminate());
        assertTrue(gateway.received().contains(cmppPacket.CMPP_Terminate));
    }

    @Test
    public void readApiVersion() {
        RecCVerInfo info = new RecCVerInfo();
        // Version info is read without connecting.
        assertEquals(0, new Apis().nCMPP_GetApiVersion(info));
        assertEquals(18, info.ApiVerInfo);
        assertTrue(info.sVerDesc.contains("CMPP 3.0"));
    }

    @Test
    public void sendPacketDispatchesByCommandId() throws Exception {
        Apis api = login();
        RecCCMPPPacket out = new RecCCMPPPacket();
        // nCMPP_SendPacket picks what to send from nCmdId; an active test goes out and reaches the
        // gateway.
        out.nCmdId = cmppPacket.CMPP_Active_Test;
        assertEquals(0, api.nCMPP_SendPacket(out));
        waitFor(() -> gateway.received().contains(cmppPacket.CMPP_Active_Test));

        // 3 is not a CMPP command id, so -1 is expected and nothing is sent.
        out.nCmdId = 3;
        assertEquals(-1, api.nCMPP_SendPacket(out));
    }
}
