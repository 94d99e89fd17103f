package club.dorletia.app;

import android.app.Activity;

import club.dorletia.app.activity.WelcomeActivity;

import org.junit.Test;

/**
 * The README's start command: Robolectric hosts the app. It starts the stand-in server, creates the
 * application and the launcher activity, lets the main looper run, follows each activity that the
 * app starts and prints the screen that shows. Not part of `mvn test` (run with -Dtest=AppLauncher).
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        System.out.println("stand-in server on port " + server.getPort());
        Activity activity = open(WelcomeActivity.class);
        print(activity);
        long end = System.currentTimeMillis() + Long.getLong("seconds", 6) * 1000;
        while (System.currentTimeMillis() < end) {
            await(() -> true);
            Activity started = startedActivity();
            if (started != null) {
                print(activity = started);
            }
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + ":");
        for (String text : texts(activity.getWindow().getDecorView())) {
            screen.append(" [").append(text.trim().split("\n")[0]).append("]");
        }
        System.out.println(screen);
    }
}
