/*
 * Dismiss listener that forwards each dismissal to an AlertDismissCallback. It does nothing when
 * the callback is null, so callers may pass null.
 */
package dialogs;

import android.content.DialogInterface;

public final class CallbackDismissListener implements DialogInterface.OnDismissListener {

        public final AlertDialog.AlertDismissCallback callback;

        public CallbackDismissListener(AlertDialog.AlertDismissCallback callback) {
                this.callback = callback;
        }

        @Override
        public void onDismiss(final DialogInterface dialogInterface) {
                if (this.callback != null) {
                        callback.onComplete();
                }
        }
}
