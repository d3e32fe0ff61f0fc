/*
 * Installs the activity's layout toolbar as its support action bar and shows titles in the custom
 * toolbar_title TextView, upper-cased, instead of in the built-in title. The activity layout must
 * contain R.id.toolbar. The two-argument setToolbar shows the back arrow.
 */
package com.taltatix.eclients.helpers;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.taltatix.eclients.R;

public class ResourceHelper {

	public static final void setToolbar(final AppCompatActivity activity, final String title) {
		ResourceHelper.setToolbar(activity, title, true);
	}

	public static final void setToolbar(final AppCompatActivity activity, final String title,
			final boolean displayBackArrow) {
		final Toolbar toolbar = activity.findViewById(R.id.toolbar);
		activity.setSupportActionBar(toolbar);
		final ActionBar actionbar = activity.getSupportActionBar();
		if (displayBackArrow) {
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
		} else {
			actionbar.setDisplayHomeAsUpEnabled(false);
			actionbar.setDisplayShowHomeEnabled(false);
		}
		actionbar.setDisplayShowCustomEnabled(true);
		// The built-in title is hidden so that only toolbar_title shows text.
		actionbar.setDisplayShowTitleEnabled(false);

		final TextView txtTitle = activity.findViewById(R.id.toolbar_title);
		if (txtTitle != null && title != null) {
			txtTitle.setText(title.toUpperCase());
			// The font is loaded from assets again on every call.
			txtTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FiraSans-Regular.otf"));
		}
	}

	/**
	 * Only updates the text, keeping the font set by setToolbar; title must not be null here.
	 */
	public static final void setToolbarTitle(final AppCompatActivity activity, final String title) {
		final TextView txtTitle = activity.findViewById(R.id.toolbar_title);
		if (txtTitle != null) {
			txtTitle.setText(title.toUpperCase());
		}
	}
}
