package action;

/** The popup that holds an ActionMenu; the screens keep one while it is showing. */
public class ActionPopup {
}
