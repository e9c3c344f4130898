/*
 * Result handler for a download prompt. On true it starts downloading message via AppDownloader
 * and shows a warning whose dismissal, by button or cancel, finishes the activity. On false the
 * activity finishes immediately.
 */
package dialogs;

import app.webapi.AppDownloader;

import com.beltetra.rmc.olo.views.ActInit;

public class ShowDownloadNoticeAndExit implements AlertDialog.ResultCallback {

    public final ActInit context;
    public final String message;

    public ShowDownloadNoticeAndExit(ActInit context, String message){
        this.context = context;
        this.message = message;
    }

    @Override
    public void onResult(boolean result) {
        if(result){
            AppDownloader.startDownload(context, message);
            // Passing a null title makes the warning show no title bar.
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
