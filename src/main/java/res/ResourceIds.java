/*
 * Holds two fixed integer constants in a final holder class.
 */
package res;

public final class ResourceIds {
   public static final int firstId = 2131165267;
   public static final int secondId = 2131165268;
}
