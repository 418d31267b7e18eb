/*
 * Gson model of an extended profile: an int Layout, a menu title and HTML, a list of menu items,
 * and CompName.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;

public class ImProfileExEntity {

    @Expose
    public int Layout;

    @Expose
    public String MenuTitle;

    @Expose
    public String MenuHtml;

    @Expose
    public ArrayList<MenuItem> MenuItems;

    /**
     * One menu entry with a Title, ImgUrl and Url, deserialized as an element of MenuItems.
     */
    class MenuItem {

        @Expose
        public String Title;
        @Expose
        public String ImgUrl;
        @Expose
        public String Url;
    }

    @Expose
    public String CompName;
}
