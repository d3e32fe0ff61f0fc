package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.InstructionsActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.fragments.HistoryFragment;
import com.taltatix.eclients.fragments.HomeFragment;
import com.taltatix.eclients.fragments.HomePageFragment;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Contract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The way to the history screens (a contract's home page and its shortcuts) and what their lists show. */
public final class HistorySteps {

    private HistorySteps() { }

    /** Logs in on a device that has logged in before with that account, as AppDriver.loginToMainMenu does. */
    public static MainMenuActivity loginAs(String login, String code, long deviceId) {
        AccountParameters.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        AccountParameters.getInstance().setAccountId(login);
        AccountParameters.getInstance().setDeviceId(deviceId);
        ActivityController<PasswordActivity> screen = openLogin();
        typeDigits(screen.get(), code);
        tap(screen.get().findViewById(R.id.btn_ok));
        return waitForStart(MainMenuActivity.class).get();
    }

    /** Opens the drawer and taps its item at that position. */
    public static void tapDrawerItem(MainMenuActivity menu, int position) {
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        run(500);
        RecyclerView list = menu.findViewById(R.id.drawer_navigation_list);
        View item = list.getChildAt(position);
        float x = item.getX() + item.getWidth() / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    /** Brings the home page of that contract to the front (the pager's arrows) and taps one of its shortcuts. */
    public static HistoryFragment openHistory(MainMenuActivity menu, String code, int shortcut) {
        waitFor("the home page", () -> home(menu) != null && home(menu).getView() != null);
        HomeFragment home = home(menu);
        List<Contract> contracts = AccountParameters.getInstance().getContracts().contracts();
        int index = 0;
        while (!contracts.get(index).codeContrat().equals(code)) {
            index++;
        }
        ViewPager pager = home.getView().findViewById(R.id.pager);
        while (pager.getCurrentItem() != index) {
            tap(home.getView().findViewById(pager.getCurrentItem() < index ? R.id.next_btn : R.id.prev_btn));
            run(50);
        }
        View page = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment && f.getArguments().getInt("contract_index") == index) {
                page = f.getView();
            }
        }
        tap(page.findViewById(shortcut));
        waitFor("the history", () -> history(menu) != null && history(menu).getView() != null);
        return history(menu);
    }

    private static HomeFragment home(MainMenuActivity menu) {
        Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f instanceof HomeFragment ? (HomeFragment) f : null;
    }

    private static HistoryFragment history(MainMenuActivity menu) {
        Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f instanceof HistoryFragment ? (HistoryFragment) f : null;
    }

    /** The titles of a list's rows, in order, once it holds that many (scrolling to each, as a user does). */
    public static List<String> titles(View screen, int listId, int count) {
        RecyclerView list = screen.findViewById(listId);
        waitFor(count + " rows", () -> list.isShown() && list.getAdapter().getItemCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(text(row(screen, listId, i), R.id.tv_title));
        }
        return titles;
    }

    /** A row of a list, scrolled into view. */
    public static View row(View screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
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
        touch(screen.findViewById(field));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        run(100);
    }

    /** The title and text of the app's message, dismissed. */
    public static String refusal() {
        String message = waitForMessage();
        String title = text(shownDialog().getWindow().getDecorView(), R.id.dialog_title);
        tapDialogOk();
        return title + " / " + message;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
