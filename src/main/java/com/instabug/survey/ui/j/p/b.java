/*
 * Concrete welcome fragment. It supplies the primary color for the take-survey button, adds a
 * close button and a touch listener on the dialog container, and forwards dismissal to the hosting
 * SurveyActivity.
 */
package com.instabug.survey.ui.j.p;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.instabug.library.core.InstabugCore;
import com.instabug.survey.R;
import com.instabug.survey.ui.SurveyActivity;

public class b extends a implements View.OnTouchListener, com.instabug.survey.ui.h.b.b_2 {
    @Override
    protected int b() {
        return InstabugCore.getPrimaryColor();
    }

    /**
     * Left empty on purpose: this callback does nothing on this screen.
     */
    @Override
    public void a() {
        return;
    }

    /**
     * Assumes the host activity is a SurveyActivity and passes it the survey through its b method.
     * When the activity or the survey is missing, it does nothing.
     */
    @Override
    public void d() {
        if (getActivity() != null && a != null) {
            ((SurveyActivity) getActivity()).b(a);
        }
    }

    public void g() {
        d();
    }

    @Override
    protected void initViews(View rootView, @Nullable Bundle savedInstanceState) {
        // Runs the base binding first, so the title, button and texts are ready before the close
        // button and container are wired.
        super.initViews(rootView, savedInstanceState);

        ImageView closeButton = findViewById(R.id.survey_partial_close_btn);
        LinearLayout mainLayout = findViewById(R.id.instabug_dialog_survey_container);

        if(mainLayout != null) {
            mainLayout.setOnTouchListener(this);
        }

        if(closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == R.id.survey_partial_close_btn) g();
    }

    /**
     * Hands each event, with both flags set to true, to com.instabug.survey.ui.h.b.a using this
     * fragment as the callback. Returning true makes the container consume every touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        com.instabug.survey.ui.h.b.a(view, motionEvent, true, true, this);
        return true;
    }
}
