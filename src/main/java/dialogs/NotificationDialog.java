/*
 * Shows a notification with a fixed localized "Message" header, a caller-set title and body, and
 * one OK button. Callers set titleText and bodyText before show(), because onCreate copies them
 * into the views only when the dialog is created. The header line and header text take the app's
 * primary colour. Pressing OK dismisses the dialog, which triggers any dismiss listener the caller
 * attached.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppUtils;

import com.beltetra.rmc.olo.ard.clubversante.R;

public class NotificationDialog extends Dialog {

	/**
	 * Carries no methods. InitDismissListener casts it to ActInit.NoticeDismissHandler to reach
	 * its activity and load result.
	 */
	public interface NotificationDismissCallback {
	}

	public TextView titleView;
	public LinearLayout titleLine;
	public TextView messageTitleView;
	public TextView messageBodyView;
	public Button okButton;
	/**
	 * Title and body for the message area. Both are empty strings until a caller sets them.
	 */
	public String titleText;
	public String bodyText;

	public NotificationDialog(Context context) {
		super(context);
		this.titleView = null;
		this.titleLine = null;
		this.messageTitleView = null;
		this.messageBodyView = null;
		this.okButton = null;
		this.titleText = "";
		this.bodyText = "";
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dlg_notification_layout);
		// The width is derived from the screen by AppUtils.getDialogWidth with 0.9 and 400; the height wraps the
		// content.
		this.getWindow().setLayout(
				AppUtils.getDialogWidth(this.getContext().getResources(), 0.9f, 400),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.titleView = (TextView) this.findViewById(R.id.c_txtTitle);
		this.titleLine = (LinearLayout) this.findViewById(R.id.c_lnrTitleLine);
		this.messageTitleView = (TextView) this
				.findViewById(R.id.c_txtMessageTitle);
		this.messageBodyView = (TextView) this
				.findViewById(R.id.c_txtMessageBody);
		this.okButton = (Button) this.findViewById(R.id.c_btnOK);
		this.okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				onOkClick(NotificationDialog.this);
			}
		});
		this.titleLine.setBackgroundColor(AppUtils.getPrimaryColor(this.getContext()));
		this.titleView.setTextColor(AppUtils.getPrimaryColor(this.getContext()));
		this.titleView.setText(localize("Message"));
		this.messageTitleView.setText((CharSequence) this.titleText);
		this.messageBodyView.setText((CharSequence) this.bodyText);
		this.okButton.setText((CharSequence) localize("OK"));
	}

	/**
	 * Looks up key in the "DlgNotification" section through AppUtils.translate.
	 */
	public static String localize(final String key, final Object... params) {
		return AppUtils.translate("DlgNotification",
				key, params);
	}

	public static void onOkClick(final NotificationDialog dialog) {
		dialog.dismissSafely();
	}

	/**
	 * If dismiss throws, the stack trace is printed and dismiss is tried a second time. An
	 * exception from that second call propagates to the caller.
	 */
	public final void dismissSafely() {
		try {
			this.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dismiss();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
