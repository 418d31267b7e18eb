/*
 * Declares a named task with listener types for completion and name changes.
 */
package app.net;

/**
 * @deprecated 已不建議再有新使用端
 */
@Deprecated
public interface TaskInfo {
    interface CompletionListener {
        void onComplete(TaskInfo callback);
    }

    String getName();

    interface NameListener {
        void onNameChanged(TaskInfo callback, String name);
    }
}
