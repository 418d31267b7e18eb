/*
 * Keeps one NotifyPopup at the top of the current activity and hides it after a timeout, reporting
 * clicks and timeouts to the listeners passed to show(). Timer threads never touch views:
 * PopupTimeoutTask and QueueDrainTask only post messages 6030 and 6032 to a Handler. That Handler
 * runs on the thread that first called getInstance() and dismisses the popup or shows the next
 * queued notice. show() replaces any visible popup at once and schedules a 6000 ms hide.
 * showFromQueue() takes items from the shared pendingQueue one at a time and spaces them by each
 * item's minimum interval. getInstance() must run before show() so that the activity and toolbar
 * are set.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.log.DebugLog;
import app.notify.NotifyPopup.NotifyTimeoutListener;

import melreRen.ui.component.NotifyItem;

public class NotifyPopupManager {
    private static NotifyPopupManager instance = null;
    /**
     * Static and shared by the single instance; it is cleared only when that instance is first
     * created. Items are read from index 0, so the queue is first in, first out.
     */
    private static ArrayList<PendingNotify> pendingQueue = new ArrayList<PendingNotify>();

    private Activity activity = null;
    private NotifyActionListener clickListener = null;
    private NotifyTimeoutListener timeoutListener = null;
    private NotifyPopup popup = null;
    private Timer timer = null;
    private PopupTimeoutTask hideTask = null;
    /**
     * Creates the singleton on the first call and, on every call, rebinds it to the given activity
     * and toolbar, so the latest caller's window hosts later popups.
     */
    public static NotifyPopupManager getInstance(Activity activity, Toolbar toolbar){


        if(instance == null){
            instance = new NotifyPopupManager();
            pendingQueue.clear();
        }
        instance.attach(activity, toolbar);
        return instance;
    }
    private Toolbar toolbar = null;

    //読み込めない場合は 0 に変換
    private int getToolbarHeight(){
        int height = 0;
        if(toolbar != null) {
            height = toolbar.getHeight();
        }
        return height;
    }

    private void attach( Activity activity, Toolbar toolbar){
        this.toolbar = toolbar;
        this.activity = activity;
    }

    /**
     * Cancels the previous Timer, which also drops any hide or drain still pending for earlier
     * notices. It then schedules a new hide after delay milliseconds and swaps in the new popup.
     */
    private void showNotify(NotifyItem notifyItem, int delay){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        hideTask = new PopupTimeoutTask(notifyItem);
        timer.schedule(hideTask, delay);
        dismissPopup();
        Rect frame = new Rect();
        // The popup goes at the top of the window's visible frame. For notify type 6 it moves down
        // by the toolbar height: frame.top 63 and a toolbar of 147 give y = 210.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View root = this.activity.getWindow().getDecorView().getRootView();
        popup = new NotifyPopup(activity, notifyItem, itemClickListener, 0, frame.top);
        // A finishing activity gets no popup, though the hide timer has already been scheduled.
        if(!activity.isFinishing()) {
            if(notifyItem.m_nNotifyType == 6){
                popup.showAtLocation(root, Gravity.TOP | Gravity.LEFT, 0, frame.top + getToolbarHeight());
            } else {
                popup.showAtLocation(root, Gravity.TOP | Gravity.LEFT, 0, frame.top);
            }
        }
    }

    private long lastShowTime = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeout: hides the popup and passes the item carried in msg.obj to the timeout
                // listener.
                case 6030:
                    dismissPopup();
                    NotifyItem notifyItem = null;
                    if(msg.obj != null){
                        notifyItem = (NotifyItem)msg.obj;
                    }
                    timeoutListener.onNotifyTimeout(notifyItem);
                    break;
                // Drain: peeks at the head of the queue; showFromQueue() removes it only when it
                // is actually shown.
                case 6032:
                    if (!pendingQueue.isEmpty()) {
                        PendingNotify pending = pendingQueue.get(0);
                        showFromQueue(pending.notifyItem,pending.delayMillis, pending.minIntervalMillis);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Shows a queued notice only if at least minInterval ms have passed since the last queued
     * show. Otherwise it schedules a QueueDrainTask for the remaining time and leaves the item at
     * the head. For example, minInterval 3000 with 1200 ms elapsed waits 1800 ms.
     */
    private void showFromQueue(NotifyItem notifyItem, int delay, int minInterval){
        long currentTime = System.currentTimeMillis();
        long sub = currentTime - lastShowTime;
        // Reuses the Timer from show() when one exists, so a later show(), which cancels it, also
        // drops queued drains and hides.
        if(timer == null){
            timer = new Timer();
        }
        if (sub < minInterval) {
            DebugLog.info("RDTest", "[NotifyPopupManager][showAtTop]wait:" + notifyItem.m_strTitle + "/ " + notifyItem.m_strSubTitle);
            timer.schedule(new QueueDrainTask(), minInterval - sub);
            return;
        }
        if (pendingQueue.isEmpty()) {
            DebugLog.error("RDLOG", "[NotifyPopupManager][showAtTop]m_alDelayNotifyQ Empty");
            return;
        }

        // Relies on the item passed in being the head, as the 6032 handler passes it.
        pendingQueue.remove(0);//Remove the first queued item

        // lastShowTime changes only here, so show() calls do not count toward the interval.
        lastShowTime = currentTime; //Set current time
        timer.schedule(new PopupTimeoutTask(notifyItem), delay);
        dismissPopup();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View root = this.activity.getWindow().getDecorView().getRootView();
        popup = new NotifyPopup(activity, notifyItem, itemClickListener, 0, frame.top);

        DebugLog.info("RDTest", "[NotifyPopupManager][showAtTop]show:" + notifyItem.m_strTitle + "/ " + notifyItem.m_strSubTitle);

        if (!this.activity.isFinishing()) {
            if (notifyItem.m_nNotifyType == 6) {
                this.popup.showAtLocation(root, Gravity.TOP | Gravity.LEFT, 0, frame.top + getToolbarHeight());
            } else {
                this.popup.showAtLocation(root, Gravity.TOP | Gravity.LEFT, 0, frame.top);
            }
        }

        // Keeps draining; the next item goes through the same interval check and waits if it comes
        // too soon.
        if (!pendingQueue.isEmpty()) {
            handler.sendEmptyMessage(6032);
        }
    }

    /**
     * Does nothing when no popup is set; clearing the field makes a second call a no-op.
     */
    public void dismissPopup(){
        if(popup == null){
            return;
        }
        popup.dismiss();
        popup = null;
    }

    public void show(NotifyItem notifyItem, NotifyActionListener clickListener, NotifyTimeoutListener timeoutListener){
        this.clickListener = clickListener;
        this.timeoutListener = timeoutListener;
        showNotify(notifyItem, 6000);
    }

    /**
     * Queue entry: the item, how long it stays up, and the minimum gap since the previous queued
     * show.
     */
    class PendingNotify{
        NotifyItem notifyItem;
        int delayMillis;
        int minIntervalMillis;
    }

    private NotifyPopup.NotifyItemClickListener itemClickListener = new NotifyPopup.NotifyItemClickListener(){
        @Override
        public void onNotifyClick(NotifyItem item){
            if(clickListener != null){
                clickListener.onNotifyAction(item);
            }
        }
    };
    public interface NotifyActionListener {
        void onNotifyAction(NotifyItem item);
    }

    //從佇列裏面拿資料
    private class QueueDrainTask extends TimerTask {
        /**
         * Runs once: it posts the drain message and then cancels itself.
         */
        public void run() {
            handler.sendEmptyMessage(6032);
            this.cancel();
        }
    }
    private class PopupTimeoutTask extends TimerTask {
        private NotifyItem notifyItem = null;

        public PopupTimeoutTask(NotifyItem notifyItem) {
            this.notifyItem = notifyItem;
        }

        public void run() {
            // Puts the item in msg.obj so the handler can report which notice timed out.
            handler.obtainMessage(6030, this.notifyItem).sendToTarget();
            this.cancel();
        }
    }
}
