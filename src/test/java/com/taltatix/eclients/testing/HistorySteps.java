package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.InstructionsActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.HistoryFragment;
import com.taltatix.eclients.model.AccountParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** The way to the history screens (a contract's home page and its shortcuts) and what their lists show. */
public final class HistorySteps {

    private HistorySteps() { }

    /** Brings the home page of that contract to the front (the pager's arrows) and taps one of its shortcuts. */
    public static HistoryFragment openHistory(MainMenuActivity menu, String code, int shortcut) {
        tap(pageOf(menu, code).findViewById(shortcut));
        return waitForSection(menu, HistoryFragment.class);
    }

    /** The titles of a list's rows, in order, once it holds that many (scrolling to each, as a user does). */
    public static List<String> titles(View screen, int listId, int count) {
        rows(screen, listId, count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(text(row(screen, listId, i), R.id.tv_title));
        }
        return titles;
    }

    /** From the instructions section of that contract, the new-instruction screen. */
    public static InstructionsActivity openNewInstruction(MainMenuActivity menu, String code) {
        View screen = openHistory(menu, code, R.id.quick_launch_instruction).getView();
        waitFor("the instructions", () -> AccountParameters.getInstance().getInstructions(code) != null);
        tap(screen.findViewById(R.id.b_instructions_new));
        return waitForStart(InstructionsActivity.class).get();
    }

    /** Touches a date field and sets its picker to that day, days from today. */
    public static void pickDay(Activity screen, int field, int days) {
        touch(screen.findViewById(field), MotionEvent.ACTION_DOWN, 1, 1);
        run(100);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The title and text of the app's message, dismissed. */
    public static String refusal() {
        waitForMessage();
        String title = dialogTitle();
        return title + " / " + answer();
    }
}
