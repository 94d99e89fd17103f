/*
 * Exercises the profile editor that a verified member reaches from the more page. The tests cover
 * saving form fields, leaving without a photo, album uploads and deletes, a batch cut off by the
 * network, interest and cover choices, and the verification video. Screens opened for a result go
 * through resultScreen and answer. These share the static request, so each answer must follow its
 * own resultScreen. pick stands in for the system gallery by sending a ClipData result straight to
 * the screen that asked. Checks read both the server-side Member and AppContext's cached user,
 * because both are updated after a save.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.VideoView;

import club.dorletia.app.activity.LoginActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.UserInfoEditActivity;
import club.dorletia.server.AccountApi;
import club.dorletia.server.Member;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Editing my profile: the editor's form, album, interests, cover and verification video. */
public class ProfileEditTest extends AppTestBase {
    /**
     * Set by resultScreen and read by answer; each resultScreen call overwrites the request left
     * by the previous one.
     */
    private static ShadowActivity.IntentForResult request;

    /** A member with a profile whose base verification is done, so the profile page opens the editor. */
    private static Member verified(String mobile, String nickname) {
        Member me = profile(mobile, nickname);
        me.authInfo.put("emergent_contact_name", "Mum");
        me.authInfo.put("natureid", "A123456789");
        me.authInfo.put("mobile", mobile);
        return me;
    }

    /** The editor as my profile page opens it: more page, my profile, then the given view. */
    private static UserInfoEditActivity editor(MainActivity main, int entry) throws Exception {
        // Opens my profile page from the more page and lets it load, so the chosen entry view is
        // ready to click.
        Activity profile = fromMorePage(main, R.id.ll_edit_userinfo);
        settle();
        click(root(profile), entry);
        return (UserInfoEditActivity) startedActivity();
    }

    /** The screen just started for a result, opened as the system would. */
    private static Activity resultScreen(Activity from) throws Exception {
        // The request is taken before startedActivity builds the screen, so answer can reply later
        // with the same request intent.
        request = shadowOf(from).getNextStartedActivityForResult();
        return startedActivity();
    }

    /** Hands that screen's result back to the screen that asked. */
    private static void answer(Activity from, Activity screen) {
        // Delivers the screen's result code and intent to from's onActivityResult, matched by the
        // original request intent.
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The gallery that the screen opened answers with the pictures. */
    private static void pick(Activity screen, File... pictures) {
        // The gallery request is read for its intent, and the second call drops the same launch
        // from the plain started queue.
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        // Multiple pictures travel as ClipData, as a multi-select gallery returns them, while the
        // data URI carries the first for a single pick. At least one picture is required.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(pictures[0]));
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(pictures[i])));
        }
        Intent answer = new Intent().setData(Uri.fromFile(pictures[0]));
        answer.setClipData(clip);
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, answer);
    }

    /** Taps the tag that shows the name in the open tag dialog. */
    private static void tapTag(String name) {
        ViewGroup tags = dialog().findViewById(R.id.fl_type);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Every child whose texts contain the name is clicked, not just the first, and each
            // click toggles that tag.
            if (texts(tags.getChildAt(i)).contains(name)) {
                tags.getChildAt(i).findViewById(R.id.ll_bg).performClick();
            }
        }
    }

    private static List<Object> albumIds(Member member) {
        List<Object> ids = new ArrayList<>();
        // Ids follow the album's list order, which the upload test uses as upload order.
        for (Map<String, Object> photo : member.album) {
            ids.add(photo.get("id"));
        }
        return ids;
    }

    private static String videoPath(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.mp_video)).getVideoPath();
    }

    @Test
    public void editedProfileIsSavedAndShownAgain() throws Exception {
        // The stored codes appear as the labels awaited below, and the save result is compared
        // against the raw codes.
        Member me = verified("0935000001", "Amy").set("sexorient", "M").set("character", "1").set("interest", "11,21");
        MainActivity main = logIn(me);
        UserInfoEditActivity editor = editor(main, R.id.img_edit);
        View form = root(editor);
        click(form, R.id.btn_tab_userinfo);
        await(() -> texts(form).containsAll(Arrays.asList("Amy", "Cheerful", "Running", "Pop")));
        // Lets the tab's loads finish, so the dialogs below open on the loaded values.
        settle();

        click(form, R.id.ll_user_name);
        type(root(dialog()), R.id.et_content, "Amy Lin");
        click(root(dialog()), R.id.btn_confirm);
        click(form, R.id.ll_user_school);
        type(root(dialog()), R.id.et_content, "Taipei Tech");
        click(root(dialog()), R.id.btn_confirm);
        click(form, R.id.ll_user_height);
        ((NumberPicker) dialog().findViewById(R.id.picker_height)).setValue(165);
        click(root(dialog()), R.id.btn_save);
        click(form, R.id.ll_user_blood);
        click(root(dialog()), R.id.btn_im_b);
        click(form, R.id.ll_user_sexorient);
        dialog().cancel(); // no choice: orientation stays
        click(form, R.id.ll_user_relationship);
        // The relationship list's item 1 is stored as "2" and the city list's item 2 as "3", per
        // the expected list below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(form, R.id.ll_user_city);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(form, R.id.ll_user_character);
        tapTag("Punctual");
        click(root(dialog()), R.id.btn_save);
        // Continue saves the form, and the pager moving to page 2 shows the save finished.
        click(form, R.id.btn_continue_to_write2);
        ViewPager pages = editor.findViewById(R.id.viewPager);
        await(() -> pages.getCurrentItem() == 2); // saved: on to the album tab
        assertEquals(editor.getString(R.string.text_save_success), toast());
        // interests were not opened: the stored ones are kept
        assertEquals(Arrays.asList("Amy Lin", "Taipei Tech", "165", "B", "M", "2", "3", "3", "11,21"), Arrays.asList(
                me.str("nickname"), me.str("school"), me.str("height"), me.str("blood"), me.str("sexorient"),
                me.str("relationship"), me.str("city"), me.str("character"), me.str("interest")));

        // Reopening the editor reloads the profile, so the labels come from the saved values and
        // not from the old screen.
        UserInfoEditActivity again = editor(main, R.id.img_edit);
        await(() -> texts(root(again)).contains("Punctual"));
        assertTrue(texts(root(again)).containsAll(Arrays.asList("Amy Lin", "Taipei Tech", "165 cm", "B blood type",
                "Man", "In a relationship", "\u57fa\u9686\u5e02", "Running", "Pop")));
    }

    @Test
    public void leavingTheEditorWithoutAPhotoAsksToCompleteOrLogOut() throws Exception {
        Member me = verified("0935000002", "Bea");
        MainActivity main = logIn(me);
        // The server drops the photo after login, so the editor's reload leaves the cached user
        // without one.
        me.set("photo", null); // the album tab loads my photos again: now none
        UserInfoEditActivity editor = editor(main, R.id.img_edit);
        await(() -> AppContext.getUserInfo().getPhoto() == null);
        clickText(root(editor), editor.getString(R.string.lbl_back));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.text_need_complete), shadowOf(ask).getMessage());
        // The positive button keeps the member on the editor to complete the profile.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());

        settle(); // the tabs' own loads land before the logout
        clickText(root(editor), editor.getString(R.string.lbl_back));
        // The negative button logs out: the login screen starts, the editor finishes and the
        // cached user is cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertNull(AppContext.getUserInfo());
    }

    @Test
    public void albumPhotosUploadInOrderAndTwoAreDeleted() throws Exception {
        Member me = verified("0935000003", "Cleo");
        // One album photo exists before login, so the grid opens with that photo plus the add
        // tile.
        call(me, "api_member_account/uploadPhoto", "type", 2, "photo", picture());
        UserInfoEditActivity editor = editor(logIn(me), R.id.ll_album);
        GridView grid = editor.findViewById(R.id.grid_view);
        await(() -> grid.getCount() == 2); // the stored photo and the add tile

        // Item 0 of the head-image chooser goes to the gallery. The wait needs the stored photo to
        // have moved off the none.png default and to match the cache.
        click(root(editor), R.id.img_head);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick(editor, picture());
        await(() -> !me.str("photo").endsWith("none.png") && me.str("photo").equals(AppContext.getUserInfo().getPhoto()));

        // With one photo the add tile sits at position 1.
        grid.performItemClick(null, 1, 0);
        pick(editor, picture(), picture(), picture());
        // Progress shows "1/3" while the first of the three pictures is going up.
        assertTrue(texts(root(editor)).contains(editor.getString(R.string.text_upload_album) + "1/3"));
        View status = editor.findViewById(R.id.ll_status);
        // 1 stored + 3 uploaded = 4 album entries, and the grid shows 5 with the add tile once the
        // status bar hides.
        await(() -> me.album.size() == 4 && status.getVisibility() == View.GONE);
        assertEquals(5, grid.getCount());

        List<Object> ids = albumIds(me);
        settle();
        // Rows 2 and 3 are the second and third uploads, since row 0 is the stored photo. Both
        // deletes are confirmed before either answer arrives, so two requests are in flight
        // together.
        for (int row = 2; row <= 3; row++) { // both confirmed before the first answer
            grid.getChildAt(row).findViewById(R.id.img_delect).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Two photos plus the add tile remain.
        await(() -> grid.getCount() == 3);
        // Index 3 is removed before index 2, so the first removal does not shift the second; the
        // int argument removes by index.
        ids.remove(3);
        ids.remove(2);
        assertEquals(ids, albumIds(me));
    }

    @Test
    public void anAlbumBatchCutOffByTheNetworkKeepsOnlyThePhotosSent() throws Exception {
        Member me = verified("0935000006", "Fay");
        UserInfoEditActivity editor = editor(logIn(me), R.id.ll_album);
        GridView grid = editor.findViewById(R.id.grid_view);
        settle();
        // the connection is lost while the second photo goes up
        server.handle("api_member_account/uploadPhoto", r -> {
            if (me.album.size() == 1) {
                throw new IOException("connection lost");
            }
            return AccountApi.uploadPhoto(r);
        });
        try {
            grid.performItemClick(null, 0, 0);
            pick(editor, picture(), picture(), picture());
            await(() -> toasted(editor.getString(R.string.toast_network_fail)));
        } finally {
            // The normal handler is restored in finally, so it is back even when the wait fails.
            server.handle("api_member_account/uploadPhoto", AccountApi::uploadPhoto);
        }
        // Only the photo that got through is kept, so the grid shows it plus the add tile.
        assertEquals(2, grid.getCount()); // the photo sent and the add tile
        // A later single upload still works after the failure and brings the album to 2.
        grid.performItemClick(null, 1, 0);
        pick(editor, picture());
        await(() -> me.album.size() == 2 && editor.findViewById(R.id.ll_status).getVisibility() == View.GONE);
        assertEquals(3, grid.getCount());
    }

    @Test
    public void interestsAndOwnCoverPhotoArePicked() throws Exception {
        Member me = verified("0935000004", "Dina").set("interest", "11");
        UserInfoEditActivity editor = editor(logIn(me), R.id.img_edit);
        View screen = root(editor);
        click(screen, R.id.btn_tab_userinfo);
        await(() -> texts(screen).contains("Running"));
        settle();

        // Sports shows the stored choice; Running is swapped for Swimming
        click(screen, R.id.ll_user_interest);
        Activity interests = resultScreen(editor);
        GridView sorts = interests.findViewById(R.id.grid_view);
        // The interest screen lists five categories once loaded.
        await(() -> sorts.getCount() == 5);
        settle();
        // The stored interest counts as one selected item.
        assertTrue(texts(sorts).contains(interests.getString(R.string.text_selected_num, 1)));
        // Category 0 opens its tag dialog.
        sorts.performItemClick(null, 0, 0);
        // Tapping the stored tag deselects it and tapping the other selects it, so the editor
        // shows only the new one.
        tapTag("Running");
        tapTag("Swimming");
        click(root(dialog()), R.id.btn_save);
        click(root(interests), R.id.btn_determine);
        answer(editor, interests);
        View tags = editor.findViewById(R.id.fl_type2);
        assertEquals(Arrays.asList("Swimming"), texts(tags));
        // opened again and confirmed unchanged: the choice stays
        click(screen, R.id.ll_user_interest);
        // Confirming without changes must keep the earlier choice.
        Activity again = resultScreen(editor);
        click(root(again), R.id.btn_determine);
        answer(editor, again);
        assertEquals(Arrays.asList("Swimming"), texts(tags));
        click(screen, R.id.btn_continue_to_write2);
        // The save stores the new interest code on the server.
        await(() -> "12".equals(me.str("interest")));

        // a cover from my own photos
        click(screen, R.id.img_bg_select);
        Activity setBg = resultScreen(editor);
        click(root(setBg), R.id.btn_choose_cover);
        // Item 0 of the cover chooser goes to the gallery, and the cover screen finishes as soon
        // as the picture arrives.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick(setBg, picture());
        assertTrue(setBg.isFinishing());
        // Handing the result back makes the editor upload the cover; the wait needs the server and
        // cache values to match.
        answer(editor, setBg);
        await(() -> me.str("coverphoto") != null && me.str("coverphoto").equals(AppContext.getUserInfo().getCoverphoto()));
    }

    @Test
    public void verificationVideoIsRecordedUploadedAndPlayed() throws Exception {
        Member me = verified("0935000005", "Eve");
        MainActivity main = logIn(me);
        UserInfoEditActivity editor = editor(main, R.id.img_edit);
        click(root(editor), R.id.btn_tab_authen);
        click(root(editor), R.id.ll_auhen_video);
        Activity camera = startedActivity();
        // Starting a recording hides the take button.
        click(root(camera), R.id.btn_take);
        assertEquals(View.GONE, camera.findViewById(R.id.btn_take).getVisibility());
        // The fake clock advances 4 s, past the 3 s length the next press is meant to exceed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(root(camera), R.id.btn_take); // stop after more than 3 s
        // 300 ms lets the choice dialog appear after stopping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View choice = root(dialog());
        click(choice, R.id.btn_record_play);
        // Play opens the player on the local recording file.
        assertEquals(AppContext.mMp4.getPath(), videoPath(startedActivity()));
        // with no network the upload fails, and the screen is free to shoot again
        network(false);
        click(choice, R.id.btn_uploadnow);
        await(() -> toasted(camera.getString(R.string.toast_network_fail)));
        // The failed upload closes the dialog, and the next press of take starts a new recording.
        assertFalse(dialog().isShowing());
        network(true);
        click(root(camera), R.id.btn_take);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(root(camera), R.id.btn_take);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        choice = root(dialog());
        click(choice, R.id.btn_uploadnow);
        await(camera::isFinishing);
        assertEquals(camera.getString(R.string.text_upload_success), toast());
        // A successful upload sets video_status to "2" on the server.
        assertEquals("2", me.authInfo.get("video_status"));

        // verified now (reloaded when the editor opens): the row plays the uploaded video
        UserInfoEditActivity again = editor(main, R.id.img_edit);
        // Waits for the reopened editor's reload to bring the new status into the cache.
        await(() -> "2".equals(AppContext.getUserInfo().getAuthInfo().getVideo_status()));
        click(root(again), R.id.btn_tab_authen);
        click(root(again), R.id.ll_auhen_video);
        Activity player = startedActivity();
        // Once verified, the row plays the uploaded video's stored path and offers record-again.
        assertEquals(me.authInfo.get("video"), videoPath(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_record_again).getVisibility());
    }
}
