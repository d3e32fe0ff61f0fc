/*
 * Exercises drawer positions 2, 3, 4 and 6 of the main menu: the add-contract form's validation
 * and success path, the after-sales and sponsorship web pages, the sponsorship QR code, and the
 * legal information list. The form and QR tests read back what the backend stored or what the
 * image encodes, not only what the screen shows.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taltatix.eclients.activities.CookiesActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.HistoryFragment;
import com.taltatix.eclients.fragments.MembershipQrcodeFragment;
import com.taltatix.eclients.fragments.SponsorshipFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's other sections: add a contract, after-sales contact, sponsorship and its QR code, legal information. */
@RunWith(RobolectricTestRunner.class)
public class MenuSectionsTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void aContractIsAddedWithItsExchangeCodeAndEmptyFieldsAreRefused() throws Exception {
        MainMenuActivity menu = home();
        drawer(menu, 2);
        View form = section(menu).getView();
        // Validation runs one field at a time. With both fields empty, the contract code is
        // reported first; once the contract code is filled, the exchange code is reported.
        tap(form.findViewById(R.id.ok_btn));
        assertEquals("Information obligatoire.", waitForMessage());
        assertEquals("Votre code contrat", dialogTitle());
        tapDialogOk();
        ((EditText) form.findViewById(R.id.contract_code_edit)).setText("30040002");
        tap(form.findViewById(R.id.ok_btn));
        waitForMessage();
        assertEquals("Votre code confidentiel d'échange", dialogTitle());
        tapDialogOk();
        ((EditText) form.findViewById(R.id.exchange_code_edit)).setText("ZZZZZZ");
        tap(form.findViewById(R.id.ok_btn));
        // A rejected exchange code gets the add-contract error and no reload: the count stays at
        // the login's single call.
        assertEquals(menu.getString(R.string.WebAccount_AddContract_1), waitForMessage());
        tapDialogOk();
        assertEquals(1, BackendStandIn.calls("GetContractDetails"));

        ((EditText) form.findViewById(R.id.exchange_code_edit)).setText("D7W2QE");
        tap(form.findViewById(R.id.ok_btn));
        // Success reloads the contracts and returns home with one more pager page, 6 instead of 5,
        // and the backend account now lists the added contract.
        waitFor("home with the new contract", () -> page(menu) != null
                && ((ViewPager) section(menu).getView().findViewById(R.id.pager)).getAdapter().getCount() == 6);
        assertTrue(BackendStandIn.account("DUPONT75").getJSONArray("contracts").toString().contains("30040002"));
        assertEquals("ACCUEIL", title(menu));
    }

    @Test
    public void theAfterSalesSectionShowsTheContactPage() {
        MainMenuActivity menu = home();
        drawer(menu, 3);
        WebView page = section(menu).getView().findViewById(R.id.webView);
        // The page is checked by the last URL handed to the WebView, not by rendered content.
        assertEquals("https://localhost:18443/web/mobile/contact.php", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void sponsorshipShowsItsPageAndTheQrCodeOfTheChosenContractsLink() throws Exception {
        MainMenuActivity menu = home();
        drawer(menu, 4);
        assertTrue(section(menu) instanceof SponsorshipFragment);
        View screen = section(menu).getView();
        assertEquals("https://localhost:18443/web/mobile/parrainage.php",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        Fragment qrCode = section(menu).getChildFragmentManager().findFragmentById(R.id.membership_qrcode);
        NumberPicker picker = screen.findViewById(R.id.contracts_spinner);
        // Index 0 is the prompt entry and index 1 the account's single offered contract, so the QR
        // image stays hidden until index 1 is chosen.
        assertEquals("[Choisissez un contrat, 30010002]", java.util.Arrays.toString(picker.getDisplayedValues()));
        ImageView image = screen.findViewById(R.id.imageView1);
        assertEquals(View.GONE, image.getVisibility());

        // the picker's wheel turned to the contract, as a finger does
        picker.setValue(1);
        ((MembershipQrcodeFragment) qrCode).onValueChange(picker, 0, 1);
        // NumberPicker.setValue does not notify its listener, so onValueChange is called directly;
        // only after that call is the image shown.
        assertEquals(View.VISIBLE, image.getVisibility());
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap is copied into an ARGB array of width × height with a row stride equal to the
        // width, the layout ZXing's luminance source reads. The decoded text must be the
        // sponsorship link with the chosen contract and the device parameter.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("https://localhost:18443/web/mobile/parrainage.php?codecontrat=30010002&deviceidp24=501", link);
    }

    @Test
    public void sponsorshipIsRefusedWithoutAnActiveAlarmContract() {
        // The second account lands on history first, so home is reached through the drawer before
        // sponsorship is requested and refused.
        MainMenuActivity menu = loginAs("MARTIN69", 502, "135790").get();
        waitForSection(menu, HistoryFragment.class);
        drawer(menu, 0);
        waitFor("home", () -> page(menu) != null);
        drawer(menu, 4);
        assertEquals(menu.getString(R.string.dialog_sponsor_alert), waitForMessage());
        assertFalse(section(menu) instanceof SponsorshipFragment);
    }

    @Test
    public void legalInformationShowsItsTextsAndItsThirdGroupOpensTheCookieSettings() {
        MainMenuActivity menu = home();
        drawer(menu, 6);
        ExpandableListView groups = section(menu).getView().findViewById(R.id.listView);
        // performItemClick at list position 0 expands group 0.
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        run(100);
        assertTrue(groups.isGroupExpanded(0));
        assertEquals(menu.getText(R.string.informations_legals).toString(),
                ((TextView) groups.getChildAt(1).findViewById(R.id.title_txt)).getText().toString());
        // With group 0 expanded to one child, the list positions are group 0, its text, group 1
        // and group 2, so position 3 is the third group.
        groups.performItemClick(groups.getChildAt(3), 3, groups.getItemIdAtPosition(3));
        assertEquals(CookiesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
