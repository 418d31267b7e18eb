/*
 * Logs messages under a fixed Android tag, prefixed by the categories given at construction. The
 * lowest loggable level is computed once in the constructor, so debug ignores later changes to the
 * tag's log setting, while error always writes.
 */
package app.logging;

import android.util.Log;

import logsupport.TagLogger;

import java.util.Locale;

public class TaggedLogger {

    private final String tag;
    private final String prefix;
    private final int loggableLevel;
    private final TagLogger tagHelper;

    public TaggedLogger(String tag, String... categories) {
        int count = categories.length;
        String header;
        // Categories "a" and "b" give the prefix "[a,b] "; no categories give no prefix.
        if (count == 0) {
            header = "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');

            for(int index = 0; index < count; ++index) {
                String category = categories[index];
                // A length above one means something already follows the opening bracket, so a
                // comma is needed.
                if (builder.length() > 1) {
                    builder.append(",");
                }

                builder.append(category);
            }

            builder.append("] ");
            header = builder.toString();
        }

        prefix = header;
        this.tag = tag;
        tagHelper = new TagLogger(tag);

        // First level from 2 to 7 that is loggable for the tag, or 8 if none is
        int level;
        for(level = 2; level <= 7 && !Log.isLoggable(this.tag, level); ++level) {
            ;
        }

        loggableLevel = level;
    }

    public void debug(String message, Object... args) {
        if (isLoggable(3)) {
            Log.d(tag, formatMessage(message, args));
        }

    }

    public void error(String message, Object... args) {
        Log.e(tag, formatMessage(message, args));
    }

    protected String formatMessage(String message, Object... args) {
        String text;
        // Without args the message is used as is, so a '%' in it is never read as a format
        // specifier.
        if (args != null && args.length > 0) {
            text = String.format(Locale.US, message, args);
        } else {
            text = message;
        }

        return prefix.concat(text);
    }

    public boolean isLoggable(int level) {
        return loggableLevel <= level;
    }
}
