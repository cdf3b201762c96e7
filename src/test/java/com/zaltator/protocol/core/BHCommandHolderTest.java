/*
 * Checks how a BHCommandHolder, built from two command bytes, a message id, a payload and a
 * callback, matches replies, joins reply fragments and reports the end of its command as a
 * BHMessage, on success or on timeout.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class BHCommandHolderTest {

    @Test
    public void replyFragmentsAreJoinedAndHandedBackWithTheOperation() {
        AtomicReference<BHMessage> reply = new AtomicReference<>();
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x89, (byte) 0x02, 7, new byte[]{1}, reply::set);
        // A match needs both bytes; a different second byte is refused.
        assertTrue(holder.isMatchForCMD((byte) 0x89, (byte) 0x02));
        assertFalse(holder.isMatchForCMD((byte) 0x89, (byte) 0x03));

        // Offset 1 and length 3 take {1, 2, 3} from the first fragment and the second fragment
        // adds {4, 5}, so the joined reply is {1, 2, 3, 4, 5}.
        holder.putToBuffer(new byte[]{9, 1, 2, 3}, 1, 3);
        holder.putToBuffer(new byte[]{4, 5}, 0, 2);
        holder.onCommandFinish(0);

        // what carries the 7 given to create, and arg3 carries the status passed to
        // onCommandFinish.
        assertEquals(7, reply.get().what);
        assertEquals((byte) 0x89, reply.get().cmd);
        assertEquals(0, reply.get().arg3);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, (byte[]) reply.get().obj);
    }

    @Test
    public void aTimeoutEndsTheCommandWithErrorAndNoData() {
        AtomicReference<BHMessage> reply = new AtomicReference<>();
        BHCommandHolder.create((byte) 0x04, (byte) 0x01, 3, new byte[]{1}, reply::set).onCommandTimeOut();
        // A timeout reports status 1 in arg3, where a normal finish reported 0.
        assertEquals(1, reply.get().arg3);
        assertNull(reply.get().obj);
    }
}
