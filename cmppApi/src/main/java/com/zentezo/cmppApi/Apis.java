/*
 * Implements a client API for a CMPP short-message gateway. Settings come from a properties file,
 * nCMPP_Connect opens a cmppSocket and runs the connect handshake, and the send methods build
 * request objects (submit, query, cancel, active test, terminate and the replies) that write to
 * that socket. Each request that takes a new sequence number reads and advances sock.seq while
 * holding the socket's monitor; query and cancel return that number and submit records it in
 * nSeqId, so the ids returned by the parse methods can be matched against them. nCMPP_RecvPacket
 * reads one packet and dispatches on its command id to a parse method that fills a fresh record.
 * The message length limits are static, so every instance shares them, and so do the segment
 * counting in getSendtimes and the cutting in nCMPP_SendSubmit.
 */
package com.zentezo.cmppApi;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class Apis {

    /**
     * Account id sent in the connect request. It comes from the SP_ID property, through the static
     * copy or through nCMPP_Init.
     */
    public String SPID;

    public String SPPassword;

    /**
     * Gateway host name or address from HostAddr. nCMPP_Connect trims it again and refuses to
     * connect when it is empty.
     */
    public String hostIp = "";

    public int port;

    /**
     * Protocol version written into the connect request. Only the constructor sets it.
     */
    public int version;

    /**
     * Version reported by the gateway. It keeps the constructor default until nCMPP_Connect reads
     * a connect response, and it is replaced even when that response carries a nonzero status.
     */
    public int sversion;

    String apiVersion;

    /**
     * Null until nCMPP_Connect creates it, and each connect replaces it with a new socket. Its seq
     * counter and monitor are shared by every sender on this instance.
     */
    public cmppSocket sock;

    /**
     * Segment size in bytes for Msg_Fmt 0. It is static, so a successful load in either init
     * method changes it for all instances.
     */
    public static int maxMsgLenAscii = 159;

    /**
     * Segment size in bytes for every Msg_Fmt other than 0.
     */
    public static int maxMsgLenOther = 140;

    /**
     * Static settings filled by nCMPP_Init1. Only instances built afterwards pick them up, because
     * the constructor copies them.
     */
    public static String SPID1 = "";

    public static String SPPassword1 = "";

    public static String hostIp1 = "";

    public static int port1;

    public static int version1;

    /**
     * Copies the static settings loaded by nCMPP_Init1, so nCMPP_Init1 must run before
     * construction for them to take effect. Without it the fields hold the static defaults: empty
     * strings and port 0, which nCMPP_Connect rejects.
     */
    public Apis() {
        SPID = SPID1;
        SPPassword = SPPassword1;
        hostIp = hostIp1;
        port = port1;
        version = 48;
        sversion = 16;
        apiVersion = "1.6";
        sock = null;
    }

    /**
     * Loads settings into the statics shared by all later instances. Returns -1 for a null or
     * empty path or when a required field is missing, -2 when the file cannot be read, -3 when
     * HostPort or either length key is absent, -4 for a non-numeric port or length, and 0 on
     * success. Fields read before the failing step stay assigned. For example, a bad
     * MaxMsgLenAscii still leaves SPID1, hostIp1 and port1 set.
     */
    public static int nCMPP_Init1(String sSPPro) {
        int nRet = -1;
        Properties sppro = new Properties();

        if (sSPPro == null || sSPPro.equals("")) {
            return nRet;
        }

        try (FileInputStream in = new FileInputStream(sSPPro)) {
            sppro.load(in);
        } catch (IOException e) {
            nRet = -2;
            return nRet;
        }

        SPID1 = sppro.getProperty("SP_ID", "");
        SPPassword1 = sppro.getProperty("SP_Pwd", "");
        hostIp1 = sppro.getProperty("HostAddr", "");
        String tmpPort = sppro.getProperty("HostPort", "");

        // getProperty with a "" default never returns null here, so only the empty test decides.
        if (tmpPort == null || tmpPort.equals("")) {
            nRet = -3;
            return nRet;
        } else {
            tmpPort = tmpPort.trim();
            try {
                port1 = Integer.parseInt(tmpPort);
            } catch (NumberFormatException e) {
                nRet = -4;
                return nRet;
            }
        }

        String tmpMsgLenAscii = sppro.getProperty("MaxMsgLenAscii", "");
        String tmpMsgLenOther = sppro.getProperty("MaxMsgLenOther", "");
        if (tmpMsgLenAscii == null || tmpMsgLenAscii.equals("") || 
            tmpMsgLenOther == null || tmpMsgLenOther.equals("")) {
            nRet = -3;
            return nRet;
        } else {
            tmpMsgLenAscii = tmpMsgLenAscii.trim();
            tmpMsgLenOther = tmpMsgLenOther.trim();
            try {
                // If the second value fails to parse after the first was stored, the catch below
                // resets both limits to 159 and 140.
                maxMsgLenAscii = Integer.parseInt(tmpMsgLenAscii);
                maxMsgLenOther = Integer.parseInt(tmpMsgLenOther);
                // The limits are capped, not rejected. MaxMsgLenAscii=200 becomes 159 and
                // MaxMsgLenOther=300 becomes 140, while 160 passes through unchanged. Values of
                // zero or below are kept as given.
                if (maxMsgLenAscii > 160) {
                    maxMsgLenAscii = 159;
                }

                if (maxMsgLenOther > 140) {
                    maxMsgLenOther = 140;
                }

                System.out.println("maxMsgLenAscii:" + maxMsgLenAscii);
                System.out.println("maxMsgLenOther:" + maxMsgLenOther);
            } catch (NumberFormatException e) {
                nRet = -4;
                maxMsgLenAscii = 159;
                maxMsgLenOther = 140;
                return nRet;
            }
        }

        // The emptiness test runs on the untrimmed host, so a host made only of spaces passes here
        // and is later trimmed to empty. A negative port also passes; nCMPP_Connect rejects it.
        if (!hostIp1.equals("") && !SPID1.equals("") && !SPPassword1.equals("") && port1 != 0) {
            nRet = 0;
            hostIp1 = hostIp1.trim();
        }

        return nRet;
    }

    /**
     * Same loading and return codes as nCMPP_Init1, but the account, host and port go into this
     * instance's fields. The two length limits are still written to the shared statics.
     */
    public int nCMPP_Init(String sSPPro) {
        int nRet = -1;
        Properties sppro = new Properties();

        if (sSPPro == null || sSPPro.equals("")) {
            return nRet;
        }

        try (FileInputStream in = new FileInputStream(sSPPro)) {
            sppro.load(in);
        } catch (IOException e) {
            nRet = -2;
            return nRet;
        }

        SPID = sppro.getProperty("SP_ID", "");
        SPPassword = sppro.getProperty("SP_Pwd", "");
        hostIp = sppro.getProperty("HostAddr", "");

        String tmpPort = sppro.getProperty("HostPort", "");

        if (tmpPort == null || tmpPort.equals("")) {
            nRet = -3;
            return nRet;
        } else {
            tmpPort = tmpPort.trim();
            try {
                port = Integer.parseInt(tmpPort);
            } catch (NumberFormatException e) {
                nRet = -4;
                return nRet;
            }
        }

        String tmpMsgLenAscii = sppro.getProperty("MaxMsgLenAscii", "");
        String tmpMsgLenOther = sppro.getProperty("MaxMsgLenOther", "");
        if (tmpMsgLenAscii == null || tmpMsgLenAscii.equals("") ||
            tmpMsgLenOther == null || tmpMsgLenOther.equals("")) {
            nRet = -3;
            return nRet;
        } else {
            tmpMsgLenAscii = tmpMsgLenAscii.trim();
            tmpMsgLenOther = tmpMsgLenOther.trim();
            try {
                maxMsgLenAscii = Integer.parseInt(tmpMsgLenAscii);
                maxMsgLenOther = Integer.parseInt(tmpMsgLenOther);
                if (maxMsgLenAscii > 160) {
                    maxMsgLenAscii = 159;
                }

                if (maxMsgLenOther > 140) {
                    maxMsgLenOther = 140;
                }

                System.out.println("maxMsgLenAscii:" + maxMsgLenAscii);
                System.out.println("maxMsgLenOther:" + maxMsgLenOther);
            } catch (NumberFormatException e) {
                nRet = -4;
                maxMsgLenAscii = 159;
                maxMsgLenOther = 140;
                return nRet;
            }
        }

        if (!hostIp.equals("") && !SPID.equals("") && !SPPassword.equals("") && port != 0) {
            nRet = 0;
            hostIp = hostIp.trim();
        }

        return nRet;
    }

    /**
     * Sends the reply to a received deliver. The sequence id and message id are taken from the
     * record rather than from sock.seq, so the reply carries the numbers of the deliver it
     * answers. Returns -1 for a null record, otherwise the send result.
     */
    public int nCMPP_SendDeliverRep(RecCDeliverRep precDeliverRep) {
        if (precDeliverRep == null) {
            return -1;
        }

        cmppDeliverRep deliverrep = new cmppDeliverRep(sock);
        deliverrep.setSequenceId(precDeliverRep.nSeqId);
        deliverrep.setcmppDeliverRep(precDeliverRep.usMsgId, precDeliverRep.ucResult);

        return deliverrep.sendcmppDeliverRep();
    }

    /**
     * Opens a new socket and logs in. Returns -1 for a missing host or a port of zero or below,
     * the negative code from socket setup, sending or reading (closing the socket each time), the
     * gateway's nonzero status (also closing the socket), -6 after 30 reads without a connect
     * response, or 0 on success.
     */
    public int nCMPP_Connect() {
        int readcode = 0;


        // A 10-digit month-day-hour-minute-second stamp of the local time, passed to the connect
        // request together with the account and password.
        SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmss");
        Date currentTime = new Date();

        String dateString = formatter.format(currentTime);

        if (hostIp == null)
            return -1;

        hostIp = hostIp.trim();
        if (hostIp.length() == 0) {
            return -1;
        }

        if (port <= 0)
            return -1;

        sock = new cmppSocket(hostIp, port);
        int initcode = sock.InitialSock();
        if (initcode < 0) {
            sock.closeSock();
            return initcode;
        }

        cmppConnect con = new cmppConnect(sock);

        // This uses the initial seq of the new socket and advances it under the same lock the
        // other senders use.
        synchronized (sock) {
            con.setSequenceId(sock.seq);
            sock.seq++;
        }
        con.setcmppConnects(this.SPID, this.SPPassword, version, dateString);

        int rescode = con.sendcmppConnect();
        if (rescode < 0) {
            sock.closeSock();
            return rescode;
        }

        cmppPacket packet = new cmppPacket(sock);

        // Each read that returns -9 counts as one try and waits one second, so the wait is about
        // 30 seconds at most. Packets with another command id also use up a try and are dropped.
        int i = 0;
        for (i = 0; i < 30; i++) {
            readcode = packet.readPacket();
            if (readcode == -9) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            } else if (readcode < 0) {
                sock.closeSock();
                return readcode;
            } else {
                int CommandID = packet.getCommandID();
                byte[] bodybytes = packet.getPacketBody();
                if (CommandID == cmppPacket.CMPP_Connect_REP) {
                    cmppConnectRep connectrep = new cmppConnectRep(bodybytes, 21);
                    int status = connectrep.getStatus();
                    connectrep.getAuthenticatorISMG();
                    // The gateway's version is stored before the status is checked, so
                    // nCMPP_GetHostVersion reports it after a refused login too.
                    sversion = connectrep.getVersion();

                    if (status != 0) {
                        sock.closeSock();
                        return status;
                    } else {
                        return 0;
                    }
                }
            }
        }

        if (i >= 30) {
            sock.closeSock();
            return -6;
        }

        return readcode;
    }

    /**
     * Sends a terminate request and always ends with the socket closed. Returns -1 without a
     * socket, a negative send or read code, or the result of closeSock.
     */
    public int nCMPP_Terminate() {
        if (sock == null) {
            return -1;
        }

        cmppTerminate terminate = new cmppTerminate(sock);

        synchronized (sock) {
            terminate.setSequenceId(sock.seq);
            sock.seq++;
            // The counter wraps before it reaches Integer.MAX_VALUE and restarts at 2. Every
            // sender except nCMPP_Connect applies the same rule.
            if (sock.seq == Integer.MAX_VALUE) {
                sock.seq = 0x2;
            }
        }

        int rescode = terminate.sendTerminate();

        if (rescode < 0) {
            sock.closeSock();
            return rescode;
        }

        cmppPacket packet = new cmppPacket(sock);
        // Waits at most 15 reads for the terminate response. The socket is closed whether or not
        // the response arrived, and on a read error too.
        for (int i = 0; i < 15; i++) {
            rescode = packet.readPacket();
            if (rescode == -9)
            {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            } else if (rescode < 0) {
                sock.closeSock();
                return rescode;
            } else {
                int CommandID = packet.getCommandID();
                if (CommandID == cmppPacket.CMPP_Terminate_REP) {
                    break;
                }
            }
        }

        return sock.closeSock();
    }

    /**
     * Converts the long msgid with cmppCommon.LongToBytes8 and forwards it with fee terminal type
     * 0, destination terminal type 0 and an empty link id.
     */
    public int nCMPP_PrepSubmit(RecCSubmit precSubmit, long msgid, int ucPkTotal, int ucPkNumber,
                                int ucRegisterDelivery, int ucMsgLevel, String sServiceId, int ucFeeUserType,
                                String sFeeTerminalId, int ucTpPid, int ucTpUdhi, int ucMsgFmt, String sMsgSrc, String sFeeType,
                                String sFeeCode, String sAtTime, String sSrcTerminalId, String reserve) {
        byte[] usMsgId = cmppCommon.LongToBytes8(msgid);

        return nCMPP_PrepSubmit(precSubmit, usMsgId, ucPkTotal, ucPkNumber, ucRegisterDelivery, ucMsgLevel, sServiceId,
                                ucFeeUserType, sFeeTerminalId, 0, ucTpPid, ucTpUdhi, ucMsgFmt, sMsgSrc, sFeeType, sFeeCode,
                                sAtTime, sSrcTerminalId, 0, "");

    }

    /**
     * Forwards to the full overload with an empty link id.
     */
    public int nCMPP_PrepSubmit(RecCSubmit precSubmit, byte[] usMsgId, int ucPkTotal, int ucPkNumber,
                                int ucRegisterDelivery, int ucMsgLevel, String sServiceId, int ucFeeUserType,
                                String sFeeTerminalId, int ucFeeTermType, int ucTpPid, int ucTpUdhi, int ucMsgFmt, String sMsgSrc, String sFeeType,
                                String sFeeCode, String sAtTime, String sSrcTerminalId, int ucDstTermType) {

        return nCMPP_PrepSubmit(precSubmit, usMsgId, ucPkTotal, ucPkNumber, ucRegisterDelivery, ucMsgLevel, sServiceId,
                                ucFeeUserType, sFeeTerminalId, ucFeeTermType, ucTpPid, ucTpUdhi, ucMsgFmt, sMsgSrc, sFeeType, sFeeCode,
                                sAtTime, sSrcTerminalId, ucDstTermType, "");

    }

    /**
     * Stores the submit parameters in the record and does not send. Returns -1 for a null record,
     * otherwise 0. With ucPkTotal and ucPkNumber both 0, nCMPP_SendSubmit numbers the segments
     * itself. The valid time, destinations and content are set later by nCMPP_SendSubmit.
     */
    public int nCMPP_PrepSubmit(RecCSubmit precSubmit, byte[] usMsgId, int ucPkTotal, int ucPkNumber,
                                int ucRegisterDelivery, int ucMsgLevel, String sServiceId, int ucFeeUserType,
                                String sFeeTerminalId, int ucFeeTermType, int ucTpPid, int ucTpUdhi, int ucMsgFmt, String sMsgSrc, String sFeeType,
                                String sFeeCode, String sAtTime, String sSrcTerminalId, int ucDstTermType, String sLinkId) {
        if (precSubmit == null) {
            return -1;
        }

        precSubmit.usMsgId = usMsgId;
        precSubmit.ucPkTotal = ucPkTotal;
        precSubmit.ucPkNumber = ucPkNumber;
        precSubmit.ucRegister = ucRegisterDelivery;
        precSubmit.ucMsgLevel = ucMsgLevel;
        precSubmit.sServiceId = sServiceId;
        precSubmit.ucFeeUserType = ucFeeUserType;
        precSubmit.sFeeTermId = sFeeTerminalId;
        precSubmit.ucFeeTermType = ucFeeTermType;
        precSubmit.ucTpPid = ucTpPid;
        precSubmit.ucTpUdhi = ucTpUdhi;
        precSubmit.ucMsgFmt = ucMsgFmt;
        precSubmit.sMsgSrc = sMsgSrc;
        precSubmit.sFeeType = sFeeType;
        precSubmit.sFeeCode = sFeeCode;
        precSubmit.sAtTime = sAtTime;
        precSubmit.sSrcTermId = sSrcTerminalId;
        precSubmit.ucDstTermType = ucDstTermType;
        precSubmit.sLinkId = sLinkId;

        return 0;
    }

    /**
     * Splits a comma-separated list and trims each entry. For example, "a, b,,c," yields "a", "b",
     * "", "c", "". Empty entries are kept, and a string without commas yields one entry.
     */
    Vector parseAllSubscribers(String sDestTerminalId) {
        if (sDestTerminalId == null) {
            return null;
        }

        int first;
        String subs_id;
        Vector subsList = new Vector();

        while (true) {
            first = sDestTerminalId.indexOf(',');
            if (first == -1) {
                subsList.add(sDestTerminalId.trim());
                break;
            }

            subs_id = sDestTerminalId.substring(0, first);
            subsList.addElement(subs_id.trim());
            sDestTerminalId = sDestTerminalId.substring(first + 1);
        }

        return subsList;
    }

    /**
     * It is static because it reads only the static length limits. nCMPP_SendSubmit calls it
     * before cutting the message, so the count and the cuts come from the same rule.
     */
    static int getSendtimes(int data_coding, byte[] message) {
        int send_times;
        int packet_length;

        if (data_coding == 0) {
            packet_length = maxMsgLenAscii;
        } else {
            packet_length = maxMsgLenOther;
        }

        // Counts segments the way nCMPP_SendSubmit cuts them: a cut every packet_length bytes,
        // moved one byte back for Msg_Fmt 15 when it would split a double-byte character, until
        // the rest fits in one segment. For example 300 bytes at 140 per segment gives 3 and an
        // empty message gives 1. The loop stops at 30, so any longer message also reports 30.
        int packet_end = 0;
        for (send_times = 1; send_times < 30; send_times++) {
            if (message.length - packet_end <= packet_length) {
                break;
            }
            int packet_beg = packet_end;
            packet_end += packet_length;
            if (data_coding == 15 && !cmppCommon.notHalfChar(message, packet_beg, packet_end)) {
                packet_end--;
            }
        }

        return send_times;
    }

    /**
     * Sends the content once to each recipient, split into segments of up to packet_length bytes.
     * Returns -1 for null or empty arguments or a negative nMsgLen, -7 without a socket, -9 when a
     * given total is below the given number, -10 when numbering was supplied but more than one
     * segment is needed, or the first negative send code. On success it returns recipients times
     * segments; for example, 3 recipients and 300 bytes at 140 per segment give 3 × 3 = 9.
     */
    public int nCMPP_SendSubmit(RecCSubmit precSubmit, String sValidTime, String sDestTerminalId, int nMsgLen,
                                byte[] usMsgContent) {
        if (precSubmit == null || sDestTerminalId == null || usMsgContent == null) {
            return -1;
        }

        if (nMsgLen < 0) {
            return -1;
        }

        if (sDestTerminalId.length() == 0) {
            return -1;
        }

        if (sock == null)
            return -7;

        int packet_length;
        if (precSubmit.ucMsgFmt == 0) {
            packet_length = maxMsgLenAscii;
        } else {
            packet_length = maxMsgLenOther;
        }

        System.out.println("precSubmit.ucPkTotal:" + precSubmit.ucPkTotal);
        System.out.println("precSubmit.ucPkNumber:" + precSubmit.ucPkNumber);

        precSubmit.sValidTime = sValidTime;
        precSubmit.sDstTermId = sDestTerminalId;
        // nMsgLen is only stored. The segmenting below uses usMsgContent.length.
        precSubmit.ucMsgLen = nMsgLen;
        precSubmit.usMsgContent = usMsgContent;

        // Segment numbering is generated per packet only when neither total nor number was given
        boolean needUdhi_header = false;
        // Only Udhi values 0 and 1 can turn on generated numbering. With any other value
        // needUdhi_header stays false, so a message longer than one segment returns -10.
        switch (precSubmit.ucTpUdhi) {
        case 0:
        case 1:
            if (precSubmit.ucPkTotal == 0 && precSubmit.ucPkNumber == 0) {
                needUdhi_header = true;
            }
            if (precSubmit.ucPkTotal > 0 && precSubmit.ucPkNumber > 0) {
                if (precSubmit.ucPkTotal < precSubmit.ucPkNumber) {
                    return -9;
                }
            }
            break;
        default:
            break;
        }

        int code;

        Vector vSubsId = parseAllSubscribers(sDestTerminalId);
        if (vSubsId == null)
            return -2;

        int send_times = getSendtimes(precSubmit.ucMsgFmt, usMsgContent);

        // One cmppSubmit is filled with the shared fields once and reused for every packet. Only
        // the sequence id, the segment numbering, the recipient and the payload change per send.
        cmppSubmit submit = new cmppSubmit(sock);
        submit.setMsgId(precSubmit.usMsgId);
        submit.setPkTotal(precSubmit.ucPkTotal);
        submit.setPkNumber(precSubmit.ucPkNumber);
        submit.setRegisteredDelivery(precSubmit.ucRegister);
        submit.setMsgLevel(precSubmit.ucMsgLevel);
        submit.setServiceId(precSubmit.sServiceId);
        submit.setFeeUserType(precSubmit.ucFeeUserType);
        submit.setFeeterminalid(precSubmit.sFeeTermId);
        submit.setFeeTerminalType(precSubmit.ucFeeTermType);
        submit.setTppid(precSubmit.ucTpPid);
        submit.setTpudhi(precSubmit.ucTpUdhi);
        submit.setMsgFmt(precSubmit.ucMsgFmt);
        submit.setMsgSrc(precSubmit.sMsgSrc);
        submit.setFeeType(precSubmit.sFeeType);
        submit.setFeeCode(precSubmit.sFeeCode);
        submit.setValidTime(precSubmit.sValidTime);
        submit.setAtTime(precSubmit.sAtTime);
        submit.setSrcTerminalId(precSubmit.sSrcTermId);
        submit.setDestTerminalType(precSubmit.ucDstTermType);
        submit.setLinkID(precSubmit.sLinkId);

        for (int i = 0; i < vSubsId.size(); i++) {
            String subs_id = (String)vSubsId.elementAt(i);
            if (subs_id == null) {
                continue;
            }
            subs_id = subs_id.trim();

            // The cut positions restart for each recipient, so every recipient receives the whole
            // set of segments with its own sequence numbers.
            int packet_beg = 0;
            int packet_end = 0;
            int msg_len = packet_length;
            byte[] msg = new byte[packet_length];

            for (int j = 0; j < send_times; j++) {
                synchronized (sock) {
                    // Records the number the first segment takes, so submit responses can be
                    // matched against it.
                    if (i == 0 && j == 0) {
                        precSubmit.nSeqId = sock.seq;
                    }
                    submit.setSequenceId(sock.seq);
                    sock.seq = sock.seq + 1;

                    if (sock.seq == Integer.MAX_VALUE) {
                        sock.seq = 0x2;
                    }
                }

                if (needUdhi_header == true) {
                    // Writing the numbers back into the record leaves them nonzero after the call.
                    // A later call with the same record therefore no longer generates numbering.
                    precSubmit.ucPkTotal = send_times;
                    precSubmit.ucPkNumber = j + 1;
                    submit.setPkTotal(precSubmit.ucPkTotal);
                    submit.setPkNumber(precSubmit.ucPkNumber);
                } else if (send_times > 1) {
                    // This return happens after a sequence number has been consumed and before any
                    // packet is sent for this recipient.
                    return -10;
                }

                // The last segment takes everything from packet_end to the end of the content,
                // copied into an array of exact length. For a single-segment message packet_end is
                // still 0, so the whole content is sent. With 300 bytes at 140, the third segment
                // is bytes 280 to 299, 20 bytes long.
                if (j + 1 == send_times) {
                    cmppCommon.BytesCopy(usMsgContent, msg, packet_end, usMsgContent.length - 1, 0);
                    msg_len = usMsgContent.length - packet_end;
                    byte[] tmp = new byte[msg_len];
                    cmppCommon.BytesCopy(msg, tmp, 0, msg_len - 1, 0);
                    submit.setRequiredItems(subs_id, msg_len, tmp);
                } else {
                    packet_beg = packet_end;
                    packet_end += packet_length;
                    // Avoid splitting a double-byte character across two segments
                    if (precSubmit.ucMsgFmt == 15) {
                        if (!cmppCommon.notHalfChar(usMsgContent, packet_beg, packet_end)) {
                            packet_end--;
                        }
                    }
                    // Non-final segments reuse the fixed-size msg buffer. The length passed with
                    // it tells the request how many bytes are payload.
                    cmppCommon.BytesCopy(usMsgContent, msg, packet_beg, packet_end - 1, 0);
                    submit.setRequiredItems(subs_id, packet_end - packet_beg, msg);
                }

                // A failed send stops everything at once, so earlier recipients may already have
                // received their segments.
                code = submit.sendCmppSubmit();

                if (code < 0) {
                    return code;
                }

            }
        }

        return vSubsId.size() * send_times;

    }

    /**
     * Sends a link check under a fresh sequence number. Returns -1 without a socket, otherwise the
     * send result, not the sequence number.
     */
    public int nCMPP_SendActive() {
        if (sock == null) {
            return -1;
        }
        cmppActiveTest active = new cmppActiveTest(sock);
        synchronized (sock) {
            active.setSequenceId(sock.seq);
            sock.seq = sock.seq + 1;
            if (sock.seq == Integer.MAX_VALUE) {
                sock.seq = 0x2;
            }
        }

        return active.sendActiveTest();
    }

    /**
     * Answers a received active test, echoing its sequence id and sending the record's success id.
     * Returns -1 without a socket, -2 for a null record, otherwise the send result.
     */
    public int nCMPP_SendActiveRep(RecCActiveTestRep precActiveRep) {
        if (sock == null) {
            return -1;
        }

        if (precActiveRep == null) {
            return -2;
        }

        cmppActiveTestRep activerep = new cmppActiveTestRep(sock);
        activerep.setSequenceId(precActiveRep.nSeqId);
        activerep.setSuccessId(precActiveRep.ucSuccId);
        return activerep.sendcmppActivetestRep();
    }

    /**
     * Returns the command id of the packet just read, or the negative read code. nCMPP_RecvPacket
     * stores this value directly as nCmdId.
     */
    public int nCMPP_getPacket(cmppPacket usPacket) {
        if (usPacket == null) {
            return -1;
        }

        int rescode;

        // The read is serialized on the connection's read lock so two readers cannot interleave
        // bytes of one packet.
        synchronized (usPacket.conn.readLock) {
            rescode = usPacket.readPacket();
            if (rescode < 0) {
                return rescode;
            }
        }

        return usPacket.getCommandID();
    }

    /**
     * The registered-delivery flag decides the record. With 0 it fills precDeliver as an incoming
     * message, with 1 it fills precReceipt as a status report for an earlier submit, and with any
     * other value it fills neither. The flag is returned, or -1 when an argument is null.
     */
    public int nCMPP_ParseDeliver(cmppPacket usPkgRecv, RecCDeliver precDeliver, RecCDeliverRcpt precReceipt) {
        if (usPkgRecv == null) {
            return -1;
        }

        if (precDeliver == null) {
            return -1;
        }

        if (precReceipt == null) {
            return -1;
        }

        cmppDeliver deliver = new cmppDeliver(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);
        int isReceipt = deliver.getRegisteredDelivery();

        if (isReceipt == 0) {
            precDeliver.nSeqId = usPkgRecv.getSequenceId();
            precDeliver.usMsgId = deliver.getMsgId();
            precDeliver.sDstAddr = deliver.getDestnationId();
            precDeliver.sServiceId = deliver.getServiceId();
            precDeliver.ucTpPid = deliver.getTPpid();
            precDeliver.ucTpUdhi = deliver.getTPudhi();
            precDeliver.ucMsgFmt = deliver.getMsgFmt();
            precDeliver.sSrcTermId = deliver.getSrcTerminalId();
            precDeliver.ucSrcTermType = deliver.getSrcTerminalType();
            precDeliver.ucRegister = isReceipt;
            precDeliver.ucMsgLen = deliver.getMsgLength();
            precDeliver.usMsgContent = deliver.getMsgContent();
            precDeliver.sLinkId = deliver.getLinkId();
        }

        if (isReceipt == 1) {
            precReceipt.nSeqId = usPkgRecv.getSequenceId();
            precReceipt.usMsgId = deliver.getReceiptMsgId();
            precReceipt.sStat = deliver.getReceiptStat();
            precReceipt.sSubmitTime = deliver.getReceiptSubmitTime();
            precReceipt.sDoneTime = deliver.getReceiptDoneTime();
            precReceipt.sDstAddr = deliver.getReceiptDestTerminalId();
            precReceipt.nSmscSeqId = deliver.getReceiptSMSCSequence();

        }

        return isReceipt;

    }

    /**
     * Fills the record and returns the packet's sequence id. That id equals the nSeqId recorded by
     * nCMPP_SendSubmit for the first segment sent, so the result can be matched to its request.
     */
    public int nCMPP_ParseSubmitRep(cmppPacket usPkgRecv, RecCSubmitRep precSubmitRep) {
        if (usPkgRecv == null)
            return -1;
        if (precSubmitRep == null)
            return -1;

        int nRet = usPkgRecv.getSequenceId();

        cmppSubmitRep submitrep = new cmppSubmitRep(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);

        precSubmitRep.nSeqId = nRet;
        precSubmitRep.usMsgId = submitrep.getMsgId();
        precSubmitRep.ucResult = submitrep.getResult();
        return nRet;
    }

    /**
     * Returns the sequence id of an active-test reply and stores it together with the reply's
     * success id.
     */
    public int nCMPP_ParseActiveRep(cmppPacket usPkgRecv, RecCActiveTestRep precActiveRep) {
        if (usPkgRecv == null) {
            return -1;
        }

        if (precActiveRep == null) {
            return -1;
        }

        int nRet = usPkgRecv.getSequenceId();

        cmppActiveTestRep atestrep = new cmppActiveTestRep(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);

        precActiveRep.nSeqId = nRet;
        precActiveRep.ucSuccId = atestrep.getSuccessId();

        return nRet;
    }

    /**
     * The active test has no body worth reading, so only its sequence id is kept. The caller
     * echoes it with nCMPP_SendActiveRep.
     */
    public int nCMPP_ParseActive(cmppPacket usPkgRecv, RecCActiveTest precActive) {
        if (usPkgRecv == null) {
            return -1;
        }

        if (precActive == null) {
            return -1;
        }

        int nRet = usPkgRecv.getSequenceId();

        precActive.nSeqId = nRet;

        return nRet;
    }

    /**
     * Returns the sequence id of a gateway terminate request, so nCMPP_ReplyTerminate can answer
     * with the same number.
     */
    public int nCMPP_ParseTerminate(cmppPacket usPkgRecv) {
        if (usPkgRecv == null) {
            return -1;
        }

        return usPkgRecv.getSequenceId();
    }

    /**
     * Replies with the sequence id taken from the record, not a new one. It does not close the
     * socket. Returns -1 for a null record, a negative send code, or 0.
     */
    public int nCMPP_ReplyTerminate(RecCTerminateRep precPkg) {
        if (precPkg == null) {
            return -1;
        }

        cmppTerminateRep termrep = new cmppTerminateRep(sock);
        termrep.setSequenceId(precPkg.nSeqId);
        int code = termrep.sendTerminateRep();
        if (code < 0) {
            return code;
        }
        return 0;
    }

    /**
     * Fills a fixed description and the fixed number 18; no connection is needed. Returns -1 only
     * for a null record.
     */
    public int nCMPP_GetApiVersion(RecCVerInfo versInfo) {
        if (versInfo == null) {
            return -1;
        }

        versInfo.sVerDesc = "Program cmppapi.jar( Java )" + "SAMPLESOFT CMPP 3.0 Application Program Interface - Java"
                            + "\nCMPPAPI v1.6  \n" + "\nCopyright@ 2003 SampleSoft Inc.";
        versInfo.ApiVerInfo = 18;
        return 0;
    }

    /**
     * Gives the constructor default until nCMPP_Connect has read a connect response.
     */
    public int nCMPP_GetHostVersion() {
        return sversion;
    }

    /**
     * Sends a statistics query. Returns -1 for a null record or no socket, a negative send code,
     * or on success the sequence number used, so nCMPP_ParseQueryRep results can be matched to it.
     */
    public int nCMPP_SendQuery(RecCQuery precQuery) {
        if (precQuery == null)
            return -1;

        if (sock == null)
            return -1;

        cmppQuery query = new cmppQuery(sock);

        int nRet;
        synchronized (sock) {
            // The number is read and advanced inside the same lock, so concurrent senders never
            // get the same value.
            nRet = sock.seq;
            query.setSequenceId(sock.seq);
            sock.seq++;
            if (sock.seq == Integer.MAX_VALUE) {
                sock.seq = 0x2;
            }
        }
        query.setcmppQuerys(precQuery.sTime, precQuery.ucQueryType, precQuery.sQueryCode, precQuery.usReserve);
        int code = query.sendcmppQuery();
        if (code < 0)
            return code;

        return nRet;
    }

    /**
     * Copies the query reply fields into the record. The eight counters are kept as the reply
     * reports them. Returns the sequence id.
     */
    public int nCMPP_ParseQueryRep(cmppPacket usPkgRecv, RecCQueryRep precQueryRep) {
        if (usPkgRecv == null)
            return -1;

        if (precQueryRep == null)
            return -1;

        int nRet = usPkgRecv.getSequenceId();

        cmppQueryRep queryRep = new cmppQueryRep(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);
        precQueryRep.nSeqId = nRet;
        precQueryRep.sTime = queryRep.getTime();
        precQueryRep.ucQueryType = queryRep.getQueryType();
        precQueryRep.sQueryCode = queryRep.getQueryCode();

        precQueryRep.nMtTlMsg = queryRep.getMTTLMsg();
        precQueryRep.nMtTlUsr = queryRep.getMTTlusr();
        precQueryRep.nMtScs = queryRep.getMTScs();
        precQueryRep.nMtWt = queryRep.getMTWT();
        precQueryRep.nMtFl = queryRep.getMTFL();
        precQueryRep.nMoScs = queryRep.getMOScs();
        precQueryRep.nMoWt = queryRep.getMOWT();
        precQueryRep.nMoFl = queryRep.getMOFL();

        return nRet;
    }

    /**
     * Sends a cancel for preCancel.usMsgId. The sequence number is returned on success and also
     * stored in the record. Returns -1 for a null record or no socket, or a negative send code.
     */
    public int nCMPP_SendCancel(RecCCancel preCancel) {
        if (preCancel == null)
            return -1;

        if (sock == null)
            return -1;

        cmppCancel cancel = new cmppCancel(sock);
        int nRet;

        synchronized (sock) {
            nRet = sock.seq;
            preCancel.nSeqId = nRet;
            cancel.setSequenceId(sock.seq);
            sock.seq++;
            if (sock.seq == Integer.MAX_VALUE) {
                sock.seq = 0x2;
            }
        }

        cancel.setMsgId(preCancel.usMsgId);
        int code = cancel.sendcmppCancel();
        if (code < 0) {
            return code;
        }

        return nRet;
    }

    /**
     * Returns the reply's sequence id after storing it and the success id in the record.
     */
    public int nCMPP_ParseCancelRep(cmppPacket usPkgRecv, RecCCancelRep precCancelRep) {
        if (usPkgRecv == null) {
            return -1;
        }

        if (precCancelRep == null) {
            return -1;
        }

        int nRet = usPkgRecv.getSequenceId();
        precCancelRep.nSeqId = nRet;

        cmppCancelRep cancelRep = new cmppCancelRep(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);
        precCancelRep.ucSuccId = cancelRep.getSuccessId();

        return nRet;
    }

    /**
     * Dispatches on nCmdId to the matching send method and returns its result, or -1 for a command
     * id with no case. For a submit, recSubmit must already hold the valid time, destinations,
     * length and content, because those are read from it as arguments.
     */
    public int nCMPP_SendPacket(RecCCMPPPacket precPkg) {
        if (precPkg == null) {
            return -1;
        }

        int nRet = -1;

        switch (precPkg.nCmdId) {
        case cmppPacket.CMPP_Connect:
            nRet = nCMPP_Connect();
            break;
        case cmppPacket.CMPP_Submit:
            nRet = nCMPP_SendSubmit(precPkg.recSubmit, precPkg.recSubmit.sValidTime, precPkg.recSubmit.sDstTermId,
                                    precPkg.recSubmit.ucMsgLen, precPkg.recSubmit.usMsgContent);
            break;
        case cmppPacket.CMPP_Deliver_REP:
            nRet = nCMPP_SendDeliverRep(precPkg.recDeliverRep);
            break;
        case cmppPacket.CMPP_Active_Test:
            nRet = nCMPP_SendActive();
            break;
        case cmppPacket.CMPP_Active_Test_REP:
            nRet = nCMPP_SendActiveRep(precPkg.recActiveTestRep);
            break;
        case cmppPacket.CMPP_Terminate:
            nRet = nCMPP_Terminate();
            break;
        case cmppPacket.CMPP_Query:
            if (precPkg == null) {
                System.out.println("precPkg is null");
            }

            nRet = nCMPP_SendQuery(precPkg.recQuery);
            break;
        case cmppPacket.CMPP_Cancel:
            nRet = nCMPP_SendCancel(precPkg.recCancel);
            break;
        default:
            break;
        }
        return nRet;
    }

    /**
     * Reads one packet and stores its command id, or the negative read code, in nCmdId. A fresh
     * record is created only for the case that matches. Parsed cases return the sequence id
     * (deliver returns the registered-delivery flag). Any other value, including a negative code
     * or an id such as CMPP_Connect_REP, comes back unchanged.
     */
    public int nCMPP_RecvPacket(RecCCMPPPacket precPkg) {
        if (precPkg == null) {
            return -1;
        }

        cmppPacket usPacket = new cmppPacket(sock);
        int nRet = nCMPP_getPacket(usPacket);

        precPkg.nCmdId = nRet;

        switch (precPkg.nCmdId) {
        case cmppPacket.CMPP_Terminate:
            nRet = nCMPP_ParseTerminate(usPacket);
            precPkg.recTerminate = new RecCTerminate();
            precPkg.recTerminate.nSeqId = nRet;
            break;
        case cmppPacket.CMPP_Submit_REP:
            precPkg.recSubmitRep = new RecCSubmitRep();
            nRet = nCMPP_ParseSubmitRep(usPacket, precPkg.recSubmitRep);
            break;
        case cmppPacket.CMPP_Deliver:
            precPkg.recDeliver = new RecCDeliver();
            precPkg.recReceipt = new RecCDeliverRcpt();
            nRet = nCMPP_ParseDeliver(usPacket, precPkg.recDeliver, precPkg.recReceipt);
            break;

        case cmppPacket.CMPP_Active_Test:
            precPkg.recActiveTest = new RecCActiveTest();
            nRet = nCMPP_ParseActive(usPacket, precPkg.recActiveTest);
            break;
        case cmppPacket.CMPP_Active_Test_REP:
            precPkg.recActiveTestRep = new RecCActiveTestRep();
            nRet = nCMPP_ParseActiveRep(usPacket, precPkg.recActiveTestRep);
            break;

        case cmppPacket.CMPP_Query_REP:
            precPkg.recQueryRep = new RecCQueryRep();
            nRet = nCMPP_ParseQueryRep(usPacket, precPkg.recQueryRep);
            break;
        case cmppPacket.CMPP_Cancel_REP:
            precPkg.recCancelRep = new RecCCancelRep();
            nRet = nCMPP_ParseCancelRep(usPacket, precPkg.recCancelRep);
            break;

        default:
            break;
        }
        return nRet;
    }
}
