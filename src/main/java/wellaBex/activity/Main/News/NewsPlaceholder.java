/*
 * An empty final class with no fields or methods.
 */
package wellaBex.activity.Main.News;

public final class NewsPlaceholder
{
}
