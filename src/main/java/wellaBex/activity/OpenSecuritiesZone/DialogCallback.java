/*
 * Supplies a message-dialog button listener that takes no action on either confirm or cancel, and
 * is built with the owning fragment.
 */
package wellaBex.activity.OpenSecuritiesZone;

import wellaBex.ui.dialog.MessageDialog;

class DialogCallback implements MessageDialog.ButtonListener {
    final OpenSecuritiesZoneFragment fragment;

    DialogCallback(OpenSecuritiesZoneFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onConfirm() {
        //no op
    }

    @Override
    public void onCancel() {

    }
}
