package com.galravia.decoratehouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app under Robolectric as a device would. It launches
 * HelloActivity as the launcher does, or the activity that -Dstart names with am-start extras
 * ("store.StoreHomeActivity --el storeId 3 --ei indexId 2"), runs the main looper in step with
 * real time so replies arrive, follows each activity the app starts, hands a finished screen's
 * result to the screen that started it, taps the views that -Dtap names (view id names, or
 * "back", one per settled screen), and saves a PNG of each screen shown under target/screens/.
 * -Dstarts=2 starts the same installation twice; -Dseconds bounds each start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    private static final String PACKAGE = "com.galravia.decoratehouse";
    private final File screens = new File("target/screens");
    private int shots;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        String[] taps = System.getProperty("tap", "").isEmpty() ? new String[0] : System.getProperty("tap").split(",");
        int tapped = 0;
        for (int start = 0; start < Integer.getInteger("starts", 1); start++) {
            Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
            stack.push(launch(firstIntent()));
            long settled = System.currentTimeMillis() + 2500;
            long end = System.currentTimeMillis() + Integer.getInteger("seconds", 12) * 1000L;
            while (!stack.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Activity top = stack.peek().get();
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next != null && next.intent.getComponent() != null) {
                    save(top);
                    stack.push(launch(next.intent));
                    settled = System.currentTimeMillis() + 2500;
                } else if (next != null) {
                    System.out.println("outside the app: " + next.intent);
                } else if (top.isFinishing()) {
                    save(top);
                    ActivityController<? extends Activity> finished = stack.pop();
                    if (!stack.isEmpty()) {
                        shadowOf(stack.peek().get()).receiveResult(top.getIntent(),
                                shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    }
                    finished.pause().stop().destroy();
                    settled = System.currentTimeMillis() + 2500;
                } else if (tapped < taps.length && System.currentTimeMillis() > settled) {
                    tap(top, taps[tapped++].trim());
                    settled = System.currentTimeMillis() + 2500;
                }
            }
            if (!stack.isEmpty()) {
                save(stack.peek().get());
            }
        }
    }

    private Intent firstIntent() {
        String start = System.getProperty("start", "");
        if (start.isEmpty()) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(PACKAGE, PACKAGE + ".HelloActivity"));
        }
        String[] words = start.trim().split("\\s+");
        String name = words[0].startsWith(PACKAGE) ? words[0] : PACKAGE + "." + words[0];
        Intent intent = new Intent().setComponent(new ComponentName(PACKAGE, name));
        for (int i = 1; i + 2 < words.length; i += 3) {
            if (words[i].equals("--el")) {
                intent.putExtra(words[i + 1], Long.parseLong(words[i + 2]));
            } else if (words[i].equals("--ei")) {
                intent.putExtra(words[i + 1], Integer.parseInt(words[i + 2]));
            } else {
                intent.putExtra(words[i + 1], words[i + 2]);
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        System.out.println("start: " + intent.getComponent().getClassName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private void tap(Activity top, String name) {
        System.out.println("tap: " + name);
        if (name.equals("back")) {
            top.onBackPressed();
            return;
        }
        int id = top.getResources().getIdentifier(name, "id", PACKAGE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            System.out.println("no view " + name + " on " + top.getClass().getSimpleName());
        } else {
            view.performClick();
        }
    }

    private void save(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        draw(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private void draw(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
