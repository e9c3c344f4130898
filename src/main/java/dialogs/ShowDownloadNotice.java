/*
 * Result handler for a download prompt. On true it starts a download of message through
 * AppDownloader and shows a warning with an Exit button whose dismissal finishes the activity. On
 * false it finishes the activity at once.
 */
package dialogs;

import app.webapi.AppDownloader;

import com.beltetra.rmc.olo.views.ActInit;

public class ShowDownloadNotice implements AlertDialog.ResultCallback {

    public final ActInit context;
    public final String message;

    public ShowDownloadNotice(ActInit context, String message){
        this.context = context;
        this.message = message;
    }

    @Override
    public void onResult(boolean result) {
        if(result){
            AppDownloader.startDownload(context, message);
            // The null title hides the warning's title bar.
            AlertDialog.showWarning(context, ActInit.translate("The new version is downloading, please have a try after re-installed."), ActInit.translate("Exit"), null, new AlertDialog.AlertDismissCallback() {
                @Override
                public void onComplete() {
                    context.finish();
                }
            });
        }else{
            context.finish();
        }
    }

}
