/*
 * Runs the chat screens under Robolectric against the local server that the base class holds in
 * `server`. Each test sets up members and data through `server.store` or the API, drives the app
 * through its views, and then checks both the visible texts and the server's records. The helpers
 * `chat`, `send` and `find` open a conversation, send a line and walk a view tree. The main looper
 * is advanced by hand, and the application shadow is read for started activities, services, popups
 * and broadcasts, so each step depends on the ones before it.
 */
package club.dorletia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import club.dorletia.app.Service.RecordService;
import club.dorletia.app.activity.ChatConflictActivity;
import club.dorletia.app.activity.ConversationActivity;
import club.dorletia.app.activity.GiftSendActivity;
import club.dorletia.app.activity.LoginActivity;
import club.dorletia.app.activity.MainActivity;
import club.dorletia.app.activity.QA_Activity;
import club.dorletia.app.activity.WelcomeActivity;
import club.dorletia.server.ChatApi;
import club.dorletia.server.Member;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Chat between two members on one server: the messages tab, the chat screen and its tools, customer service. */
public class ChatTest extends AppTestBase {

    /** A private chat with the member, opened by the IM kit as the app's screens open it. */
    static ConversationActivity chat(Activity from, Member with) throws Exception {
        // The member's numeric id, as a string, is the chat target and the nickname is the title.
        // The cast fails with a ClassCastException if some other screen is the one started.
        RongIM.getInstance().startPrivateChat(from, String.valueOf(with.id), with.str("nickname"));
        return (ConversationActivity) startedActivity();
    }

    /** Types a text into the chat's input bar and sends it. */
    static void send(Activity chat, String text) {
        // Uses the first input bar found in the tree. The assertion fails if no view labelled
        // "Send" can be clicked inside it.
        RongExtension bar = find(root(chat), RongExtension.class).get(0);
        bar.getInputEditText().setText(text);
        assertTrue(clickText(bar, "Send"));
    }

    /**
     * Depth-first and pre-order: the view itself comes before its children. For example, a group
     * of the wanted type holding one matching child gives [group, child], and a non-matching leaf
     * gives an empty list.
     */
    static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The instanceof test in the loop condition means a leaf view runs the loop zero times, so
        // no cast is ever made on it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void messagesTabListsChatsNewestFirstAndTheChatSendsToTheOtherMember() throws Exception {
        Member amy = profile("0977000001", "Amy");
        Member bob = profile("0977000002", "Bob");
        Member cleo = profile("0977000003", "Cleo");
        // The photo bytes are served by the local server on its own port, so the list's image
        // loader downloads a real bitmap.
        server.store.files.put("bob.png", Files.readAllBytes(picture().toPath()));
        bob.set("photo", "http://127.0.0.1:" + server.getPort() + "/files/bob.png");
        say(bob, amy, "Hi Amy, are you riding tomorrow?");
        // This message is sent last, so with newest first its chat should come above the other
        // one.
        say(cleo, amy, "Thanks for the ride");

        MainActivity main = logIn(amy);
        click(root(main), R.id.tab_message);
        ListView list = main.findViewById(R.id.lv_conversation);
        // The check is an exact equality, so the list must show exactly two rows, each with its
        // name and then its last message.
        await(() -> texts(list).equals(Arrays.asList("Cleo", "Thanks for the ride", "Bob",
                "Hi Amy, are you riding tomorrow?")));
        // the image loader hands its results on in batches, 200 ms apart
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Child 1 is the second row, the chat that has the photo. Only a decoded bitmap
            // counts; a placeholder drawable does not.
            return ((ImageView) list.getChildAt(1).findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable;
        });

        tapRow(list, "Bob");
        ConversationActivity chat = (ConversationActivity) startedActivity();
        // Lines in the chat carry the sender's nickname as a prefix.
        await(() -> texts(root(chat)).containsAll(Arrays.asList("Bob", "Bob: Hi Amy, are you riding tomorrow?")));
        send(chat, "Yes, see you at eight");
        await(() -> texts(root(chat)).contains("Amy: Yes, see you at eight"));
        // Bob's phone: Amy's answer is on top of his list
        MainActivity bobs = logIn(bob);
        click(root(bobs), R.id.tab_message);
        await(() -> texts(bobs.findViewById(R.id.lv_conversation)).equals(Arrays.asList("Amy", "Yes, see you at eight")));
        // a message that reaches Bob while his list is shown comes on top
        say(cleo, bob, "Room for one more?");
        // Reconnecting with the recipient's token lets the client take in the message just sent
        // while his list stays open.
        RongIMClient.connect(bob.str("imtoken"), null);
        await(() -> texts(bobs.findViewById(R.id.lv_conversation)).equals(Arrays.asList("Cleo", "Room for one more?",
                "Amy", "Yes, see you at eight")));
    }

    @Test
    public void chatToolsSendQuickGreetingsKeepThemAndOfferAGift() throws Exception {
        Member amy = profile("0933000011", "Amy");
        Member bob = profile("0933000012", "Bob");
        // The greeting is stored before the chat opens, so the popup starts with it.
        call(amy, "api_member/addQuickGreetings", "text", "On my way");
        ConversationActivity chat = chat(logIn(amy), bob);

        settle();
        click(root(chat), R.id.rc_quick_greetings);
        // The application's latest popup is the greetings one. Its content view stays in use after
        // the list below changes.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pop = popup.getContentView();
        ListView greetings = pop.findViewById(R.id.list_greet);
        await(() -> texts(greetings).equals(Arrays.asList("On my way")));
        tapRow(greetings, "On my way");
        await(() -> texts(root(chat)).contains("Amy: On my way"));
        // a new greeting is kept on the server
        click(pop, R.id.tv_3);
        type(root(dialog()), R.id.et_content, "Running five minutes late");
        click(root(dialog()), R.id.btn_confirm);
        await(() -> texts(greetings).equals(Arrays.asList("On my way", "Running five minutes late")));
        // delete mode: a tap deletes after a confirmation
        click(pop, R.id.tv_2);
        tapRow(greetings, "On my way");
        // Confirms the delete dialog. Without this step the row would stay.
        yes();
        await(() -> texts(greetings).equals(Arrays.asList("Running five minutes late")));
        // Reads the list back from the server to show that the deletion was saved, not just that
        // the row was hidden.
        assertEquals(Arrays.asList("Running five minutes late"), greetingsOf(amy));

        // the "+" panel: the gift plugin opens gift sending for Bob
        popup.dismiss();
        assertTrue(clickText(root(chat), "+"));
        assertTrue(clickText(root(chat), chat.getString(R.string.text_gift)));
        Intent gift = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GiftSendActivity.class.getName(), gift.getComponent().getClassName());
        // The gift screen gets the other member's id as a string extra.
        assertEquals(String.valueOf(bob.id), gift.getStringExtra("to_userid"));
        assertEquals(3, gift.getIntExtra("m_type", 0));
    }

    /**
     * Collects the "text" field of each element of the response's "data" array, in order. An empty
     * array gives an empty list.
     */
    private static List<String> greetingsOf(Member m) throws Exception {
        JSONArray data = new JSONObject(call(m, "api_member/getQuickGreetings")).getJSONArray("data");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            texts.add(data.getJSONObject(i).getString("text"));
        }
        return texts;
    }

    @Test
    public void sosChatUploadsTheRecordingEachMinute() throws Exception {
        Member amy = profile("0933000021", "Amy");
        logIn(amy);
        // the kit's customer-service chat with the extra the code reads for the SOS kind (no screen puts it yet)
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://club.dorletia.app/conversation/"
                + "customer_service?targetId=CS&title=Help")).putExtra("customServiceInfo",
                new CSCustomServiceInfo.Builder().nickName("Amy").build()).putExtra("action", "sos");
        // setup() runs create, start and resume, and during these the SOS chat should start the
        // recording service.
        Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent started = app.getNextStartedService();
        assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
        // The service is only created here, with the intent the activity sent.
        ServiceController<RecordService> recorder = Robolectric.buildService(RecordService.class, started).create();
        // One second is enough for the service to broadcast, and the latest broadcast names the
        // file now being recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Intent> ticks = app.getBroadcastIntents();
        // what the microphone gives
        File recording = new File(AppContext.path + "record", ticks.get(ticks.size() - 1).getStringExtra("fileName"));
        // Writes known bytes so the uploaded file can be compared with them exactly.
        Files.write(recording.toPath(), "amr sound".getBytes("UTF-8"));
        // 1 s plus 59 s reaches the one-minute mark, when the upload is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        List<Object[]> records = server.store.area(ChatApi.State.class).records;
        await(() -> records.size() == 1);
        // Each record holds the member id at index 0 and the file URL at index 1. The stored
        // file's key is the text after the last '/'.
        String url = (String) records.get(0)[1];
        assertEquals(amy.id, records.get(0)[0]);
        assertEquals("amr sound", new String(server.store.files.get(url.substring(url.lastIndexOf('/') + 1)), "UTF-8"));
        // and records on in a new file
        assertEquals(RecordService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(RecordService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Destroys the service so its timer stops for the next test.
        recorder.destroy();
    }

    @Test
    public void customerServiceAnswersQuestionsAndOpensAChat() throws Exception {
        Member amy = profile("0933000031", "Amy");
        MainActivity main = logIn(amy);
        QA_Activity qa = (QA_Activity) fromMorePage(main, R.id.ll_more_customer_service);
        ListView list = qa.findViewById(R.id.listview);
        await(() -> texts(list).contains("How do I offer a ride?"));
        String answer = "Verify a vehicle under More > Vehicle verification, then post a ride from the hall.";
        // The answer stays hidden until its question row is tapped, and then it appears in the
        // same list.
        assertFalse(texts(list).contains(answer));
        tapRow(list, "How do I offer a ride?");
        assertTrue(texts(list).contains(answer));

        click(root(qa), R.id.ll_click_to_service);
        assertEquals("service@dorletia.example", ((ClipboardManager) qa.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        // without a mail app the user is told so; with one, the mail goes to the address shown and copied
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(root(qa), R.id.ll_custom_service);
        assertEquals(qa.getString(R.string.text_no_mail_app), toast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        click(root(qa), R.id.ll_custom_service);
        assertEquals("service@dorletia.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(root(qa), R.id.ll_start_custom_service);
        ConversationActivity chat = (ConversationActivity) awaitStarted();
        assertEquals(chat.getString(R.string.text_start_custom_service),
                shadowOf((AlertDialog) dialog()).getMessage().toString());
        // Opening the chat records exactly one customer-service session on the server.
        assertEquals(1, server.store.area(ChatApi.State.class).services.size());
        send(chat, "I left my umbrella in the car");
        await(() -> texts(root(chat)).containsAll(Arrays.asList(chat.getString(R.string.text_customer_service_title),
                "Amy: I left my umbrella in the car")));
    }

    @Test
    public void signingInElsewhereOffersReloginOrExit() throws Exception {
        Member amy = profile("0933000041", "Amy");
        MainActivity main = logIn(amy);
        // The conflict can only be raised once the IM client is connected as this member.
        await(() -> String.valueOf(amy.id).equals(RongIMClient.getInstance().getCurrentUserId()));
        RongIMClient.getInstance().signInElsewhere();
        ChatConflictActivity conflict = (ChatConflictActivity) awaitStarted();
        conflict.onBackPressed();
        // A back press is ignored, so the conflict screen stays until a button is chosen.
        assertFalse(conflict.isFinishing());
        click(root(conflict), R.id.btn_relogin);
        // Signing in again goes through the welcome screen and then to the main screen.
        assertEquals(WelcomeActivity.class, startedActivity().getClass());
        assertEquals(MainActivity.class, awaitStarted().getClass());
        // The client must reconnect as the same member before the second conflict.
        await(() -> String.valueOf(amy.id).equals(RongIMClient.getInstance().getCurrentUserId()));

        RongIMClient.getInstance().signInElsewhere();
        ChatConflictActivity again = (ChatConflictActivity) awaitStarted();
        click(root(again), R.id.btn_exit);
        assertEquals(LoginActivity.class, startedActivity().getClass());
        // Exit opens the login screen and finishes the main screen behind it.
        assertTrue(main.isFinishing());
    }
}
