/*
 * Marks fields that writeStockFile's Gson exclusion strategy omits; runtime retention lets it be
 * read reflectively.
 */
package wellaBex.ui.dialog.stockmanage.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention (RetentionPolicy.RUNTIME)
public @interface SkipSerialize {
}
