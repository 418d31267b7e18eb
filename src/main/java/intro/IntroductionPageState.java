package intro;

/**
 * The state of an introduction pager's current page. Nothing fills it yet: the pager reports none.
 */
public class IntroductionPageState {
}
