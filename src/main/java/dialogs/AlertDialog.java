/*
 * A configurable message dialog. The static helpers build an instance, set its type, message,
 * title and button labels through public fields, attach a dismiss listener and call show().
 * onCreate reads those fields only when the dialog is first created, so they must be set before
 * show(). onCreate picks a default title colour and button texts for the type, hides the unused
 * buttons, then lets non-empty title and label fields replace the defaults. Each button stores its
 * number (1, 2 or 3) in result before dismissing, and the dismiss listeners read result to report
 * the outcome.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.AppUtils;

import com.beltetra.rmc.olo.ard.clubversante.R;

public class AlertDialog extends Dialog {

	/**
	 * Notified when the dialog is dismissed, with no outcome attached.
	 */
	public interface AlertDismissCallback {
		public abstract void onComplete();
	}

	/**
	 * Gets true only when button3 closed the dialog, which is the Yes button in YesNo mode.
	 */
	public interface ResultCallback {
		public abstract void onResult(boolean isOK);
	}

	/**
	 * Sets the default title, title colour and visible buttons. OK, Warning and Error show only
	 * button3, YesNo shows button2 and button3, and YesNoCancel shows all three.
	 */
	public enum DialogType {
		OK, Warning, Error, YesNo, YesNoCancel;

		DialogType() {
		}
	}

	/**
	 * Each view reference is looked up in onCreate and stays null until the dialog is first shown.
	 */
	public LinearLayout titleBar;
	public TextView titleText;
	public LinearLayout titleLine;
	public LinearLayout messageBar;
	public TextView messageText;
	public Button button1;
	public Button button2;
	public Button button3;
	public LinearLayout divider12;
	public LinearLayout divider23;

	public String message;

	/**
	 * Number of the button that closed the dialog, 1 to 3. It stays 0 if the dialog was closed
	 * another way, such as by cancelling a cancelable dialog.
	 */
	public int result;
	public DialogType type;
	/**
	 * Optional labels for button1, button2 and button3. An empty or null value keeps the localized
	 * default set for the type.
	 */
	public String text1;
	public String text2;
	public String text3;

	/**
	 * When non-empty it replaces the type's default title. When empty or null the whole title bar
	 * and title line are hidden.
	 */
	public String title;

	/**
	 * Shows a cancelable Warning dialog with only button3. The callback, when not null, runs on
	 * every dismissal, whether from the button or from cancelling, so it signals that the dialog
	 * closed rather than a choice.
	 */
	public static void showWarning(Context context, String message,
			String buttonText, String title,
			final AlertDismissCallback callback) {
		AlertDialog dialog = new AlertDialog(context);
		dialog.type = DialogType.Warning;
		dialog.message = message;
		dialog.setCancelable(true);
		dialog.text3 = buttonText;
		dialog.title = title;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (callback != null) {
					callback.onComplete();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Shows a non-cancelable YesNo dialog with button2 and button3 relabelled. Back and outside
	 * taps cannot close it, so in normal use a button closes it: button3 (result 3) gives true and
	 * button2 (result 2) gives false. callback is called without a null check, so it must be
	 * non-null.
	 */
	public static void showYesNo(Context context, String message,
			String button2, String button3, String title,
			final ResultCallback callback) {
		final AlertDialog dialog = new AlertDialog(context);
		dialog.type = DialogType.YesNo;
		dialog.message = message;
		dialog.setCancelable(false);
		dialog.text2 = button2;
		dialog.text3 = button3;
		dialog.title = title;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				callback.onResult(dialog.result == 3);
			}
		});
		dialog.show();
	}

	/**
	 * Prints the stack trace, then shows a cancelable Error dialog with the exception message, or
	 * "Unknown Error" when that message is null.
	 */
	public static void showError(Context context, Exception ex,
			final AlertDismissCallback callback) {
		ex.printStackTrace();
		String mess = ex.getMessage();
		mess = (mess == null ? "Unknown Error" : mess);
		AlertDialog dialog = new AlertDialog(context);
		dialog.type = DialogType.Error;
		dialog.message = mess;
		dialog.setCancelable(true);
		// Empty strings keep the localized OK label and hide the title bar.
		dialog.text3 = "";
		dialog.title = "";
		// CallbackDismissListener skips a null callback, as the inline listener in showWarning
		// does.
		dialog.setOnDismissListener(new CallbackDismissListener(callback));
		dialog.show();
	}

	/**
	 * Starts as type OK with empty strings and result 0. The static helpers overwrite these before
	 * show().
	 */
	public AlertDialog(Context context) {
		super(context);
		this.titleBar = null;
		this.titleText = null;
		this.titleLine = null;
		this.messageBar = null;
		this.messageText = null;
		this.button1 = null;
		this.button2 = null;
		this.button3 = null;
		this.divider12 = null;
		this.divider23 = null;
		this.message = "";
		this.result = 0;
		this.type = DialogType.OK;
		this.text1 = "";
		this.text2 = "";
		this.text3 = "";
		this.title = "";
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dlg_alert_layout);
		// The width is derived from the screen by AppUtils.getDialogWidth with 0.8 and 360; the height wraps the
		// content.
		this.getWindow().setLayout(
				AppUtils.getDialogWidth(this.getContext().getResources(), 0.8f, 360),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		this.titleBar = (LinearLayout) this.findViewById(R.id.c_lnrTitleBG);
		this.titleText = (TextView) this.findViewById(R.id.c_txtTitle);
		this.titleLine = (LinearLayout) this.findViewById(R.id.c_lnrTitleLine);
		this.messageBar = (LinearLayout) this
				.findViewById(R.id.c_lnrMessageBG);
		this.messageText = (TextView) this.findViewById(R.id.c_txtMessage);
		this.button1 = (Button) this.findViewById(R.id.c_btnButton1);
		this.button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButton1Click(AlertDialog.this);
			}
		});
		this.button2 = (Button) this.findViewById(R.id.c_btnButton2);
		this.button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButton2Click(AlertDialog.this);
			}
		});
		this.button3 = (Button) this.findViewById(R.id.c_btnButton3);
		this.button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButton3Click(AlertDialog.this);
			}
		});
		this.divider12 = (LinearLayout) this
				.findViewById(R.id.c_lnrButtonDivider12);
		this.divider23 = (LinearLayout) this
				.findViewById(R.id.c_lnrButtonDivider23);
		this.titleLine.setBackgroundColor(AppUtils.getPrimaryColor(this.getContext()));
		// The outer switch groups the single-button types so they share the message and visibility
		// setup. The inner switch only picks each type's title colour and title text.
		switch (this.type) {
		case OK:
		case Warning:
		case Error: {
			switch (this.type) {
			case OK: {
				this.titleText.setTextColor(AppUtils.getPrimaryColor(this.getContext()));
				this.titleText.setText(localize("Information"));
				this.button3.setText(localize("OK"));
				break;
			}
			case Warning: {
				this.titleText.setTextColor(ContextCompat
						.getColor(this.getContext(), R.color.warning));
				this.titleText.setText(localize("Warning"));
				this.button3.setText(localize("OK"));
				break;
			}
			case Error: {
				this.titleText.setTextColor(ContextCompat.getColor(this.getContext(),
						R.color.error));
				this.titleText.setText(localize("Error"));
				this.button3.setText(localize("OK"));
				break;
			}
			}
			this.messageText.setText(message);
			// Hiding button1, button2 and both dividers leaves button3 alone in the button row.
			this.button1.setVisibility(View.GONE);
			this.divider12.setVisibility(View.GONE);
			this.button2.setVisibility(View.GONE);
			this.divider23.setVisibility(View.GONE);
			break;
		}
		case YesNo: {
			this.titleText.setTextColor(AppUtils.getPrimaryColor(this.getContext()));
			this.titleText.setText(localize("Question"));
			this.button2.setText(localize("No"));
			this.button3.setText(localize("Yes"));
			this.messageText.setText(message);
			// YesNo keeps button2, button3 and the divider between them.
			this.button1.setVisibility(View.GONE);
			this.divider12.setVisibility(View.GONE);
			break;
		}
		case YesNoCancel: {
			this.titleText.setTextColor(AppUtils.getPrimaryColor(this.getContext()));
			this.titleText.setText(localize("Question"));
			this.button1.setText(localize("Cancel"));
			this.button2.setText(localize("No"));
			this.button3.setText(localize("Yes"));
			this.messageText.setText(message);
			break;
		}
		}
		// Runs after the type switch so a caller's title overrides the default one set above.
		if (this.title != null && !this.title.equals("")) {
			this.titleText.setText(this.title);
		} else {
			this.titleBar.setVisibility(View.GONE);
			this.titleLine.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= 17) {
			}
			// Without a title bar, the message area's minimum height grows by half, so a 100 px
			// minimum becomes 150 px. The int cast drops any fraction.
			this.messageBar.setMinimumHeight((int) (1.5 * this.messageBar
					.getMinimumHeight()));
		}
		// Custom labels are applied last so they replace the type defaults. An empty string leaves
		// the default in place.
		if (this.text1 != null && !this.text1.equals("")) {
			this.button1.setText(this.text1);
		}
		if (this.text2 != null && !this.text2.equals("")) {
			this.button2.setText(this.text2);
		}
		if (this.text3 != null && !this.text3.equals("")) {
			this.button3.setText(this.text3);
		}

	}

	/**
	 * Looks up key in the "DlgAlert" section through AppUtils.translate, passing params along.
	 */
	public static String localize(String key, Object... params) {
		return AppUtils.translate("DlgAlert", key,
				params);
	}

	/**
	 * Called from button1's click listener. The button2 and button3 variants below follow the same
	 * pattern.
	 */
	public static void onButton1Click(AlertDialog dialog) {
		dialog.pressButton1();
	}

	public static void onButton2Click(AlertDialog dialog) {
		dialog.pressButton2();
	}

	public static void onButton3Click(AlertDialog dialog) {
		dialog.pressButton3();
	}

	/**
	 * Sets result before dismiss so the dismiss listener sees which button closed the dialog. If
	 * dismiss throws, the trace is printed and dismiss is tried once more.
	 */
	public final void pressButton1() {
		try {
			this.result = 1;
			this.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dismiss();
		}
	}

	public final void pressButton2() {
		try {
			this.result = 2;
			this.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dismiss();
		}
	}

	public final void pressButton3() {
		try {
			this.result = 3;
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
