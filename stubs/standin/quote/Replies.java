package standin.quote;

import java.io.IOException;

/**
 * Answers one or more kinds of client request. QuoteServer finds every class of this package whose
 * name ends in "Replies" and that implements this interface (a public or package constructor
 * without arguments), and hands each request to them in name order until one answers.
 */
interface Replies {

    /**
     * Answers the request when it is of a kind this class handles (writing its replies through
     * session.send).
     *
     * @return false when the request is not of this class's kinds
     */
    boolean answer(Request request, Session session) throws IOException;

    /** Called on every session after the data file changed and was read again. */
    default void reloaded(Session session, QuoteBook previous) throws IOException {
    }
}
