/*
 * Runs a full session through ApisOther against the gateway that GatewayTestBase starts, in the
 * order the protocol needs: settings and login, a submit asking for a status report, its answer
 * and report, a query, a cancel, then a terminate started by the gateway, answered, and followed
 * by the SP's own logout. Returned values are checked against what the gateway recorded, so each
 * step relies on the one before having reached the wire.
 */
package com.zentezo.cmppApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** ApisOther is the same API under another name with code of its own: one whole session through it. */
public class ApisOtherTest extends GatewayTestBase {

    @Test
    public void session() throws Exception {
        ApisOther api = new ApisOther();
        assertEquals(0, api.nCMPP_Init(settings));
        assertEquals(0, api.nCMPP_Connect());
        // 48 is 0x30, the Version byte the gateway puts in its CONNECT answer.
        assertEquals(48, api.nCMPP_GetHostVersion());

        RecCSubmit submit = new RecCSubmit();
        // The fifth argument, 1, asks for a status report, which is why a deliver with return
        // value 1 follows the answer; format 0 suits the ASCII text.
        api.nCMPP_PrepSubmit(submit, 0L, 0, 0, 1, 1, "SVC", 0, "", 0, 0, 0, SP_ID, "01", "0", "", "1065012345", "");
        byte[] text = "hello".getBytes(StandardCharsets.US_ASCII);
        assertEquals(1, api.nCMPP_SendSubmit(submit, "", "13800000001", text.length, text));

        RecCCMPPPacket pkg = new RecCCMPPPacket();
        // recv hands back what nCMPP_RecvPacket returned for the submit answer, expected to be the
        // sequence id nCMPP_SendSubmit stored in submit.nSeqId.
        assertEquals(submit.nSeqId, recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Submit_REP));
        assertEquals(0, pkg.recSubmitRep.ucResult);
        byte[] msgId = pkg.recSubmitRep.usMsgId;
        // The gateway writes its Msg_Id as 8 bytes high byte first, the layout LongToBytes8
        // builds, so the arrays must match byte for byte.
        assertArrayEquals(cmppCommon.LongToBytes8(gateway.submits().get(0).msgId), msgId);
        assertArrayEquals(text, gateway.submits().get(0).content);
        // Return value 1 marks a status report, so its fields are read from recReceipt rather than
        // recDeliver.
        assertEquals(1, recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Deliver));
        assertEquals("DELIVRD", pkg.recReceipt.sStat);
        assertArrayEquals(msgId, pkg.recReceipt.usMsgId);

        int seq = api.nCMPP_SendQuery(query(0, ""));
        assertEquals(seq, recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Query_REP));
        assertEquals(1, pkg.recQueryRep.nMtTlMsg);

        RecCCancel cancel = new RecCCancel();
        cancel.usMsgId = msgId;
        api.nCMPP_SendCancel(cancel);
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Cancel_REP);
        assertEquals(0, pkg.recCancelRep.ucSuccId);

        gateway.sendTerminate();
        recv(api::nCMPP_RecvPacket, pkg, cmppPacket.CMPP_Terminate);
        RecCTerminateRep rep = new RecCTerminateRep();
        rep.nSeqId = pkg.recTerminate.nSeqId;
        // The answer must carry the terminate's own sequence id; only then does the SP log out
        // with nCMPP_Terminate.
        assertEquals(0, api.nCMPP_ReplyTerminate(rep));
        assertEquals(0, api.nCMPP_Terminate());
        assertTrue(gateway.received().contains(cmppPacket.CMPP_Terminate));
    }
}
