package minonor.fourpanelcomiccreater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewUtil {
	/**
	 * Drops the drawables of the image views in this view and its children, so their bitmaps can be
	 * freed; callers load them again when they need them.
	 */
	public static void cleanupView(View view) {
		// An ImageView is cleared but not descended into. Views that are neither images nor groups
		// are left as they are.
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				cleanupView(group.getChildAt(i));
			}
		}
	}
}
