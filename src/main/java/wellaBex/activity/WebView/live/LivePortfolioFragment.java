/*
 * Reuses the portfolio quote list inside the live page, hiding the cloud refresh, edit, inventory
 * and speech menu items. Both hooks call super first and then force these items hidden, which
 * overrides whatever visibility the parent chose.
 */
package wellaBex.activity.WebView.live;

import wellaBex.activity.Main.Quote.PortfolioQuoteFragment;

import com.midero.wellaBex.R;

public class LivePortfolioFragment extends PortfolioQuoteFragment {
    @Override
    protected void updateMenuVisibility() {
        super.updateMenuVisibility();

        // Before the options menu exists there is nothing to hide, so the method stops after the
        // parent's update.
        if (this.optionsMenu == null)
            return;

        this.optionsMenu.findItem(R.id.menu_RefreshCloud).setVisible(false);
        this.optionsMenu.findItem(R.id.menu_Edit).setVisible(false);
        this.optionsMenu.findItem(R.id.menu_SInventory).setVisible(false);
        this.optionsMenu.findItem(R.id.menu_FInventory).setVisible(false);
        this.optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
        this.optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        this.optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
    }

    @Override
    protected void updateSpeechMenuItems() {
        super.updateSpeechMenuItems();

        if (this.optionsMenu == null)
            return;

        // Keeps the speech items hidden even after the parent re-evaluates them, for example when
        // speech state changes.
        this.optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
        this.optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        this.optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
    }
}
