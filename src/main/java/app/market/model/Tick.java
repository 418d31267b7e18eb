/*
 * Holds an integer code, a label that starts empty and a flag that starts false.
 */
package app.market.model;

public class Tick {

    public int code = 0;
    public String label = "";
    public boolean enabled = false;

}
