/*
 * A non-cancelable loading dialog with a transparent, undimmed window whose progress background is
 * tinted with the app's primary colour.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import app.AppUtils;

import com.beltetra.rmc.olo.ard.clubversante.R;

public class PreloadDialog extends Dialog {


    public PreloadDialog(Context context) {
        super(context);
    }

    /**
     * Dismisses only while showing and swallows any exception, so callers may call it more than
     * once without checking state.
     */
    @Override
    public void dismiss() {
        try{
            if(isShowing()){
                super.dismiss();
            }
        }catch (Exception ex){

        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_preload_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        getWindow().setDimAmount(0.0f);
        // The background of c_lnrProgressBg must be a GradientDrawable for this cast, and setColor
        // tints it in place.
        GradientDrawable drawable = (GradientDrawable) ((LinearLayout) this.findViewById(R.id.c_lnrProgressBg)).getBackground();
        drawable.setColor(AppUtils.getPrimaryColor(this.getContext()));

    }
}
