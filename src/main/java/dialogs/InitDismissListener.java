/*
 * On dismissal, casts the stored callback to ActInit.NoticeDismissHandler and has its activity
 * open a web view with the page URL, new-window flag and fallback URL from its loadResult. The
 * callback must be that handler type, and a null callback does nothing.
 */
package dialogs;

import android.content.DialogInterface;

import com.beltetra.rmc.olo.views.ActInit;

public final class InitDismissListener implements DialogInterface.OnDismissListener {

    public final NotificationDialog.NotificationDismissCallback callback;

    public InitDismissListener(NotificationDialog.NotificationDismissCallback callback){
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(callback != null){
            ActInit.NoticeDismissHandler c = (ActInit.NoticeDismissHandler)callback;
            c.activity.openWebView(c.loadResult.pageUrl, c.loadResult.webNewWindow, c.loadResult.fallbackUrl, "");
        }
    }
}
