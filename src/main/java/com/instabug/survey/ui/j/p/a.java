/*
 * Abstract welcome screen for a survey. onCreate reads the Survey back from the "survey" argument
 * and creates a presenter of type e, and onViewCreated later calls presenter.a(). initViews binds
 * the title, subtitle and take-survey button and fills their texts from custom placeholders,
 * falling back to localized strings. A click on the take-survey button runs f, which clears the
 * fragment container and passes the survey to com.instabug.survey.ui.d.b. The factory h always
 * builds the concrete subclass b, and the footer callbacks style the powered-by area for the
 * current color theme.
 */
package com.instabug.survey.ui.j.p;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.instabug.library.InstabugColorTheme;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.InstabugBaseFragment;
import com.instabug.library.util.DrawableUtils;
import com.instabug.library.util.PlaceHolderUtils;
import com.instabug.survey.R;
import com.instabug.survey.i.i;
import com.instabug.survey.models.Survey;

import org.jetbrains.annotations.NotNull;

public abstract class a extends InstabugBaseFragment
        <e> implements View.OnClickListener , d{

    /**
     * Title view bound in initViews. It is protected so subclasses can reach it, and onResume
     * passes it to i.a once it exists.
     */
    @Nullable
    protected TextView b_3;
    /**
     * Survey restored from the arguments in onCreate. It stays null when no arguments were set,
     * and in that case f does nothing.
     */
    @Nullable
    protected Survey a;
    @Nullable
    private Button c;
    @Nullable
    private TextView d_3;

    /**
     * Each view gets the placeholder text for its own key, or the localized default when no custom
     * text is set. A view that the layout lacks is skipped.
     */
    @SuppressLint("ERADICATE_PARAMETER_NOT_NULLABLE")
    private void a() {
        if (b_3 != null)
            b_3.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_TITLE, getLocalizedString(R.string.instabug_survey_welcome_feedback)));
        if (d_3 != null)
            d_3.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_SUBTITLE, getLocalizedString(R.string.instabug_survey_welcome_feedback_msg)));
        if (c != null)
            c.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_BUTTON, getLocalizedString(R.string.instabug_survey_welcome_button)));
    }
    /**
     * Stores the survey as a Serializable under "survey", the key onCreate reads, and always
     * returns a new b.
     */
    public static a h(Survey survey){
        final Bundle args = new Bundle();
        args.putSerializable("survey",survey);
        final b fragment = new b();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Returns early when there is no activity, no survey or no fragment manager. Otherwise it
     * removes the fragment in the container with animations 0,0, so it disappears without a
     * transition, and then hands the manager and survey to com.instabug.survey.ui.d.b.
     */
    public void f() {
        if (getActivity() == null) return;
        if (a == null) return;
        if(getActivity().getSupportFragmentManager() == null) return;

        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.instabug_fragment_container);
        if (fragment != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction().setCustomAnimations(0,0)
                    .remove(fragment).commit();
        }
        com.instabug.survey.ui.d.b(getActivity().getSupportFragmentManager(), a);
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_survey_fragment_welcome_dialog;
    }

    /**
     * Color that initViews applies to the take-survey button background. Subclasses choose it, and
     * b returns the primary color.
     */
    protected abstract int b();

    @Override
    public void hidePoweredByFooter() {
        if (rootView != null) {
            final View pbiContainerView = rootView.findViewById(R.id.instabug_pbi_container);
            if (pbiContainerView != null)
                pbiContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses must call this first because it binds the fields they use. Without a context it
     * returns after binding, so the listener, the styling and the texts are all left unset.
     */
    @CallSuper
    @Override
    protected void initViews(View rootView, @Nullable Bundle savedInstanceState) {
        c = findViewById(R.id.ib_welcome_survey_take_survey);
        b_3 = findViewById(R.id.ib_welcome_survey_title);
        d_3 = findViewById(R.id.ib_welcome_survey_text);

        if (getContext() == null) {
            return;
        }

        if (c != null) {
            c.setOnClickListener(this);
            c.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
            DrawableUtils.setColor(c, b());
        }

        a();
    }

    /**
     * Reacts only to the take-survey id. b sends other clicks here through super before handling
     * its close button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_welcome_survey_take_survey) {
            f();
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            a = (Survey) getArguments().getSerializable("survey");
        }
        presenter = new e(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (b_3 != null) {
            i.a(b_3);
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is set in onCreate, which the fragment lifecycle runs before
        // onViewCreated, so this normally finds it.
        if (presenter != null) {
            presenter.a();
        }
    }

    @Override
    public void showPoweredByFooter() {
        if (findViewById(R.id.instabug_pbi_container) != null) {
            findViewById(R.id.instabug_pbi_container).setVisibility(View.VISIBLE);
        }
        TextView textView = findViewById(R.id.text_view_pb);
        ImageView imageView = findViewById(R.id.image_instabug_logo);

        // Styling needs both footer views and an activity. In the dark theme the logo is tinted
        // white with SRC_ATOP and the text is white; in every other theme both use the survey
        // footer color.
        if (imageView != null && textView != null && getActivity() != null) {
            textView.setText(getLocalizedString(R.string.instabug_str_powered_by_instabug));
            if (InstabugCore.getTheme() == InstabugColorTheme.InstabugColorThemeDark) {
                imageView.setImageResource(R.drawable.ibg_core_ic_instabug_logo);
                imageView.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            } else {
                imageView.setImageResource(R.drawable.ibg_core_ic_instabug_logo);
                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.instabug_survey_pbi_color), PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.instabug_survey_pbi_color));
            }
        }
    }
}
