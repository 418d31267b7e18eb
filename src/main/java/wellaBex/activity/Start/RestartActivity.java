/*
 * Inherits the whole launch flow of StartActivity and adds no members.
 */
package wellaBex.activity.Start;

public class RestartActivity extends StartActivity
{
}
