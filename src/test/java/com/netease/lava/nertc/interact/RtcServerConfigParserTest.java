/*
 * Feeds channel-info replies to RtcServerConfigParser and checks what ends up in RtcConfig and the
 * parser: a full success reply, an error reply keeping its code and desc, and a success reply
 * without server addresses, where the constructor throws.
 */
package com.netease.lava.nertc.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class RtcServerConfigParserTest {

    @Test
    public void channelReplyFillsTheConfig() throws Exception {
        RtcServerConfigParser parser = new RtcServerConfigParser("{\"code\":200,\"cid\":42,\"token\":\"t\","
                + "\"ips\":{\"turnaddrs\":[[\"1.1.1.1:3478\",\"2.2.2.2:3478\"],[]],\"relayaddrs\":[\"3.3.3.3:1\"],"
                + "\"relaytoken\":\"rt\",\"token\":\"room\",\"grey\":true,"
                + "\"logtrace\":{\"cid\":42,\"uid\":7,\"tokenInfo\":{\"bucket\":\"b\",\"token\":\"nt\","
                + "\"objectName\":\"logs%2F42.zip\",\"expireAt\":99}}},"
                + "\"config\":{\"net\":{\"p2p\":false,\"record\":true},\"feature\":{\"srtp\":true}},"
                + "\"time\":{\"t1\":1000,\"t2\":1100,\"t3\":1120},\"multiMediaConfig\":\"{}\"}");

        RtcConfig config = parser.getConfig();
        assertEquals(200, parser.getCode());
        assertEquals(42, config.channel);
        // The empty second turn group is dropped, leaving one list of two addresses.
        assertEquals(Collections.singletonList(Arrays.asList("1.1.1.1:3478", "2.2.2.2:3478")), config.turn);
        assertEquals(Collections.singletonList("3.3.3.3:1"), config.relayAddrs);
        // roomServerToken comes from ips.token ("room"), not from the top-level token ("t").
        assertEquals("room", config.roomServerToken);
        assertTrue(config.grayReleased);
        // p2p and record are both read from config.net, with record exposed through serverRecord.
        assertFalse(config.p2p);
        assertTrue(parser.serverRecord());
        assertEquals(Boolean.TRUE, config.srtp);
        assertEquals(1120, config.t3);
        // The objectName arrives URL-encoded as logs%2F42.zip and comes out decoded.
        assertEquals("logs/42.zip", config.logTrace.getTokenInfo().objectName);
        assertTrue(config.logTrace.isValidate());
    }

    @Test
    public void errorReplyKeepsCodeAndDescription() throws Exception {
        RtcServerConfigParser parser = new RtcServerConfigParser("{\"code\":417,\"desc\":\"bad checksum\"}");
        assertEquals(417, parser.getCode());
        assertEquals("bad checksum", parser.getError());
    }

    @Test(expected = Exception.class)
    public void successReplyWithoutServersFails() throws Exception {
        new RtcServerConfigParser("{\"code\":200,\"cid\":42,\"token\":\"t\"}");
    }
}
