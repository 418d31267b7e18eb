/*
 * Sends every log write to Android's Log, but only while one static switch is on, and that switch
 * starts off, so nothing is written until setEnabled(true) is called. The exception helpers write
 * a full stack trace, or a fixed note when the exception is null. The level helpers (verbose
 * through error) put the caller's short class name, method name and line number, taken from the
 * current thread's stack trace, in front of the message before writing it at their own level.
 */
package app.log;

import android.util.Log;

public class DebugLog
{
    /**
     * Read by every method; because it starts false, every call does nothing until
     * setEnabled(true) is called.
     */
    private static boolean enabled = false;
    // index of the calling frame in the stack trace
    private static final int STACK = 3;

    public static void setEnabled( boolean b )
    {
        DebugLog.enabled = b;
    }

    /**
     * Writes at a priority the caller picks (for example Log.WARN), using the full trace text from
     * Log.getStackTraceString; a null exception still produces a line, holding the fixed note.
     */
    public static void println( int priority, String tag, Exception ex )
    {
        if ( DebugLog.enabled )
        {
            String msg = null;
            if ( ex != null )
            {
                msg = Log.getStackTraceString( ex );
            }
            else
            {
                msg = " But the exception is null!";
            }
            Log.println( priority, tag, msg );
        }
    }

    /**
     * Passes an empty message on, so only the tag and the throwable reach Log.e; the callee checks
     * the flag again, so this outer check only skips the call.
     */
    public static void logException( String tag, Exception ex )
    {
        if ( DebugLog.enabled )
        {
            DebugLog.logExceptionWithMessage( tag, "", ex );
        }
    }

    /**
     * Always writes at error level; a null exception keeps the caller's message and adds the fixed
     * note after a newline.
     */
    public static void logExceptionWithMessage( String tag, String message, Exception ex )
    {
        if ( DebugLog.enabled )
        {
            if ( ex != null )
            {
                Log.e( tag, message, ex );
            }
            else
            {
                Log.e( tag, message + "\n But the exception is null!" );
            }
        }
    }

    /* ============================= debug方法 ============================= */
    public static void verbose( String tag, String msg )
    {
        if ( DebugLog.enabled )
        {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace(); // 取得堆疊訊息
            // When the stack is this short, an error line is written first and the plain message
            // is then logged at this method's level without the prefix.
            if ( ste.length < 3 )
            {
                Log.e( tag, "[aLog]Stack to shallow" );
            }
            else
            {
                // The frame at STACK is taken to be the code that called this method; if another
                // helper method is placed between that caller and this one, the prefix names the
                // helper instead.
                String className = ste[STACK].getClassName();
                // Keeps only the text after the last dot, so "app.ui.MainActivity" becomes
                // "MainActivity"; a name with no dot stays whole, because lastIndexOf gives -1 and
                // substring then starts at 0.
                className = className.substring( className.lastIndexOf( "." ) + 1 );
                msg = "[" + className + "][" + ste[STACK].getMethodName() + "][L" + ste[STACK].getLineNumber() + "]" + msg;
            }
            Log.v( tag, msg );
        }
    }

    /**
     * Builds the same prefix as verbose and writes at debug level.
     */
    public static void debug( String tag, String msg )
    {
        if ( enabled )
        {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            if ( ste.length < 3 )
            {
                Log.e( tag, "[aLog]Stack to shallow" );
            }
            else
            {
                String className = ste[STACK].getClassName();
                className = className.substring( className.lastIndexOf( "." ) + 1 );
                msg = "[" + className + "][" + ste[STACK].getMethodName() + "][L" + ste[STACK].getLineNumber() + "]" + msg;
            }
            Log.d( tag, msg );
        }
    }

    /**
     * Builds the same prefix and writes at info level.
     */
    public static void info( String tag, String msg )
    {
        if ( enabled )
        {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            if ( ste.length < 3 )
            {
                Log.e( tag, "[aLog]Stack to shallow" );
            }
            else
            {
                String className = ste[STACK].getClassName();
                className = className.substring( className.lastIndexOf( "." ) + 1 );
                msg = "[" + className + "][" + ste[STACK].getMethodName() + "][L" + ste[STACK].getLineNumber() + "]" + msg;
            }
            Log.i( tag, msg );
        }
    }

    /**
     * Builds the same prefix and writes at warn level.
     */
    public static void warn( String tag, String msg )
    {
        if ( enabled )
        {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            if ( ste.length < 3 )
            {
                Log.e( tag, "[aLog]Stack to shallow" );
            }
            else
            {
                String className = ste[STACK].getClassName();
                className = className.substring( className.lastIndexOf( "." ) + 1 );
                msg = "[" + className + "][" + ste[STACK].getMethodName() + "][L" + ste[STACK].getLineNumber() + "]" + msg;
            }
            Log.w( tag, msg );
        }
    }

    /**
     * Builds the same prefix and writes at error level.
     */
    public static void error( String tag, String msg )
    {
        if ( enabled )
        {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            if ( ste.length < 3 )
            {
                Log.e( tag, "[aLog]Stack to shallow" );
            }
            else
            {
                String className = ste[STACK].getClassName();
                className = className.substring( className.lastIndexOf( "." ) + 1 );
                msg = "[" + className + "][" + ste[STACK].getMethodName() + "][L" + ste[STACK].getLineNumber() + "]" + msg;
            }
            Log.e( tag, msg );
        }
    }

}
