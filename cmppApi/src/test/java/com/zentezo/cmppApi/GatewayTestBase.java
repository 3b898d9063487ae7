package com.zentezo.cmppApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubs.CmppGatewayStub;

/** Starts the gateway stand-in on a free port and loads settings that point at it. */
public abstract class GatewayTestBase {
    static final String SP_ID = "901234", SP_PWD = "secret12";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    CmppGatewayStub gateway;
    int port;
    String settings;

    @Before
    public void startGateway() throws IOException {
        gateway = new CmppGatewayStub(SP_ID, SP_PWD);
        port = gateway.start(0);
        settings = props();
        assertEquals(0, Apis.nCMPP_Init1(settings));
    }

    @After
    public void stopGateway() throws IOException {
        gateway.stop();
    }

    /** A settings file for the gateway; pairs of key and value replace entries, a null value drops one. */
    String props(String... changes) throws IOException {
        Properties p = new Properties();
        p.setProperty("SP_ID", SP_ID);
        p.setProperty("SP_Pwd", SP_PWD);
        p.setProperty("HostAddr", "127.0.0.1");
        p.setProperty("HostPort", String.valueOf(port));
        p.setProperty("MaxMsgLenAscii", "159");
        p.setProperty("MaxMsgLenOther", "140");
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] == null) p.remove(changes[i]);
            else p.setProperty(changes[i], changes[i + 1]);
        }
        File f = tmp.newFile();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
        return f.getPath();
    }

    Apis login() {
        Apis api = new Apis();
        assertEquals(0, api.nCMPP_Connect());
        return api;
    }

    /** Prepares a submit with the given format, service and report flag; segment fields left to the library. */
    static RecCSubmit prep(Apis api, int msgFmt, String serviceId, int report) {
        RecCSubmit s = new RecCSubmit();
        assertEquals(0, api.nCMPP_PrepSubmit(s, 0L, 0, 0, report, 1, serviceId, 0, "", 0, 0, msgFmt, SP_ID, "01", "0", "", "1065012345", ""));
        return s;
    }

    static RecCQuery query(int type, String code) {
        RecCQuery q = new RecCQuery();
        q.sTime = "20261217";
        q.ucQueryType = type;
        q.sQueryCode = code;
        q.usReserve = "";
        return q;
    }

    /** Receives packets until one with the given command id arrives, and returns what the receive returned. */
    static int recv(ToIntFunction<RecCCMPPPacket> receive, RecCCMPPPacket pkg, int cmdId) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            int ret = receive.applyAsInt(pkg);
            if (pkg.nCmdId == cmdId) return ret;
        }
        fail("nothing with command id 0x" + Integer.toHexString(cmdId) + " arrived");
        return 0;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("the gateway did not get it");
            Thread.sleep(20);
        }
    }
}
