/*
 * Holds a stand-in: MediaStoreStandIn stands in for the device's gallery (the system media store
 * provider), which keeps the path of each picture the viewer saves to it.
 */
package com.zenvora.chat.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.yanxuwen.dragview.DragViewActivity;
import com.zenvora.chat.R;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.contact.activity.CollectDetailsActivity;
import com.zenvora.chat.contact.activity.CollectionActivity;
import com.zenvora.chat.uikit.business.dao.CollectionHelper;
import com.zenvora.chat.uikit.common.ui.dialog.CustomAlertDialog;
import com.zenvora.chat.login.LoginActivity;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;
import com.zenvora.chat.uikit.common.util.storage.StorageUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.zenvora.chat.contact.CollectionTest.choose;
import static com.zenvora.chat.login.Steps.login;
import static com.zenvora.chat.login.Steps.open;
import static com.zenvora.chat.login.Steps.waitFor;

/**
 * A chat image (and a favourite image) opens in the viewer; its long-press menu saves it, forwards it
 * and scans its QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class DragPicTest {

    /**
     * Runs once, before the first test of the class, so whatever StandIn.start sets up is shared
     * by all four tests; each of them logs in with an account that no other test uses.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** The device's media store: keeps the path of each picture added to the gallery. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the tests read the
         * paths through the class; it outlives a single test, which is why picture() empties it.
         * It keeps insert order, so index 0 is the first save.
         */
        static final List<String> saved = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded; there is nothing to open.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Records only the DATA column, the file path of the picture being added; an insert
            // without DATA is recorded as null and still counts toward the size checks.
            saved.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new row's id is the list size after adding, so after a clear the first insert
            // answers the given uri with /1 appended and the second with /2.
            return ContentUris.withAppendedId(uri, saved.size());
        }

        /**
         * Only insert records anything; this method and the other three answer null or 0, so code
         * that reads the gallery back gets a null cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Every test reaches this, directly or through qrPicture, before anything is saved, so each
     * test starts with the provider registered and the list empty.
     */
    private static File picture(String name) throws Exception {
        // Registers MediaStoreStandIn under the media store authority, so inserts the app makes
        // into MediaStore reach insert above.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Drops paths left from an earlier test; checks such as assertEquals(1, saved.size())
        // depend on it.
        MediaStoreStandIn.saved.clear();
        // The file keeps the name as given; the save test later expects that name with ".png"
        // added.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap fresh from createBitmap, all pixels transparent; PNG is lossless,
            // so quality 100 has no effect, and this file's byte length is what the save tests
            // compare against.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A picture holding the QR code of that text. */
    private static File qrPicture(String name, String text) throws Exception {
        // picture() is called for its registration and its clearing of saved; the blank picture it
        // writes is overwritten below under the same name.
        File file = picture(name);
        // The matrix is asked for at 200 by 200, the bitmap's size, so each matrix cell maps to
        // exactly one pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set cells become black and unset ones white, giving dark modules on a light
                // ground.
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Replaces the blank PNG in the same file, so the returned File is the one picture()
        // created.
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** accid adds the picture to the favourites, opens it from the list's detail, long-presses it until its menu shows. */
    private static ActivityController<DragViewActivity> favouriteMenu(String accid, File file) throws Exception {
        // The set-up LoginActivity serves only as the Activity handed to CollectionHelper.
        Activity app = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The helper's constructor starts the save and the instance is not kept; the "10:00:00" in
        // the time given here is what the next line looks for.
        new CollectionHelper(app, 2, "2026-01-03 10:00:00", null, null, accid, file.getPath(), null, null, null, null, null);
        // Waits, asking StandIn.call for this accid, until the answer contains that time, so the
        // favourite is stored before the list opens.
        waitFor("the save", () -> StandIn.call("/__standin/collect?accid=" + accid).contains("10:00:00"));
        final CollectionActivity list = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // The list fills asynchronously; exactly one row is expected because this accid has only
        // this one favourite.
        waitFor("the list", () -> ((ListView) list.findViewById(R.id.collection_listView)).getCount() == 1);
        ListView rows = (ListView) list.findViewById(R.id.collection_listView);
        // Row 0 is built from the adapter and clicked; Robolectric does not start activities
        // itself, so the detail screen is built from the intent the click recorded.
        rows.getAdapter().getView(0, null, rows).performClick();
        Activity detail = Robolectric.buildActivity(CollectDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The click on the image records the viewer's intent, which the next line builds from.
        detail.findViewById(R.id.iv_image).performClick();
        ActivityController<DragViewActivity> viewer = Robolectric.buildActivity(DragViewActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        final View picture = viewer.get().findViewById(R.id.dragview);
        // Long-presses only while no CustomAlertDialog is showing, so a menu an earlier pass
        // opened is not pressed again; the check repeats until the menu shows.
        waitFor("the picture menu", () -> {
            if (!(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
                picture.performLongClick();
            }
            return ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // Returns the controller rather than the activity, so closedBeforeTheLookupAnswers can
        // take the viewer through pause, stop and destroy.
        return viewer;
    }

    @Test
    public void favouriteImageOpensFromItsDetailAndSaves() throws Exception {
        // Logs in as "pic2", the accid that favouriteMenu then stores the favourite under.
        login("pic2");
        File file = picture("favourite.png");
        DragViewActivity viewer = favouriteMenu("pic2", file).get();
        // Picks the save item by its text from the menu that favouriteMenu left open.
        choose(viewer.getString(R.string.save_to_device));
        assertEquals(viewer.getString(R.string.picture_save_to), ShadowToast.getTextOfLatestToast());
        // Exactly one gallery insert, and the file at the recorded path has the source's byte
        // length, so a full copy was written there.
        assertEquals(1, MediaStoreStandIn.saved.size());
        assertEquals(file.length(), new File(MediaStoreStandIn.saved.get(0)).length());
    }

    @Test
    public void cardQrScannedAndViewerClosedBeforeTheLookupAnswersOpensNothing() throws Exception {
        login("pic3");
        // "pic_card" is the account the QR link below names; "pic_friend4" is the chat partner
        // whose message carries the second picture.
        NIMClient.addUser("pic_card", "名片", null);
        NIMClient.addUser("pic_friend4", "看图", null);
        // in a favourite's viewer, then in a chat's viewer
        closedBeforeTheLookupAnswers(favouriteMenu("pic3",
                qrPicture("card.png", "https://chat.example/v2/jump/p/pic_card")), "扫二维码");
        // Both pictures encode the same link; each qrPicture call empties saved again.
        ActivityController<DragViewActivity> viewer = chatViewer("pic_friend4",
                qrPicture("card4.png", "https://chat.example/v2/jump/p/pic_card"));
        // chatViewer leaves no menu open, so this long press opens the chat viewer's menu, whose
        // scan item has a different text from the favourite menu's.
        viewer.get().findViewById(R.id.dragview).performLongClick();
        closedBeforeTheLookupAnswers(viewer, "识别图中二维码");
    }

    /** Scans with the menu item, then the user closes the viewer before the user lookup answers: no screen opens, no crash. */
    private static void closedBeforeTheLookupAnswers(ActivityController<DragViewActivity> viewer, String item) {
        // Peeks, without consuming, at the last started intent (null if none), so the final
        // assertSame can tell whether anything started after the scan.
        Intent started = shadowOf(viewer.get()).peekNextStartedActivity();
        choose(item);
        // A tap on the picture closes the viewer, as isFinishing shows in
        // imageMessageOpensSavesAndForwards.
        viewer.get().findViewById(R.id.dragview).performClick();
        // Robolectric does not end a finishing activity by itself; the controller takes it through
        // pause, stop and destroy before any answer is handled.
        viewer.pause().stop().destroy();
        // Runs the tasks queued on the main looper, such as the callbacks Answer posts there, so a
        // lookup answer is handled only now, after the destroy.
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame compares references: the same intent object, or null both times, means the
        // scan opened no screen.
        assertSame(started, shadowOf(viewer.get()).peekNextStartedActivity());
    }

    @Test
    public void chatLinkQrOpensTheLinkAsWritten() throws Exception {
        login("pic5");
        NIMClient.addUser("pic_friend5", "看图", null);
        // The link mixes upper and lower case in both path and query ("News/Item?Id=AbC").
        DragViewActivity viewer = chatViewer("pic_friend5", qrPicture("link5.png", "https://chat.example/News/Item?Id=AbC")).get();
        viewer.findViewById(R.id.dragview).performLongClick();
        choose("识别图中二维码");
        // getNextStartedActivity takes the viewer's latest started intent off Robolectric's
        // recorded list.
        Intent browser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The data must match character for character, so a lowered "AbC" or path fails here.
        assertEquals("https://chat.example/News/Item?Id=AbC", browser.getDataString());
    }

    /** The picture sent by friend, opened from the chat with friend in the viewer. */
    private static ActivityController<DragViewActivity> chatViewer(String friend, File file) {
        // Sent before the chat opens, so this message is row 0 of the list.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createImageMessage(friend, SessionTypeEnum.P2P, file), false);
        MessageActivity chat = open(false, friend);
        ListView rows = (ListView) chat.findViewById(R.id.messageListView);
        // The click goes to the item's content view, the picture itself, not to the whole row.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.message_item_content).performClick();
        ActivityController<DragViewActivity> viewer = Robolectric.buildActivity(DragViewActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        // Runs queued main-looper work so the picture has loaded before the viewer is returned;
        // imageMessageOpensSavesAndForwards checks this through the loading layout.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    @Test
    public void imageMessageOpensSavesAndForwards() throws Exception {
        login("pic1");
        NIMClient.addUser("pic_friend", "看图", null);
        File file = picture("photo.png");
        // Kept to tell the forwarded message apart from this one below.
        final IMMessage image = MessageBuilder.createImageMessage("pic_friend", SessionTypeEnum.P2P, file);
        NIMClient.getService(MsgService.class).sendMessage(image, false);

        // the image in the chat: a tap opens the viewer
        MessageActivity chat = open(false, "pic_friend");
        ListView rows = (ListView) chat.findViewById(R.id.messageListView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.message_item_content).performClick();
        DragViewActivity viewer = Robolectric.buildActivity(DragViewActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View picture = viewer.findViewById(R.id.dragview);
        // GONE after the looper has idled means loading has finished and the picture shows.
        assertEquals(View.GONE, viewer.findViewById(R.id.loading_layout).getVisibility());

        picture.performLongClick();
        choose(viewer.getString(R.string.save_to_device));
        assertEquals(viewer.getString(R.string.picture_save_to), ShadowToast.getTextOfLatestToast());
        // The saved name is the source name with ".png" appended again: "photo.png" becomes
        // "photo.png.png" in the directory that getSystemImagePath gives.
        String saved = StorageUtil.getSystemImagePath() + "photo.png.png";
        // The same byte length as the source, so the whole file was copied.
        assertEquals(file.length(), new File(saved).length());
        // The gallery got one insert whose DATA path is that saved file; picture() emptied saved
        // at the start of this test.
        assertEquals(Collections.singletonList(saved), MediaStoreStandIn.saved);

        picture.performLongClick();
        choose("发送到个人");
        // The send item opens ContactSelectActivity for a result; the test plays the picker's
        // part.
        ShadowActivity.IntentForResult pick = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(ContactSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Answers with RESULT_OK and one chosen account under RESULT_DATA, as the picker would.
        shadowOf(viewer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(ContactSelectActivity.RESULT_DATA, new ArrayList<>(Collections.singletonList("pic_friend"))));
        // The newest message NIMClient holds is the forward.
        IMMessage forwarded = NIMClient.getMessages().get(NIMClient.getMessages().size() - 1);
        // A forward is a new message, another object with another uuid, not the original sent
        // again.
        assertTrue(forwarded != image && !forwarded.getUuid().equals(image.getUuid()));
        assertEquals(MsgTypeEnum.image, forwarded.getMsgType());
        assertEquals("pic_friend", forwarded.getSessionId());
        // The forward's attachment points at the original file, not at the copy saved to the
        // gallery.
        assertEquals(file.getPath(), ((ImageAttachment) forwarded.getAttachment()).getPath());

        // A single tap, unlike the long press, finishes the viewer.
        picture.performClick();
        assertTrue(viewer.isFinishing());
    }
}
