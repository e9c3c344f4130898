/*
 * Result handler for a yes/no prompt. On true it opens the URL stored in message through the
 * activity, then finishes the activity in either case.
 */
package dialogs;

import com.beltetra.rmc.olo.views.ActInit;

public class RestartAfterUpdate implements AlertDialog.ResultCallback {

    public final ActInit context;
    public final String message;

    public RestartAfterUpdate(ActInit context, String message){
        this.context = context;
        this.message = message;
    }

    @Override
    public void onResult(boolean result) {
        if(result){
            context.openUrl(message);
        }
        context.finish();
    }
}
