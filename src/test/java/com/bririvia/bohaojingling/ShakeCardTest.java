/*
 * These tests cover card exchange on the shake screen, handling of received cards, and saving the
 * own card. Two YaoyiyaoActivity screens run in one process, and each acts as a different user
 * because user_id is written to the shared preferences just before it is built. Received cards sit
 * in the PinyinSearch singleton under one key: an id in getBusinessCardId, a SimpleContact in
 * mBusinessCardGlobal and a JSON payload in mReciveCard. ReceiveCardActivity reads them from there
 * when accepting. Cards kept for later are stored in preferences under slot keys such as "0", and
 * a serialized BitSet under "bitset" marks which slots are in use.
 */
package com.bririvia.bohaojingling;

import static com.bririvia.bohaojingling.TongxingzhengTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.conversion.SimpleContact;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.Servers;
import com.bririvia.bohaojingling.stubs.ShadowHostGeocoder;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Card exchange by shaking through the name-card server stand-in, and received cards. */
@RunWith(RobolectricTestRunner.class)
public class ShakeCardTest {

    /**
     * Both fields are set once per test instance; every screen here reads and writes the same
     * preferences store.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceUtil pref = PreferenceUtil.getInstance(app);

    private ActivityController<YaoyiyaoActivity> phone(String userId, Intent intent) {
        // The store is shared, so each screen must be built right after its id is written; the
        // next call overwrites the value.
        pref.save("user_id", userId);
        return Robolectric.buildActivity(YaoyiyaoActivity.class, intent).setup();
    }

    /** The phone's last known location, as the platform's LocationManager gives it, and its address. */
    public static void locate(Application app) {
        // The permissions are granted before the location is read; otherwise the location calls
        // would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A fix at latitude 39.9 and longitude 116.4, stamped with the current time, set only for
        // NETWORK_PROVIDER.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街");
        // ShadowHostGeocoder is handed this address for the geocoding of the fix.
        ShadowHostGeocoder.place(address);
    }

    /** Phone A finds phone B nearby and sends a card; B receives it by ping and accepts it into contacts. */
    @Test
    public void cardSentNearbyIsAcceptedIntoContacts() throws Exception {
        Servers.start();
        PhoneProviders.register();
        locate(app);
        // The contact whose id phone A sends as its card; it has a name, a number and the company
        // "南山公司".
        long card = ContactDetailsTest.addContact("钱七", "13700000007", null, "南山公司");

        // Phone B is built first, with the yaoyiyao extra, so it is already running when A starts
        // listing nearby phones.
        ActivityController<YaoyiyaoActivity> cb = phone("phone-b",
                new Intent(app, YaoyiyaoActivity.class).putExtra("yaoyiyao", 1));
        ActivityController<YaoyiyaoActivity> ca = phone("phone-a",
                new Intent(app, YaoyiyaoActivity.class).putExtra("contactId", card));
        YaoyiyaoActivity a = ca.get();
        ListView nearby = (ListView) a.findViewById(R.id.yaoyiyaolist);
        // listed again (as a shake does) until B, located and listed too, shows up
        waitFor(() -> {
            // The list is requested again only while it is still empty, so once B appears no
            // further requests are made.
            if (nearby.getAdapter().getCount() == 0) {
                a.parseFriendList(a.getFriendList());
            }
            // Exactly one nearby entry, which is phone B.
            return nearby.getAdapter().getCount() == 1;
        });
        a.findViewById(R.id.btn_yaoyiyao_send).performClick();
        // The toast reports one card sent.
        waitFor(() -> "发送成功：1张名片".equals(ShadowToast.getTextOfLatestToast()));

        // B's ping (every 5 s) brings the card while its screen is open
        YaoyiyaoActivity b = cb.get();
        // The PinyinSearch singleton is shared by both screens, so a non-empty id list means B's
        // ping has brought the card.
        waitFor(() -> !PinyinSearch.getInstance(app).getBusinessCardId().isEmpty());
        ca.pause().stop().destroy();
        b.findViewById(R.id.fr_received).performClick();
        ReceiveCardActivity r = Robolectric.buildActivity(ReceiveCardActivity.class,
                shadowOf(b).getNextStartedActivity()).setup().get();
        cb.pause().stop().destroy();
        r.findViewById(R.id.receive_card_accept).performClick();
        // Confirms the accept dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.r_dialog_ok).performClick();

        waitFor(() -> app.getString(R.string.receivecard_dialog_success).equals(ShadowToast.getTextOfLatestToast()));
        // the sender's own and the accepted card (both phones share one provider here, which joins them by name)
        Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME},
                Phone.NUMBER + "=?", new String[] {"13700000007"}, null);
        // Two rows carry the number: the sender's original contact and the accepted copy.
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            assertEquals("钱七", c.getString(0));
        }
        c.close();
    }

    /** The own card opened from its screen's edit button and saved as it is keeps its one mobile and gains no empty rows. */
    @Test
    public void cardSavedUnchangedKeepsOneMobile() throws Exception {
        PhoneProviders.register();
        // The contact has only a name and one number, so any other row seen after saving would
        // come from the edit screen.
        long card = ContactDetailsTest.addContact("周九", "13700000009", null, null);
        BusinessCardActivity c = Robolectric.buildActivity(BusinessCardActivity.class,
                new Intent(app, BusinessCardActivity.class).putExtra("contactId", card)).setup().get();
        TextView mobile = (TextView) c.findViewById(R.id.tv_mobile_phone);
        // The card screen fills the mobile label with a prefix once it has loaded.
        waitFor(() -> "手机：13700000009".equals(mobile.getText().toString()));
        c.findViewById(R.id.ll_cardroot).performClick();
        c.findViewById(R.id.iv_edit).performClick();
        BusinessCardEditActivity e = Robolectric.buildActivity(BusinessCardEditActivity.class,
                shadowOf(c).getNextStartedActivity()).setup().get();
        e.findViewById(R.id.editcard_btn_save).performClick();
        // Saving finishes the editor; the rows are checked only after that.
        waitFor(() -> e.isFinishing());

        List<String> rows = new ArrayList<String>();
        Cursor d = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.MIMETYPE, Data.DATA1},
                Data.CONTACT_ID + "=?", new String[] {String.valueOf(card)}, Data.MIMETYPE);
        while (d.moveToNext()) {
            // Keeps only the part of the MIME type after the last '/', for example
            // "vnd.android.cursor.item/phone_v2" becomes "phone_v2".
            rows.add(d.getString(0).substring(d.getString(0).lastIndexOf('/') + 1) + "=" + d.getString(1));
        }
        d.close();
        // Exactly two rows: nothing was added or duplicated by the unchanged save.
        assertEquals("[name=周九, phone_v2=13700000009]", rows.toString());
    }

    /** Shaken cards accepted into a cloud group that is gone meanwhile: the server's refusal is shown, no success. */
    @Test
    public void cardsForAGoneCloudGroupAreReportedNotAdded() throws Exception {
        PhoneProviders.register();
        TongxingzhengTest.signIn("13800000601");
        // as the shake screen's ping leaves a card that it received for a cloud group
        PinyinSearch search = PinyinSearch.getInstance(app);
        SimpleContact card = new SimpleContact();
        card.displayName = "孙八";
        // Fresh maps, so entries left in the singleton by earlier tests cannot be picked up.
        search.mBusinessCardGlobal = new ConcurrentHashMap<String, SimpleContact>();
        // The same key "1_phone-c" is used in all three structures, and the accept looks the card
        // up by it.
        search.mBusinessCardGlobal.put("1_phone-c", card);
        search.mReciveCard = new ConcurrentHashMap<String, JSONObject>();
        // The received card's JSON payload under that key.
        search.mReciveCard.put("1_phone-c", new JSONObject().put("name", "5a2Z5YWr"));
        search.getBusinessCardId().add("1_phone-c");

        ReceiveCardActivity r = Robolectric.buildActivity(ReceiveCardActivity.class,
                new Intent("addCloud").putExtra("groupId", "999")).setup().get();
        r.findViewById(R.id.receive_card_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.r_dialog_ok).performClick();
        // Waits for the alert showing the addcontact_fail message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.addcontact_fail)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The success toast must not appear.
        assertNotEquals(app.getString(R.string.receivecard_dialog_success), ShadowToast.getTextOfLatestToast());
    }

    /** A card kept for later is listed; refusing it drops it from storage. */
    @Test
    public void refusedKeptCardIsDropped() {
        SimpleContact kept = new SimpleContact();
        kept.displayName = "孙八";
        kept.senderName = "phone-c";
        // The card is kept in slot "0", and bit 0 of the BitSet below marks that slot as used.
        pref.saveObject("0", kept);
        BitSet slots = new BitSet();
        slots.set(0);
        pref.save("bitset", StringUtil.stringWithObject(slots));

        ReceiveCardActivity r = Robolectric.buildActivity(ReceiveCardActivity.class).setup().get();
        // The screen lists the one stored card.
        assertEquals(1, ((ListView) r.findViewById(R.id.receive_card_listview)).getAdapter().getCount());
        r.findViewById(R.id.receive_card_refuse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.r_dialog_ok).performClick();

        // Refusing removes the slot's object and clears its bit, leaving the stored BitSet empty.
        assertNull(pref.getObject("0"));
        assertTrue(((BitSet) StringUtil.objectWithString(pref.get("bitset", String.class))).isEmpty());
    }
}
