/*
 * Checks the contact search engine against provider contacts indexed by PersistWorker. setUp
 * inserts three contacts and runs the full index pass. search builds an engine on an uncreated
 * main activity, sends one search, blocks on a latch until the id set arrives and then destroys
 * the engine. Highlight data is read from the PinyinSearch singleton's mContactIdPosition, which
 * the latest search fills, so it is checked right after the search it belongs to.
 */
package com.bririvia.bohaojingling.contactssearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.contactssearch.conversion.PersistWorker;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch.HighLightFormat;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Searches as the main screen sends them (ResultList → ContactsSearchEngine) on provider contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchEngineTest {
    private Application app;
    /**
     * Provider ids looked up after insertion, since results are compared by contact id.
     */
    private long zhangSan;
    private long liXiaoMing;

    @Before
    public void setUp() {
        PhoneProviders.register();
        app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        ContactsDBReader.insertContact(cr, "张三", "13800138000");
        ContactsDBReader.insertContact(cr, "李小明", "13912345678");
        ContactsDBReader.insertContact(cr, "Wang Fang", "02088886666");
        zhangSan = contactId(cr, "张三");
        liXiaoMing = contactId(cr, "李小明");
        // The index pass NameConvertService runs when it starts.
        PersistWorker.getInstance(app).getChangesList(true);
    }

    /**
     * Fails the test, rather than returning a default, when no contact has that display name; the
     * cursor is closed on both paths.
     */
    private static long contactId(ContentResolver cr, String name) {
        Cursor c = cr.query(Contacts.CONTENT_URI, new String[] {Contacts._ID},
                Contacts.DISPLAY_NAME + "=?", new String[] {name}, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    private LinkedHashSet<Long> search(String text) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final LinkedHashSet<Long> result = new LinkedHashSet<Long>();
        // The activity is built but not created, so none of its own lifecycle work runs during the
        // search.
        DialerContactsActivity activity = Robolectric.buildActivity(DialerContactsActivity.class).get();
        ContactsSearchEngine engine = new ContactsSearchEngine(activity, new OnQueryCompleteListener() {
            @Override
            public void onQueryComplete(Cursor c) {
            }

            @Override
            public void onQueryComplete(LinkedHashSet<Long> contactsId) {
                result.addAll(contactsId);
                done.countDown();
            }
        });
        engine.sendSearchMessage(text, true);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Each search uses and destroys its own engine, so no state carries over between calls.
        engine.destroy();
        return result;
    }

    private HighLightFormat highlight(long contactId) {
        return PinyinSearch.getInstance(app).mContactIdPosition.get(contactId);
    }

    /** Dial-pad digits match pinyin initials (9=z, 7=s) and full pinyin, highlighted from the start. */
    @Test
    public void t9DigitsMatchInitialsAndFullPinyin() throws Exception {
        // 97 is z and s on the keypad, the name's initials, and comparing the whole array also
        // checks that this is the only hit; rankLevel 0 with length 2 marks a match from the first
        // character covering both.
        assertEquals(Arrays.asList(zhangSan), Arrays.asList(search("97").toArray()));
        assertEquals(0, highlight(zhangSan).rankLevel);
        assertEquals(2, highlight(zhangSan).matchnameLength);
        // 94264726 spells zhangsan, the full pinyin.
        assertEquals(Arrays.asList(zhangSan), Arrays.asList(search("94264726").toArray()));
    }

    /** Letters match initials starting inside the name; the highlight covers 小明. */
    @Test
    public void lettersMatchPinyinInitialsInsideName() throws Exception {
        // xm matches the initials of the second and third characters, so the match starts at
        // offset 1 and covers two characters.
        assertEquals(Arrays.asList(liXiaoMing), Arrays.asList(search("xm").toArray()));
        assertEquals(1, highlight(liXiaoMing).rankLevel);
        assertEquals(2, highlight(liXiaoMing).matchnameLength);
    }

    /** Three or more digits also search the phone numbers. */
    @Test
    public void digitsMatchPhoneNumber() throws Exception {
        // 1391234 is a prefix of only the second contact's number.
        assertEquals(Arrays.asList(liXiaoMing), Arrays.asList(search("1391234").toArray()));
    }

    /** Input matching no name and no number reports an empty result and no highlight. */
    @Test
    public void noMatchReportsEmptyResult() throws Exception {
        assertTrue(search("qqq").isEmpty());
        assertTrue(search("5555555").isEmpty());
        // After searches with no hits, the highlight map is left empty.
        assertTrue(PinyinSearch.getInstance(app).mContactIdPosition.isEmpty());
    }

    /** A later pass drops a deleted contact, indexes a new one and hands both to the cloud sync. */
    @Test
    public void laterPassFollowsAddedAndDeletedContacts() throws Exception {
        ContentResolver cr = app.getContentResolver();
        // One contact is removed and one added, then an incremental pass (false) runs instead of
        // the full pass from setUp.
        ContactsDBReader.removeContactByContactId(cr, liXiaoMing);
        ContactsDBReader.insertContact(cr, "赵六", "13600000006");
        long zhaoLiu = contactId(cr, "赵六");
        PersistWorker.getInstance(app).getChangesList(false);
        assertTrue(search("xm").isEmpty());
        assertEquals(Arrays.asList(zhaoLiu), Arrays.asList(search("zl").toArray()));
        PreferenceUtil pref = PreferenceUtil.getInstance(app);
        // Changed ids are recorded as the id followed by |, with one entry each here.
        assertEquals(zhaoLiu + "|", pref.getString("contact_insert", ""));
        assertEquals(liXiaoMing + "|", pref.getString("contact_deleted", ""));
    }
}
