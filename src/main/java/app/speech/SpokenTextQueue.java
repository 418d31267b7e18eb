/*
 * Speaks a list of plain strings one after another, then shuts itself down. setList copies the
 * strings into an internal queue. When the engine is idle, the polling loop in run posts a handler
 * message. If strings remain, speakNext speaks and drops the head; once the queue is empty, stop
 * reports state 0 to the listener and then releases the engine.
 */
package app.speech;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;

public class SpokenTextQueue extends TtsSpeaker
{
    private ArrayList<String> queue = null;
    private ArrayList<String> lastList = null;

    public SpokenTextQueue(Context context, double speechRate, ArrayList<String> items, StateListener listener)
    {
        super(context, speechRate, listener);
        queue = new ArrayList<String>();
        setList(items);
    }

    /**
     * Both null, or both non-null with equal size, counts as unchanged. Contents are not compared,
     * so a different list of the same length leaves the queue as it is.
     */
    private boolean isSameList(ArrayList<String> list)
    {
        if (((lastList == null) && (list == null)) ||
                ((lastList != null) && (list != null) && (lastList.size() == list.size()))) {
            return true;
        }
        return false;
    }

    protected int getPendingCount()
    {
        return queue.size();
    }

    public void stop()
    {
        // The listener hears 0 before the engine shuts down, whether the queue ran out or stop was
        // called directly.
        if (listener != null) {
            listener.onStateChanged(0);
        }
        super.stop();
    }

    // speak

    protected void speakNext()
    {
        synchronized (queue) {
            if (queue.size() <= 0) {
                return;
            }
            // Puts a space before every hyphen, so "A-B" becomes "A -B". The head is removed only
            // after speak is issued, under the same lock setList takes.
            String text = queue.get(0).replaceAll("-", " -");
            speak(text);

            queue.remove(0);
        }
    }

    public void setList(ArrayList<String> symbols)
    {
        synchronized (queue) {
            if (true == isSameList(symbols)) {
                return;
            }

            queue.clear();
            lastList = symbols;

            if (lastList != null) {
                for (String text : lastList) {
                    queue.add(text);
                }
            }
        }
    }

    public void run()
    {
        while (true == running) {
            if (true == ready) {
                if (false == tts.isSpeaking()) {
                    if (getPendingCount() > 0) {
                        Message msg = new Message();
                        msg.what = 100;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        handler.sendMessage(msg);
                    }
                } else {
                    tts.isSpeaking();
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                thread.interrupt();
            }
        }
    }
}
