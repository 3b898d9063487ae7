/*
 * Client side of a CMPP short-message link. Settings come from a properties file, either into
 * static fields that the constructor copies (nCMPP_Init1) or into one instance (nCMPP_Init).
 * nCMPP_Connect then opens a cmppSocket and logs in. After that, the send methods build request
 * packets on that socket, and nCMPP_RecvPacket reads one packet and routes it by command id to a
 * parse method that fills a record. Each new request reads and advances sock.seq inside
 * synchronized(sock), so concurrent callers don't take the same id, while replies echo the id of
 * the packet they answer. The per-packet length limits are static and shared by every instance,
 * and the send and receive calls rely on the socket that nCMPP_Connect sets.
 */
package com.zentezo.cmppApi;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class ApisOther
{
	/**
	 * Largest number of content bytes per submit packet: maxMsgLenAscii when Msg_Fmt is 0,
	 * maxMsgLenOther otherwise. Either init method overwrites both, clamping them to 159 and 140.
	 */
	public static int maxMsgLenAscii = 159;
	public static int maxMsgLenOther = 140;
	String apiVersion;
	/**
	 * version is sent in the login packet; sversion keeps 16 until a connect response replaces it
	 * with the gateway's reported version.
	 */
	public int version;
	public int sversion;
	public String SPID;
	public String SPPassword;
	public String hostIp = "";
	public int port;
	/**
	 * Stays null until nCMPP_Connect builds it; submit, active test, query, cancel and terminate
	 * check for null before using it.
	 */
	public cmppSocket sock;
	/**
	 * Static settings filled by nCMPP_Init1 and copied by the constructor, so nCMPP_Init1 must run
	 * before construction for an instance to see them.
	 */
	public static String SPID1 = "";
	public static String SPPassword1 = "";
	public static String hostIp1 = "";
	public static int port1;
	public static int version1;

	/**
	 * Copies whatever nCMPP_Init1 last stored; before any init call the strings are empty and the
	 * port is 0, which makes nCMPP_Connect return -1.
	 */
	public ApisOther()
	{
		this.SPID = SPID1;
		this.SPPassword = SPPassword1;
		this.hostIp = hostIp1;
		this.port = port1;
		this.version = 48;
		this.sversion = 16;
		this.apiVersion = "1.6";
		this.sock = null;
	}

	/**
	 * Returns -1 for an empty path, -2 if the file can't be read, -3 if HostPort or either length
	 * is missing, -4 if one is not an integer, and -1 if host, id or password is empty or the port
	 * is 0. It returns 0 only when all checks pass. Static fields assigned before a failing check
	 * keep their new values.
	 */
	public static int nCMPP_Init1(String pathName)
	{
		Properties prop = new Properties();
		int iRet = -1;
		if ((pathName == null) || (pathName.equals(""))) {
			return -1;
		}
		try (FileInputStream in = new FileInputStream(pathName)) {
			prop.load(in);
		} catch (IOException e) {
			iRet = -2;
			return iRet;
		}
		SPID1 = prop.getProperty("SP_ID", "");
		SPPassword1 = prop.getProperty("SP_Pwd", "");
		hostIp1 = prop.getProperty("HostAddr", "");

		String sport = prop.getProperty("HostPort", "");
		if ((sport == null) || (sport.equals("")))
		{
			return -3;
		}
		sport = sport.trim();
		try {
			port1 = Integer.parseInt(sport);
		} catch (NumberFormatException e) {
			iRet = -4;

			return iRet;
		}
		String smaxMsgAscii = prop.getProperty("MaxMsgLenAscii", "");
		String smaxMsgOther = prop.getProperty("MaxMsgLenOther", "");
		// Both length keys must be present; a missing one returns -3 before either static limit is
		// touched.
		if (((smaxMsgAscii == null) || (smaxMsgAscii.equals(""))) ||

		((smaxMsgOther == null) || (smaxMsgOther.equals(""))))
		{
			return -3;
		}

		smaxMsgAscii = smaxMsgAscii.trim();
		smaxMsgOther = smaxMsgOther.trim();
		try {
			maxMsgLenAscii = Integer.parseInt(smaxMsgAscii);
			maxMsgLenOther = Integer.parseInt(smaxMsgOther);

			// Clamping example: 200 becomes 159, while exactly 160 is above neither test and stays
			// 160; an Other value of 150 becomes 140.
			if (maxMsgLenAscii > 160) {
				maxMsgLenAscii = 159;
			}
			if (maxMsgLenOther > 140) {
				maxMsgLenOther = 140;
			}
			System.out.println("maxMsgLenAscii:" + maxMsgLenAscii);
			System.out.println("maxMsgLenOther:" + maxMsgLenOther);
		} catch (NumberFormatException e) {
			iRet = -4;

			// Both limits go back to their defaults on a parse failure, even if the ASCII value
			// had already parsed.
			maxMsgLenAscii = 159;
			maxMsgLenOther = 140;

			return iRet;
		}

		if ((!hostIp1.equals("")) && (!SPID1.equals("")) && (!SPPassword1.equals("")) && (port1 != 0))
		{
			iRet = 0;

			// The host is trimmed only on success; the id and password are stored exactly as read.
			hostIp1 = hostIp1.trim();
		}

		return iRet;
	}

	/**
	 * Same checks and return codes as nCMPP_Init1, but the connection settings land on this
	 * instance. The length limits are still static, so this call changes them for every instance.
	 */
	public int nCMPP_Init(String pathName)
	{
		Properties prop = new Properties();
		int iRet = -1;
		if ((pathName == null) || (pathName.equals(""))) {
			return -1;
		}
		try (FileInputStream in = new FileInputStream(pathName)) {
			prop.load(in);
		} catch (IOException e) {
			iRet = -2;
			return iRet;
		}
		this.SPID = prop.getProperty("SP_ID", "");
		this.SPPassword = prop.getProperty("SP_Pwd", "");
		this.hostIp = prop.getProperty("HostAddr", "");

		String sport = prop.getProperty("HostPort", "");
		if ((sport == null) || (sport.equals("")))
		{
			return -3;
		}
		sport = sport.trim();
		try {
			this.port = Integer.parseInt(sport);
		} catch (NumberFormatException e) {
			iRet = -4;

			return iRet;
		}
		String smaxMsgAscii = prop.getProperty("MaxMsgLenAscii", "");
		String smaxMsgOther = prop.getProperty("MaxMsgLenOther", "");
		if (((smaxMsgAscii == null) || (smaxMsgAscii.equals(""))) ||

		((smaxMsgOther == null) || (smaxMsgOther.equals(""))))
		{
			return -3;
		}

		smaxMsgAscii = smaxMsgAscii.trim();
		smaxMsgOther = smaxMsgOther.trim();
		try {
			maxMsgLenAscii = Integer.parseInt(smaxMsgAscii);
			maxMsgLenOther = Integer.parseInt(smaxMsgOther);

			if (maxMsgLenAscii > 160) {
				maxMsgLenAscii = 159;
			}
			if (maxMsgLenOther > 140) {
				maxMsgLenOther = 140;
			}
			System.out.println("maxMsgLenAscii:" + maxMsgLenAscii);
			System.out.println("maxMsgLenOther:" + maxMsgLenOther);
		} catch (NumberFormatException e) {
			iRet = -4;

			maxMsgLenAscii = 159;
			maxMsgLenOther = 140;

			return iRet;
		}

		if ((!this.hostIp.equals("")) && (!this.SPID.equals("")) && (!this.SPPassword.equals("")) && (this.port != 0))
		{
			iRet = 0;

			this.hostIp = this.hostIp.trim();
		}

		return iRet;
	}

	/**
	 * Answers a received deliver by reusing its sequence id from the record instead of taking a
	 * new one from sock.seq. Returns -1 for a null record, otherwise the send result.
	 */
	public int nCMPP_SendDeliverRep(RecCDeliverRep precDeliverRep)
	{
		if (precDeliverRep == null) {
			return -1;
		}
		cmppDeliverRep deliverRep = new cmppDeliverRep(this.sock);

		deliverRep.setSequenceId(precDeliverRep.nSeqId);
		deliverRep.setcmppDeliverRep(precDeliverRep.usMsgId, precDeliverRep.ucResult);
		return deliverRep.sendcmppDeliverRep();
	}

	/**
	 * Returns -1 for a missing host or a port of 0 or below, a negative socket or send code, the
	 * gateway's nonzero status, -6 when no connect response comes within 30 tries, or 0 on
	 * success. Every failure after the socket is created closes it.
	 */
	public int nCMPP_Connect()
	{
		int rescode = 0;

		// The MMddHHmmss timestamp of this moment goes into the login packet together with the id
		// and password.
		SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmss");
		Date currentTime = new Date();
		String dateString = formatter.format(currentTime);

		if (this.hostIp == null) {
			return -1;
		}
		this.hostIp = this.hostIp.trim();
		if (this.hostIp.length() == 0) {
			return -1;
		}
		if (this.port <= 0) {
			return -1;
		}

		this.sock = new cmppSocket(this.hostIp, this.port);
		rescode = this.sock.InitialSock();
		if (rescode < 0) {
			this.sock.closeSock();

			return rescode;
		}

		cmppConnect connect = new cmppConnect(this.sock);
		// The login takes the current id and advances the counter under the same lock the other
		// senders use.
		synchronized (this.sock) {
			connect.setSequenceId(this.sock.seq);
			this.sock.seq += 1;
		}
		connect.setcmppConnects(this.SPID, this.SPPassword, this.version, dateString);

		rescode = connect.sendcmppConnect();
		if (rescode < 0)
		{
			this.sock.closeSock();

			return rescode;
		}

		cmppPacket packet = new cmppPacket(this.sock);
		// wait up to 30 reads for the connect response, sleeping while no data is available
		int retrycnt;
		for (retrycnt = 0; retrycnt < 30; retrycnt++)
		{
			rescode = packet.readPacket();
			if (rescode == -9)
			{
				try
				{
					Thread.sleep(1000L);
				}
				catch (InterruptedException ie)
				{
					Thread.currentThread().interrupt();
				}
			}
			else
			{
				if (rescode < 0) {
					this.sock.closeSock();

					return rescode;
				}

				// A packet other than the connect response is discarded but still uses up one of
				// the 30 tries.
				int CommandID = packet.getCommandID();
				byte[] bodybytes = packet.getPacketBody();

				if (CommandID == cmppPacket.CMPP_Connect_REP)
				{
					cmppConnectRep connectRep = new cmppConnectRep(bodybytes, 21);

					int status = connectRep.getStatus();

					connectRep.getAuthenticatorISMG();

					// The gateway version is stored before the status check, so a rejected login
					// still updates nCMPP_GetHostVersion.
					this.sversion = connectRep.getVersion();

					if (status != 0) {
						this.sock.closeSock();

						return status;
					}
					return 0;
				}
			}
		}

		// Every other path out of the loop returns, so arriving here means the tries ran out.
		if (retrycnt >= 30) {
			this.sock.closeSock();
			return -6;
		}

		return rescode;
	}

	/**
	 * Sends a terminate request, waits for its response, and always ends by closing the socket.
	 * Returns -1 when not connected, a negative send or read code, or the closeSock result.
	 */
	public int nCMPP_Terminate()
	{
		if (this.sock == null) {
			return -1;
		}

		cmppTerminate terminate = new cmppTerminate(this.sock);
		int rescode = 0;

		synchronized (this.sock) {
			terminate.setSequenceId(this.sock.seq);
			this.sock.seq += 1;

			// Wraparound: when the counter reaches Integer.MAX_VALUE it restarts at 2, so ids stay
			// positive; for example, the id after 2147483646 is 2.
			if (this.sock.seq == Integer.MAX_VALUE) {
				this.sock.seq = 2;
			}

		}

		rescode = terminate.sendTerminate();
		if (rescode < 0) {
			this.sock.closeSock();
			return rescode;
		}
		cmppPacket packet = new cmppPacket(this.sock);
		int retrycnt = 0;

		// Up to 15 reads, one second apart while no data is waiting, for the terminate response.
		// The socket is closed after the response arrives, the tries run out or a read error.
		while (retrycnt < 15) {
			rescode = packet.readPacket();
			if (rescode == -9) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
			else {
				if (rescode < 0) {
					this.sock.closeSock();
					return rescode;
				}
				int CommandID = packet.getCommandID();
				if (CommandID == cmppPacket.CMPP_Terminate_REP)
					break;
			}
			retrycnt++;
		}

		return this.sock.closeSock();
	}

	/**
	 * Convenience form: the long id becomes 8 bytes through cmppCommon.LongToBytes8, the fee and
	 * destination terminal types are 0 and the link id is empty. The reserve argument is not
	 * passed on.
	 */
	public int nCMPP_PrepSubmit(RecCSubmit precSubmit, long msgid, int ucPkTotal, int ucPkNumber, int ucRegisterDelivery, int ucMsgLevel, String sServiceId, int ucFeeUserType, String sFeeTerminalId, int ucTpPid, int ucTpUdhi, int ucMsgFmt, String sMsgSrc, String sFeeType, String sFeeCode, String sAtTime, String sSrcTerminalId, String reserve)
	{
		byte[] usMsgId = cmppCommon.LongToBytes8(msgid);
		return nCMPP_PrepSubmit(precSubmit, usMsgId, ucPkTotal, ucPkNumber, ucRegisterDelivery, ucMsgLevel, sServiceId, ucFeeUserType, sFeeTerminalId, 0, ucTpPid, ucTpUdhi, ucMsgFmt, sMsgSrc, sFeeType, sFeeCode, sAtTime, sSrcTerminalId, 0, "");
	}

	public int nCMPP_PrepSubmit(RecCSubmit precSubmit, byte[] usMsgId, int ucPkTotal, int ucPkNumber, int ucRegisterDelivery, int ucMsgLevel, String sServiceId, int ucFeeUserType, String sFeeTerminalId, int ucFeeTermType, int ucTpPid, int ucTpUdhi, int ucMsgFmt, String sMsgSrc, String sFeeType, String sFeeCode, String sAtTime, String sSrcTerminalId, int ucDstTermType)
	{
		return nCMPP_PrepSubmit(precSubmit, usMsgId, ucPkTotal, ucPkNumber, ucRegisterDelivery, ucMsgLevel, sServiceId, ucFeeUserType, sFeeTerminalId, ucFeeTermType, ucTpPid, ucTpUdhi, ucMsgFmt, sMsgSrc, sFeeType, sFeeCode, sAtTime, sSrcTerminalId, ucDstTermType, "");
	}

	/**
	 * Only stores the submit fields in the record for nCMPP_SendSubmit to read later; nothing is
	 * checked or sent. Returns -1 for a null record, else 0.
	 */
	public int nCMPP_PrepSubmit(RecCSubmit precSubmit, byte[] usMsgId, int ucPkTotal, int ucPkNumber, int ucRegisterDelivery, int ucMsgLevel, String sServiceId, int ucFeeUserType, String sFeeTerminalId, int ucFeeTermType, int ucTpPid, int ucTpUdhi, int ucMsgFmt, String sMsgSrc, String sFeeType, String sFeeCode, String sAtTime, String sSrcTerminalId, int ucDstTermType, String sLinkId)
	{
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
	 * Splits a comma list of numbers, trimming each one; for example "a, b,c" gives [a, b, c].
	 * Empty parts are kept, so "a,,b" gives three entries and a trailing comma adds an empty last
	 * entry. A null input returns null.
	 */
	Vector parseAllSubscribers(String sDestTerminalId)
	{
		if (sDestTerminalId == null) {
			return null;
		}
		Vector subsList = new Vector();
		int first = 0;
		String subsId = "";
		for (;;)
		{
			first = sDestTerminalId.indexOf(',');

			if (first == -1) {
				break;
			}
			subsId = sDestTerminalId.substring(0, first);

			subsList.addElement(subsId.trim());

			sDestTerminalId = sDestTerminalId.substring(first + 1);
		}

		subsList.add(sDestTerminalId.trim());

		return subsList;
	}

	// number of packets needed to carry the message, capped at 30
	static int getSendtimes(int data_coding, byte[] message)
	{
		int i = 1;
		int max = 30;
		int msglength = 0;

		// Chooses the limit the same way nCMPP_SendSubmit does, so the packet count matches the
		// slices that the send loop cuts.
		if (data_coding == 0) {
			msglength = maxMsgLenAscii;
		} else {
			msglength = maxMsgLenOther;
		}

		int beg = 0;
		int end = 0;
		// Walks the cuts as nCMPP_SendSubmit makes them, one byte back for Msg_Fmt 15 when a cut
		// would split a double-byte character, until the rest fits in one slice; at most 30. For
		// example, 300 bytes at 140 gives 3, and empty content gives 1.
		for (i = 1; i < max; i++) {
			if (message.length - end <= msglength)
				break;
			beg = end;
			end += msglength;
			if (data_coding == 15)
			{
				if (!cmppCommon.notHalfChar(message, beg, end))
					end--;
			}
		}
		return i;
	}

	/**
	 * Returns -1 for null or empty input or a negative length, -7 with no socket, -9 when the
	 * packet number exceeds the total, -10 when content needs several packets but the caller fixed
	 * its own counts, a negative send code, or subscribers times packets sent. Slicing uses
	 * usMsgContent.length; nMsgLen is only stored. Example: two numbers and 300 bytes at Msg_Fmt 8
	 * give 3 packets each and a result of 6.
	 */
	public int nCMPP_SendSubmit(RecCSubmit precSubmit, String sValidTime, String sDestTerminalId, int nMsgLen, byte[] usMsgContent)
	{
		if ((precSubmit == null) || (sDestTerminalId == null) || (usMsgContent == null)) {
			return -1;
		}
		if (nMsgLen < 0) {
			return -1;
		}
		if (sDestTerminalId.length() == 0) {
			return -1;
		}
		if (this.sock == null) {
			return -7;
		}

		int rescode = -1;
		int packet_beg = 0;
		int packet_end = 0;
		int msg_len = 0;

		int msglength = 0;

		if (precSubmit.ucMsgFmt == 0) {
			msglength = maxMsgLenAscii;
		} else {
			msglength = maxMsgLenOther;
		}

		System.out.println("precSubmit.ucPkTotal:" + precSubmit.ucPkTotal);
		System.out.println("precSubmit.ucPkNumber:" + precSubmit.ucPkNumber);

		precSubmit.sValidTime = sValidTime;
		precSubmit.sDstTermId = sDestTerminalId;
		precSubmit.ucMsgLen = nMsgLen;
		precSubmit.usMsgContent = usMsgContent;

		// flag 1 means the caller left both counts at 0, so the loop fills them in for each
		// packet. It stays 0 when only one count is 0 or when Tp_Udhi is neither 0 nor 1.
		int flag = 0;
		switch (precSubmit.ucTpUdhi)
		{
		case 0:
			if ((precSubmit.ucPkTotal == 0) && (precSubmit.ucPkNumber == 0)) {
				flag = 1;
			}
			if ((precSubmit.ucPkTotal > 0) && (precSubmit.ucPkNumber > 0))
			{
				if (precSubmit.ucPkTotal >= precSubmit.ucPkNumber)
				{
					flag = 0;
				} else {
					return -9;
				}
			}
			break;
		case 1:
			if ((precSubmit.ucPkTotal == 0) && (precSubmit.ucPkNumber == 0)) {
				flag = 1;
			}
			if ((precSubmit.ucPkTotal > 0) && (precSubmit.ucPkNumber > 0))
			{
				if (precSubmit.ucPkTotal >= precSubmit.ucPkNumber)
				{
					flag = 0;
				} else {
					return -9;
				}
			}

		}

		Vector vSubsId = parseAllSubscribers(sDestTerminalId);
		if (vSubsId == null) {
			return -2;
		}
		// Counted once from the whole content and reused for every subscriber.
		int send_times = getSendtimes(precSubmit.ucMsgFmt, usMsgContent);

		// A single submit object is reused for all packets; the loop changes only the sequence id,
		// the counts, the destination and the content slice.
		cmppSubmit submit = new cmppSubmit(this.sock);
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
			String subsId = (String)vSubsId.elementAt(i);
			if (subsId == null) {
				continue;
			}
			subsId = subsId.trim();
			// The slice buffer and the cut positions start over for each subscriber, because each
			// one receives the full content.
			byte[] msg = new byte[msglength];
			msg_len = msglength;
			packet_beg = 0;
			packet_end = 0;
			for (int j = 0; j < send_times; j++) {
				synchronized (this.sock) {
					// The id recorded is the one the first packet takes, under the lock that
					// advances it.
					if ((i == 0) && (j == 0)) {
						precSubmit.nSeqId = this.sock.seq;
					}
					submit.setSequenceId(this.sock.seq);
					this.sock.seq += 1;
					if (this.sock.seq == Integer.MAX_VALUE) {
						this.sock.seq = 2;
					}
				}
				if (flag == 1) {
					// With automatic counts, 300 bytes at a limit of 140 produce packets 1 of 3, 2
					// of 3 and 3 of 3.
					precSubmit.ucPkTotal = send_times;
					precSubmit.ucPkNumber = (j + 1);
					submit.setPkTotal(precSubmit.ucPkTotal);
					submit.setPkNumber(precSubmit.ucPkNumber);
				} else if (send_times > 1) {
					// This return comes after the packet's id has already been taken from the
					// counter, and earlier subscribers may already have been sent.
					return -10;
				}

				if (j + 1 == send_times) {
					// The last packet carries everything from packet_end to the end of the
					// content, in a buffer of exactly that size. Example: for 300 bytes at 140,
					// the earlier slices cover 0 to 139 and 140 to 279, so the last one is bytes
					// 280 to 299, 20 bytes.
					cmppCommon.BytesCopy(usMsgContent, msg, packet_end, usMsgContent.length - 1, 0);

					msg_len = usMsgContent.length - packet_end;
					byte[] tmp = new byte[msg_len];
					cmppCommon.BytesCopy(msg, tmp, 0, msg_len - 1, 0);

					submit.setRequiredItems(subsId, msg_len, tmp);
				} else {
					packet_beg = packet_end;
					packet_end += msglength;
					// for GB content (Msg_Fmt 15), do not split a double-byte character across packets
					if (precSubmit.ucMsgFmt == 15)
					{
						if (!cmppCommon.notHalfChar(usMsgContent, packet_beg, packet_end))
							packet_end--;
					}
					cmppCommon.BytesCopy(usMsgContent, msg, packet_beg, packet_end - 1, 0);

					// The length passed is the real slice size, which is one less than the buffer
					// when the cut moved back; the stale last byte of the buffer lies beyond it.
					submit.setRequiredItems(subsId, packet_end - packet_beg, msg);
				}

				rescode = submit.sendCmppSubmit();
				if (rescode < 0) {
					return rescode;
				}
			}
		}
		return vSubsId.size() * send_times;
	}

	/**
	 * Takes a fresh id for the link check and returns the send result, not the id.
	 */
	public int nCMPP_SendActive()
	{
		if (this.sock == null) {
			return -1;
		}
		cmppActiveTest activeTest = new cmppActiveTest(this.sock);
		synchronized (this.sock) {
			activeTest.setSequenceId(this.sock.seq);
			this.sock.seq += 1;
			if (this.sock.seq == Integer.MAX_VALUE) {
				this.sock.seq = 2;
			}
		}
		return activeTest.sendActiveTest();
	}

	/**
	 * Echoes the id and success value from the record, so that they match the active test being
	 * answered. Returns -1 when not connected and -2 for a null record.
	 */
	public int nCMPP_SendActiveRep(RecCActiveTestRep precActiveRep)
	{
		if (this.sock == null) {
			return -1;
		}
		if (precActiveRep == null) {
			return -2;
		}

		cmppActiveTestRep activeTestRep = new cmppActiveTestRep(this.sock);
		activeTestRep.setSequenceId(precActiveRep.nSeqId);

		activeTestRep.setSuccessId(precActiveRep.ucSuccId);

		return activeTestRep.sendcmppActivetestRep();
	}

	public int nCMPP_getPacket(cmppPacket usPacket)
	{
		if (usPacket == null) {
			return -1;
		}

		int rescode;
		// Locking on the connection's read lock keeps two readers from interleaving reads on one
		// socket. Returns the command id, or the negative read result.
		synchronized (usPacket.conn.readLock) {
			rescode = usPacket.readPacket();
			if (rescode < 0) {
				return rescode;
			}
		}
		return usPacket.getCommandID();
	}

	/**
	 * Parses the body once and returns its registered-delivery value. A value of 0 fills the
	 * deliver record, 1 fills the receipt record, and any other value fills neither. Returns -1 if
	 * any argument is null.
	 */
	public int nCMPP_ParseDeliver(cmppPacket usPkgRecv, RecCDeliver precDeliver, RecCDeliverRcpt precReceipt)
	{
		if ((usPkgRecv == null) || (precDeliver == null) || (precReceipt == null)) {
			return -1;
		}

		cmppDeliver deliver = new cmppDeliver(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);

		int isReceipt = deliver.getRegisteredDelivery();
		if (isReceipt == 0)
		{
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
	 * Returns the response's sequence id, which can be matched against the nSeqId that
	 * nCMPP_SendSubmit stored when the first packet was sent.
	 */
	public int nCMPP_ParseSubmitRep(cmppPacket usPkgRecv, RecCSubmitRep precSubmitRep)
	{
		if ((usPkgRecv == null) || (precSubmitRep == null)) {
			return -1;
		}

		int rescode = usPkgRecv.getSequenceId();

		cmppSubmitRep subRep = new cmppSubmitRep(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);

		precSubmitRep.nSeqId = rescode;

		precSubmitRep.usMsgId = subRep.getMsgId();

		precSubmitRep.ucResult = subRep.getResult();

		return rescode;
	}

	/**
	 * Copies the sequence id and success value of an active-test response and returns the id, or
	 * -1 for null input.
	 */
	public int nCMPP_ParseActiveRep(cmppPacket usPkgRecv, RecCActiveTestRep precActiveRep)
	{
		if ((usPkgRecv == null) || (precActiveRep == null)) {
			return -1;
		}
		int rescode = usPkgRecv.getSequenceId();

		cmppActiveTestRep atestRep = new cmppActiveTestRep(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);

		precActiveRep.nSeqId = rescode;

		precActiveRep.ucSuccId = atestRep.getSuccessId();

		return rescode;
	}

	/**
	 * A received active test only needs its id kept so that nCMPP_SendActiveRep can echo it.
	 */
	public int nCMPP_ParseActive(cmppPacket usPkgRecv, RecCActiveTest precActive)
	{
		if ((usPkgRecv == null) || (precActive == null)) {
			return -1;
		}
		int rescode = usPkgRecv.getSequenceId();

		precActive.nSeqId = rescode;

		return rescode;
	}

	public int nCMPP_ParseTerminate(cmppPacket usPkgRecv)
	{
		if (usPkgRecv == null) {
			return -1;
		}
		return usPkgRecv.getSequenceId();
	}

	/**
	 * Answers a gateway terminate with its own sequence id; the socket stays open, and closing it
	 * is left to the caller. Returns 0 or the negative send code.
	 */
	public int nCMPP_ReplyTerminate(RecCTerminateRep precPkg)
	{
		if (precPkg == null) {
			return -1;
		}
		cmppTerminateRep termRep = new cmppTerminateRep(this.sock);
		termRep.setSequenceId(precPkg.nSeqId);
		int rescode = termRep.sendTerminateRep();
		if (rescode < 0) {
			return rescode;
		}
		return 0;
	}

	/**
	 * Fills fixed description text and the constant 18; nothing is read from the gateway.
	 */
	public int nCMPP_GetApiVersion(RecCVerInfo versInfo)
	{
		if (versInfo == null) {
			return -1;
		}

		versInfo.sVerDesc = "Program cmppapi.jar( Java )ACME CMPP 3.0 Application Program Interface - Java\nCMPPAPI v1.6  \n\nCopyright@ 2003 ACME Ltd. Co.";
		versInfo.ApiVerInfo = 18;
		return 0;
	}

	/**
	 * Returns 16 until nCMPP_Connect has read a connect response.
	 */
	public int nCMPP_GetHostVersion()
	{
		return this.sversion;
	}

	/**
	 * Returns the id given to the query so that the caller can match it with nCMPP_ParseQueryRep;
	 * unlike nCMPP_SendCancel, the record is not stamped with it.
	 */
	public int nCMPP_SendQuery(RecCQuery precQuery)
	{
		if ((precQuery == null) || (this.sock == null)) {
			return -1;
		}

		cmppQuery query = new cmppQuery(this.sock);
		int rescode;
		synchronized (this.sock) {
			rescode = this.sock.seq;
			query.setSequenceId(this.sock.seq);
			this.sock.seq += 1;
			if (this.sock.seq == Integer.MAX_VALUE) {
				this.sock.seq = 2;
			}
		}

		query.setcmppQuerys(precQuery.sTime, precQuery.ucQueryType, precQuery.sQueryCode, precQuery.usReserve);

		int code = query.sendcmppQuery();
		if (code < 0) {
			return code;
		}
		return rescode;
	}

	public int nCMPP_ParseQueryRep(cmppPacket usPkgRecv, RecCQueryRep precQueryRep)
	{
		if ((usPkgRecv == null) || (precQueryRep == null)) {
			return -1;
		}

		int rescode = usPkgRecv.getSequenceId();

		cmppQueryRep queryRep = new cmppQueryRep(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);

		precQueryRep.nSeqId = rescode;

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

		return rescode;
	}

	/**
	 * Stores the new id in the record and also returns it, or returns a negative send code; -1 for
	 * a null record or no socket.
	 */
	public int nCMPP_SendCancel(RecCCancel preCancel)
	{
		if ((preCancel == null) || (this.sock == null)) {
			return -1;
		}
		cmppCancel cancel = new cmppCancel(this.sock);
		int rescode;
		synchronized (this.sock) {
			rescode = this.sock.seq;

			preCancel.nSeqId = rescode;

			cancel.setSequenceId(this.sock.seq);
			this.sock.seq += 1;
			if (this.sock.seq == Integer.MAX_VALUE) {
				this.sock.seq = 2;
			}
		}
		cancel.setMsgId(preCancel.usMsgId);

		int code = cancel.sendcmppCancel();
		if (code < 0) {
			return code;
		}
		return rescode;
	}

	/**
	 * Reads the success value of a cancel response and returns its sequence id, or -1 for null
	 * input.
	 */
	public int nCMPP_ParseCancelRep(cmppPacket usPkgRecv, RecCCancelRep precCancelRep)
	{
		if ((usPkgRecv == null) || (precCancelRep == null)) {
			return -1;
		}

		int rescode = usPkgRecv.getSequenceId();

		precCancelRep.nSeqId = rescode;

		cmppCancelRep cancelRep = new cmppCancelRep(usPkgRecv.getPacketBody(), usPkgRecv.getPacketBody().length);

		precCancelRep.ucSuccId = cancelRep.getSuccessId();

		return rescode;
	}

	/**
	 * Routes a record to the matching sender by command id; any id that has no case leaves the
	 * result at -1.
	 */
	public int nCMPP_SendPacket(RecCCMPPPacket precPkg)
	{
		int rescode = -1;

		if (precPkg == null) {
			return rescode;
		}

		switch (precPkg.nCmdId)
		{
		case cmppPacket.CMPP_Connect:
			rescode = nCMPP_Connect();
			break;
		case cmppPacket.CMPP_Terminate:
			rescode = nCMPP_Terminate();
			break;
		case cmppPacket.CMPP_Submit:
			rescode = nCMPP_SendSubmit(precPkg.recSubmit, precPkg.recSubmit.sValidTime, precPkg.recSubmit.sDstTermId, precPkg.recSubmit.ucMsgLen, precPkg.recSubmit.usMsgContent);

			break;
		case cmppPacket.CMPP_Query:
			if (precPkg == null) {
				System.out.println("precPkg is null");
			}

			rescode = nCMPP_SendQuery(precPkg.recQuery);
			break;
		case cmppPacket.CMPP_Cancel:
			rescode = nCMPP_SendCancel(precPkg.recCancel);
			break;
		case cmppPacket.CMPP_Active_Test:
			rescode = nCMPP_SendActive();
			break;
		case cmppPacket.CMPP_Deliver_REP:
			rescode = nCMPP_SendDeliverRep(precPkg.recDeliverRep);
			break;
		case cmppPacket.CMPP_Active_Test_REP:
			rescode = nCMPP_SendActiveRep(precPkg.recActiveTestRep);
		}

		return rescode;
	}

	/**
	 * Reads one packet and stores its command id, or the negative read code, in nCmdId. Handled
	 * commands return the parse result: the sequence id, or the registered-delivery flag for a
	 * deliver. Any other value, such as a read error or a connect response, is returned unchanged.
	 */
	public int nCMPP_RecvPacket(RecCCMPPPacket precPkg)
	{
		int rescode = -1;
		if (precPkg == null) {
			return rescode;
		}

		cmppPacket usPacket = new cmppPacket(this.sock);

		int command = nCMPP_getPacket(usPacket);

		precPkg.nCmdId = command;
		switch (command)
		{
		case cmppPacket.CMPP_Cancel_REP:
			precPkg.recCancelRep = new RecCCancelRep();

			rescode = nCMPP_ParseCancelRep(usPacket, precPkg.recCancelRep);
			break;
		case cmppPacket.CMPP_Query_REP:
			precPkg.recQueryRep = new RecCQueryRep();

			rescode = nCMPP_ParseQueryRep(usPacket, precPkg.recQueryRep);
			break;
		case cmppPacket.CMPP_Submit_REP:
			precPkg.recSubmitRep = new RecCSubmitRep();

			rescode = nCMPP_ParseSubmitRep(usPacket, precPkg.recSubmitRep);
			break;
		case cmppPacket.CMPP_Deliver:
			precPkg.recDeliver = new RecCDeliver();
			precPkg.recReceipt = new RecCDeliverRcpt();

			rescode = nCMPP_ParseDeliver(usPacket, precPkg.recDeliver, precPkg.recReceipt);
			break;
		case cmppPacket.CMPP_Terminate:
			// The terminate record is created after parsing and keeps the id for
			// nCMPP_ReplyTerminate to echo.
			rescode = nCMPP_ParseTerminate(usPacket);

			precPkg.recTerminate = new RecCTerminate();

			precPkg.recTerminate.nSeqId = rescode;
			break;
		case cmppPacket.CMPP_Active_Test_REP:
			precPkg.recActiveTestRep = new RecCActiveTestRep();

			rescode = nCMPP_ParseActiveRep(usPacket, precPkg.recActiveTestRep);
			break;
		case cmppPacket.CMPP_Active_Test:
			precPkg.recActiveTest = new RecCActiveTest();

			rescode = nCMPP_ParseActive(usPacket, precPkg.recActiveTest);
			break;
		default:
			rescode = command;
		}

		return rescode;
	}
}
