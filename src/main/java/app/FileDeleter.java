package app;

import java.io.File;

import app.log.DebugLog;

public class FileDeleter {
    /**
     * Children are removed before their directory, since a directory that still holds files cannot
     * be deleted.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Any failure is only logged; the caller gets no sign of whether the path was removed.
     */
    public static void deletePath(String filePath) {
        try
        {
            File file = new File(filePath);
            deleteRecursively(file);
        }
        catch (Exception exception)
        {
            DebugLog.logException("RDLog:", exception);
        }
    }
}
