/*
 * Command-line walk through an SP session with Apis: the static settings come from args[0], the
 * text in args[2] is sent as GBK to the numbers in args[1], and one receive loop then handles
 * whatever the gateway sends, replying where the protocol needs a reply, until a terminate, a lost
 * connection or 20 quiet seconds, after which nCMPP_Terminate runs.
 */
import com.zentezo.cmppApi.*;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The library's one example: logs in, sends a message with a status report to the given
 * recipients, queries today's counts, cancels the first message, prints what the gateway sends
 * until it terminates or is quiet for 20 seconds, then logs out.
 * Run: java -cp cmppApi/target/classes example/CmppExample.java cmpp.properties 13800138000,13800138001 "hello"
 */
public class CmppExample {
    public static void main(String[] args) throws Exception {
        System.out.println("nCMPP_Init1: " + Apis.nCMPP_Init1(args[0]));
        Apis api = new Apis();
        int code = api.nCMPP_Connect();
        System.out.println("nCMPP_Connect: " + code + ", host version " + api.nCMPP_GetHostVersion());
        // Nothing else can work without a session, so the example stops when the login fails.
        if (code != 0) return;

        RecCSubmit submit = new RecCSubmit();
        // Report flag 1 asks for a status report and format 15 marks GBK; api.SPID also stands as
        // the source number.
        api.nCMPP_PrepSubmit(submit, 0L, 0, 0, 1, 1, "TEST", 0, "", 0, 0, 15, api.SPID, "01", "0", "", api.SPID, "");
        byte[] content = args[2].getBytes("GBK");
        System.out.println("nCMPP_SendSubmit: " + api.nCMPP_SendSubmit(submit, "", args[1], content.length, content));

        RecCQuery query = new RecCQuery();
        // The query asks for today's counts, with the date written as yyyyMMdd.
        query.sTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
        query.sQueryCode = "";
        query.usReserve = "";
        System.out.println("nCMPP_SendQuery: " + api.nCMPP_SendQuery(query));

        RecCCMPPPacket pkg = new RecCCMPPPacket();
        boolean cancelSent = false, terminated = false;
        long last = System.currentTimeMillis();
        // last is reset only by a real packet, so the 20 seconds count time without traffic rather
        // than total run time.
        while (!terminated && System.currentTimeMillis() - last < 20000) {
            int ret = api.nCMPP_RecvPacket(pkg);
            // nCmdId -9 is skipped without touching last, so it never keeps the loop alive; -6
            // ends the loop.
            if (pkg.nCmdId == -9) continue;
            if (pkg.nCmdId == -6) {
                System.out.println("connection lost");
                break;
            }
            last = System.currentTimeMillis();
            switch (pkg.nCmdId) {
            case cmppPacket.CMPP_Submit_REP:
                System.out.println("submit answer: seq " + ret + " Result " + pkg.recSubmitRep.ucResult + " Msg_Id " + hex(pkg.recSubmitRep.usMsgId));
                // Only the first submit answer triggers a cancel, using the Msg_Id it carries.
                if (!cancelSent) {
                    RecCCancel cancel = new RecCCancel();
                    cancel.usMsgId = pkg.recSubmitRep.usMsgId;
                    System.out.println("nCMPP_SendCancel: " + api.nCMPP_SendCancel(cancel));
                    cancelSent = true;
                }
                break;
            case cmppPacket.CMPP_Deliver:
                // Return value 1 marks a status report, which needs no answer here; 0 marks an MO
                // message, answered below.
                if (ret == 1) {
                    RecCDeliverRcpt r = pkg.recReceipt;
                    System.out.println("status report: Msg_Id " + hex(r.usMsgId) + " " + r.sStat + " to " + r.sDstAddr.trim() + " done " + r.sDoneTime);
                    break;
                }
                RecCDeliver mo = pkg.recDeliver;
                // Format 8 is UCS-2, decoded as UTF-16BE; any other format is read as GBK.
                System.out.println("MO from " + mo.sSrcTermId.trim() + " to " + mo.sDstAddr.trim() + ": "
                        + new String(mo.usMsgContent, mo.ucMsgFmt == 8 ? "UTF-16BE" : "GBK"));
                RecCDeliverRep rep = new RecCDeliverRep();
                // The answer must carry the deliver's sequence id and Msg_Id, with Result 0 for
                // accepted.
                rep.nSeqId = mo.nSeqId;
                rep.usMsgId = mo.usMsgId;
                rep.ucResult = 0;
                System.out.println("nCMPP_SendDeliverRep: " + api.nCMPP_SendDeliverRep(rep));
                break;
            case cmppPacket.CMPP_Query_REP:
                RecCQueryRep q = pkg.recQueryRep;
                System.out.println("query answer: MT_TLMsg " + q.nMtTlMsg + " MT_Tlusr " + q.nMtTlUsr + " MT_Scs " + q.nMtScs + " MT_WT " + q.nMtWt
                        + " MT_FL " + q.nMtFl + " MO_Scs " + q.nMoScs + " MO_WT " + q.nMoWt + " MO_FL " + q.nMoFl);
                break;
            case cmppPacket.CMPP_Cancel_REP:
                System.out.println("cancel answer: seq " + ret + " Success_Id " + pkg.recCancelRep.ucSuccId);
                break;
            case cmppPacket.CMPP_Active_Test:
                // A gateway's active test is answered with its own sequence id.
                RecCActiveTestRep activeRep = new RecCActiveTestRep();
                activeRep.nSeqId = pkg.recActiveTest.nSeqId;
                System.out.println("gateway active test: nCMPP_SendActiveRep " + api.nCMPP_SendActiveRep(activeRep));
                break;
            case cmppPacket.CMPP_Terminate:
                RecCTerminateRep termRep = new RecCTerminateRep();
                termRep.nSeqId = pkg.recTerminate.nSeqId;
                // The terminate is answered before leaving the loop; nCMPP_Terminate below still
                // runs afterwards.
                api.nCMPP_ReplyTerminate(termRep);
                System.out.println("gateway terminated the session");
                terminated = true;
                break;
            default:
                System.out.println("packet 0x" + Integer.toHexString(pkg.nCmdId));
            }
        }
        System.out.println("nCMPP_Terminate: " + api.nCMPP_Terminate());
    }

    static String hex(byte[] id) {
        // BigInteger with signum 1 reads the 8 bytes as unsigned, so a Msg_Id whose top bit is set
        // prints as 16 hex digits rather than a negative number; %016x pads smaller values with
        // leading zeros.
        return String.format("%016x", new BigInteger(1, id));
    }
}
