/*
 * Covers the session from sign-in in the cart drawer through sign-out, and the account page's
 * referral links. signedIn is public and static so other test classes can start from a session
 * with the drawer closed. The referral test uses the package manager shadow to register a fake app
 * that answers plain-text sends, so the share chooser has an entry to tap.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;

import com.amazon.myhabit.activity.AccountActivity;
import com.amazon.myhabit.activity.SelectLocaleActivity;
import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Sign-in from the cart drawer and the start-up prompt, the account page, referrals, sign-out. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    /** The data file's customer signs in from the cart drawer; the drawer is then closed again. */
    public static Device signedIn() throws Exception {
        Device device = new Device().launch().tap("Cart").tap("Sign in").web("email=jane.doe@example.com&password=habit-2024");
        // The empty-cart text appears only with a live session; without one the drawer asks for
        // sign-in.
        assertTrue(device.describe(), device.visibleTexts().contains("Your cart is empty."));
        // Tapping Cart again closes the drawer, so callers start from the gateway.
        return device.tap("Cart");
    }

    @Test
    public void signInFromTheCartThenSignOutFromTheAccountPage() throws Exception {
        Device device = new Device().launch().tap("Cart");
        assertTrue(device.describe(), device.visibleTexts().contains("Sign in to see your cart."));

        // A wrong password keeps the sign-in web page open with an error, and no session starts.
        device.tap("Sign in").web("email=jane.doe@example.com&password=wrong");
        assertEquals(WebViewActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("The e-mail address or password is not right."));

        device.web("email=jane.doe@example.com&password=habit-2024");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Your cart is empty."));

        device.tap("Navigate up").tap("Your account").web(null);
        assertTrue(device.describe(), device.visibleTexts().contains("Jane Doe <jane.doe@example.com>"));
        // After sign-out, two backs return to the gateway, where the cart again asks for sign-in.
        device.tap("Sign out").back().back();
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        device.tap("Cart");
        assertTrue(device.describe(), device.visibleTexts().contains("Sign in to see your cart."));
    }

    /**
     * The referral page's app links: the contact picker, the share chooser of the apps that can
     * send text, and the marketplace picker; back walks the page history before leaving.
     */
    @Test
    public void referralLinksOpenTheContactPickerTheShareChooserAndTheMarketplacePicker() throws Exception {
        // A fake activity resolving ACTION_SEND of text/plain gives the share chooser one entry,
        // labelled Mail, to pick.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        // The referral links are on the Invite friends page, reached from the account page of a
        // signed-in session.
        Device device = signedIn().tap("Navigate up").tap("Your account").web(null).tap("Invite friends");
        assertTrue(device.describe(), device.visibleTexts().contains("Invite Friends"));

        device.tap("Choose from contacts");
        List<Intent> outside = device.externalIntents();
        assertEquals(Intent.ACTION_PICK, outside.get(outside.size() - 1).getAction());
        assertEquals(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE, outside.get(outside.size() - 1).getType());

        device.tap("Share your link").tap("Mail");
        // The send goes to the registered fake activity, and its text holds the referral link with
        // the customer's ref code.
        Intent share = outside.get(outside.size() - 1);
        assertEquals("org.example.mail.Compose", share.getComponent().getClassName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("#page=referrals&ref=RCJANEDOE1"));

        // One back walks the page history from the invite page to the account page instead of
        // leaving.
        device.back();
        assertEquals(AccountActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Invite friends"));
        device.tap("Change marketplace");
        assertEquals(SelectLocaleActivity.class, device.top().getClass());
        // Backs out of the marketplace picker and the account page to the gateway.
        device.back().back();
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
    }
}
