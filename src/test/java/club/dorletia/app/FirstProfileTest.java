/*
 * Fills in the first profile of a newly registered member on the first-login screen and checks
 * each value on the server's member record. The test seeds the stored login and the local user
 * info so that the screen acts for that member. It then sets a photo through a mocked gallery
 * result and a cover from the background picker, and fills in the name, birthday, sex and
 * orientation. Finally it opens the screen again to see the saved values loaded and sent back.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import club.dorletia.app.activity.FirstLoginActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.SetBgActivity;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.server.Member;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The first profile after registration: photo, cover, nickname, birthday, sex and orientation. */
public class FirstProfileTest extends AppTestBase {

    @Test
    public void completeProfileIsSavedAndShownAgain() throws Exception {
        Member member = member("0911000004", "pw");
        // The screen reads the login and the user id from these stored values, so they must be set
        // before it opens.
        PreferenceUtils.setString("mobile", "0911000004");
        PreferenceUtils.setString("pass", "pw");
        AppContext.saveUserInfo(new Gson().fromJson("{\"id\":" + member.id + ",\"identity\":\"SYS\"}", UserInfo.class));
        FirstLoginActivity first = open(FirstLoginActivity.class);
        View screen = root(first);

        // head photo from the gallery, after a picked file that is no image (a device decodes none)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notImage = File.createTempFile("picked", ".png");
        Files.write(notImage.toPath(), "not an image".getBytes());
        // Two passes: the non-image first and the real picture second. Only the second should end
        // up as the photo.
        for (File picked : new File[]{notImage, picture()}) {
            click(screen, R.id.img_head);
            // Item 0 of the chooser dialog starts the gallery pick.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowActivity.IntentForResult pick = shadowOf(first).getNextStartedActivityForResult();
            shadowOf(first).getNextStartedActivity(); // the gallery answers below
            shadowOf(first).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Done when the server's photo is set and equals the one kept locally.
        await(() -> member.str("photo") != null && member.str("photo").equals(AppContext.getUserInfo().getPhoto()));

        // a system cover, taken once its download has finished: not one whose file has not come down
        server.store.covers.add("unsent.png");
        click(screen, R.id.img_bg_select);
        Activity setBg = startedActivity();
        assertEquals(SetBgActivity.class, setBg.getClass());
        GridView covers = setBg.findViewById(R.id.grid_view);
        await(() -> covers.getCount() > 0);
        // The entry is removed after the grid already shows it, so the last grid item is still
        // that cover.
        server.store.covers.remove("unsent.png");
        // Tapping the cover whose file never came down must leave the picker open.
        covers.performItemClick(null, covers.getCount() - 1, 0);
        assertFalse(setBg.isFinishing());
        await(() -> {
            // The first cover is tapped again on each poll until its download is done and the
            // picker finishes.
            covers.performItemClick(null, 0, 0);
            return setBg.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(setBg).getResultCode());
        // Hands the picker's result back to the first screen so it saves the cover.
        shadowOf(first).receiveResult(setBg.getIntent(), Activity.RESULT_OK, null);
        await(() -> member.str("coverphoto") != null
                && member.str("coverphoto").equals(AppContext.getUserInfo().getCoverphoto()));

        click(screen, R.id.btn_start_registration);
        // The toast is the name label followed by the cannot-be-empty text, because no name has
        // been given yet.
        assertEquals(first.getString(R.string.text_user_name) + first.getString(R.string.text_cannot_be_null), toast());

        click(screen, R.id.ll_user_name);
        type(root(dialog()), R.id.et_content, "Amy");
        click(root(dialog()), R.id.btn_confirm);
        click(screen, R.id.ll_user_birthday);
        DatePickerDialog date = (DatePickerDialog) dialog();
        // The picker's months count from 0, so 4 is May, which the server stores as "05" in the
        // check below.
        date.getDatePicker().updateDate(1995, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(screen, R.id.ll_user_sex);
        click(root(dialog()), R.id.tv_woman);
        click(screen, R.id.ll_user_sexorient);
        click(root(dialog()), R.id.tv_like_man);
        click(screen, R.id.btn_start_registration);
        await(() -> "Amy".equals(member.str("nickname")));
        // The woman choice is stored as "F" and the likes-men choice as "M".
        assertEquals("F", member.str("gender"));
        assertEquals("M", member.str("sexorient"));
        assertEquals("1995/05/06", member.str("birth_year") + "/" + member.str("birth_month") + "/" + member.str("birth_day"));
        assertEquals(MainActivity.class, awaitStarted().getClass());

        // shown again from the server, and saved again unchanged
        FirstLoginActivity again = open(FirstLoginActivity.class);
        TextView orientation = again.findViewById(R.id.tv_user_sexorient);
        // Waits until the orientation has been loaded from the server into the reopened screen.
        await(() -> orientation.getText().toString().equals(again.getString(R.string.text_man)));
        assertEquals("Amy", ((TextView) again.findViewById(R.id.tv_user_name)).getText().toString());
        // Clears the value on the server so that saving unchanged must write "M" back from what
        // the screen shows.
        member.set("sexorient", null);
        click(root(again), R.id.btn_start_registration);
        await(() -> "M".equals(member.str("sexorient")));
    }
}
