/*
 * Adds no fields or behaviour; all binding comes from TextMessageViewHolder, so the item view
 * passed in must contain the views that class looks up.
 */
package im;

import android.view.View;

import androidx.annotation.NonNull;

import wellaBex.activity.IM.ImMessageTalk.TextMessageViewHolder;

/**
 * Row of a text message the user sent: the same views as a received text message, in the
 * layout of the user's own messages.
 */
public class MyTextMessageViewHolder extends TextMessageViewHolder
{
    public MyTextMessageViewHolder(@NonNull View itemView)
    {
        super(itemView);
    }
}
