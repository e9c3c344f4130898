/*
 * Finds the activity's progress container and hides it, and tints the progress background with the
 * app's primary colour. The activity is held weakly, so getActivity can return null later. The
 * constructor needs the activity alive with its layout already set.
 */
package network;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import app.AppUtils;

import com.beltetra.rmc.olo.ard.clubversante.R;

import java.lang.ref.WeakReference;

public class ProgressOverlay {

	public WeakReference<Activity> activityRef;
	public LinearLayout progressContainer;

	public ProgressOverlay(Activity context) {
		activityRef = new WeakReference<>(context);
		progressContainer = (LinearLayout) getActivity().findViewById(
				R.id.c_lnrProgressContainer);
		((GradientDrawable) ((LinearLayout) getActivity().findViewById(
				R.id.c_lnrProgressBg)).getBackground()).setColor(AppUtils
				.getPrimaryColor(getActivity()));

		progressContainer.setVisibility(View.INVISIBLE);
	}

	

	public final Activity getActivity() {
		return activityRef.get();
	}

}
