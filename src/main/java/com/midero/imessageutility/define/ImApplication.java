/*
 * An Application subclass that adds no fields or behavior of its own.
 */
package com.midero.imessageutility.define;

import android.app.Application;

public class ImApplication extends Application{
}
