/*
 * Queues a type-61 ParsedPacket request and removes it with a type-62 LogPacket whose sectionId
 * and status equal the request's mode and status, then expects the queue's entries to end empty.
 */
package request;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RetryQueueTest {

    /** A symbol-file section reply (62, a LogPacket) clears the section request (61) it answers. */
    @Test
    public void aSectionReplyClearsItsRequest() {
        RetryQueue queue = new RetryQueue();
        ParsedPacket request = new ParsedPacket(61);
        request.mode = 3;
        request.status = 16;
        queue.enqueue(request);

        LogPacket reply = new LogPacket(62);
        reply.sectionId = 3;
        reply.status = 16;
        queue.remove(reply);
        assertTrue(queue.entries.isEmpty());
    }
}
