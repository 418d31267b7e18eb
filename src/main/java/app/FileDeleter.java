package app;

import java.io.File;
import java.io.IOException;

import app.log.DebugLog;

public class FileDeleter {
    /**
     * Children are removed before their directory, since a directory that still holds files cannot
     * be deleted.
     */
    private static void deleteRecursively(File file) throws IOException {
        // A link is deleted, not followed: its real path is not its name under its parent's real
        // path. (java.nio.file needs API 26; the app starts at 21.)
        File parent = file.getAbsoluteFile().getParentFile();
        if (file.isDirectory() && (parent == null
                || file.getCanonicalFile().equals(new File(parent.getCanonicalFile(), file.getName())))) {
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
