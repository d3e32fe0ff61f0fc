package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.host.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The login against the backend stand-in: token, ConnectionAccount, GetDeviceAccount, and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class BackendLoginTest {

    @Before
    public void servers() {
        resetServers();
    }

    @Test
    public void idAndCodeOnTheKeypadReachTheMainMenu() {
        ActivityController<MainMenuActivity> menu = loginToMainMenu();
        assertNotNull(menu.get());
        assertEquals(1, BackendStandIn.calls("ConnectionAccount"));
        assertEquals(1, BackendStandIn.calls("GetDeviceAccount"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        ActivityController<PasswordActivity> login = openLoginAsRegisteredDevice();
        typeDigits(login.get(), "111111");
        tap(login.get().findViewById(R.id.btn_ok));
        assertEquals(login.get().getString(R.string.Authentication_ConnectionAccount_1), waitForMessage());
    }
}
