/*
 * Runs the app under Robolectric as a device would, one start at a time. run() keeps a stack of
 * activity controllers and polls every 100 ms. On each poll it follows a newly started screen,
 * unwinds a finished one, or does the next word once the screen has settled. tap() finds its
 * target through roots() and collect(), and save() and draw() write the PNGs. The fields shots and
 * toasts outlive each start, so file numbers keep rising and no toast is printed twice.
 * fillMediaStore() has to run before the first launch so that the gallery and permissions are
 * already in place.
 */
package com.galravia.decoratehouse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.decoratehouse.photopicker.PhotoPickerTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app under Robolectric as a device would. It launches
 * HelloActivity as the launcher does, or the activity that -Dstart names with am-start extras
 * ("store.StoreHomeActivity --el storeId 3 --ei indexId 2"), runs the main looper in step with
 * real time so replies arrive, follows each activity the app starts, hands a finished screen's
 * result to the screen that started it, does what -Dtap lists (comma-separated words, see tap;
 * "-" reads them from standard input, a line each), one per settled screen, and saves a PNG of
 * each screen shown under target/screens/. Each toast shown is printed once, as "toast: text".
 * -Dstarts=2 starts the same installation twice; each start runs -Dseconds past its last word.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /**
     * Used both as the package of every ComponentName and as the default resource package when tap
     * looks up an id name.
     */
    private static final String PACKAGE = "com.galravia.decoratehouse";
    /**
     * A path relative to the working directory, so the PNGs land under wherever the JVM was
     * started.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts every PNG that save has named, across all starts. For example, the seventh picture of
     * StoreHomeActivity becomes 07-StoreHomeActivity.png, so the files sort in the order they were
     * taken.
     */
    private int shots;
    /**
     * How far printToasts has read into the application's list of shown toasts. The list only
     * grows, so counting on from here prints each toast once.
     */
    private int toasts;

    /**
     * Goes through JUnit so that RobolectricTestRunner sets up the Android environment before
     * run(). The exit code is 0 only when no failure was reported.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The directory has to exist before the first save, or FileOutputStream in draw cannot
        // create the file.
        screens.mkdirs();
        fillMediaStore();
        String tap = System.getProperty("tap", "");
        // An empty value gives no fixed words, and so does "-", whose words come from stdin
        // instead. Otherwise "back,shot" splits into two words. An empty word such as the middle
        // one in "a,,b" is skipped later.
        String[] taps = tap.isEmpty() || tap.equals("-") ? new String[0] : tap.split(",");
        int tapped = 0;
        BufferedReader stdin = tap.equals("-") ? new BufferedReader(new InputStreamReader(System.in)) : null;
        // Each start gets a fresh stack, but tapped, shots, toasts and stdin carry over. A second
        // start therefore only does the words the first one left undone.
        for (int start = 0; start < Integer.getInteger("starts", 1); start++) {
            Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
            stack.push(launch(firstIntent()));
            // The first word waits at least 2.5 s after the launch, and every later change moves
            // this mark again.
            long settled = System.currentTimeMillis() + 2500;
            long seconds = Integer.getInteger("seconds", 12) * 1000L;
            long end = System.currentTimeMillis() + seconds;
            // The loop stops once the stack empties. While fixed words remain, or stdin is still
            // open, it keeps going past end.
            while (!stack.isEmpty() && (System.currentTimeMillis() < end || tapped < taps.length || stdin != null)) {
                Thread.sleep(100);
                // The sleep followed by an equal idle keeps the looper's clock in step with real
                // time. Replies posted from background threads then run at about the rate a device
                // would see.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                printToasts();
                Activity top = stack.peek().get();
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                // An explicit component stays inside the app. The screen being left is saved
                // first, so every screen gets a picture before it is covered.
                if (next != null && next.intent.getComponent() != null) {
                    save(top);
                    stack.push(launch(next.intent));
                    settled = System.currentTimeMillis() + 2500;
                } else if (next != null) {
                    // An implicit start, such as one for another app, is only reported, and the
                    // stack stays as it is.
                    System.out.println("outside the app: " + next.intent);
                } else if (top.isFinishing()) {
                    save(top);
                    // Pops before delivering, so that peek() now gives the screen that started the
                    // finished one.
                    ActivityController<? extends Activity> finished = stack.pop();
                    if (!stack.isEmpty()) {
                        // Hands the finished screen's result code and data to the caller, as the
                        // platform would on returning to it.
                        shadowOf(stack.peek().get()).receiveResult(top.getIntent(),
                                shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    }
                    // Takes the finished controller through the rest of its lifecycle only after
                    // its result has been read.
                    finished.pause().stop().destroy();
                    settled = System.currentTimeMillis() + 2500;
                } else if (System.currentTimeMillis() > settled && (stdin != null || tapped < taps.length)) {
                    // readLine blocks, and while it waits the looper is not advanced, so the app
                    // stays frozen until a line arrives.
                    String word = stdin != null ? stdin.readLine() : taps[tapped++];
                    // At end of input stdin is dropped, and the loop then runs only until end.
                    if (word == null) {
                        stdin = null;
                    } else if (!word.trim().isEmpty()) {
                        tap(top, word.trim());
                    }
                    settled = System.currentTimeMillis() + 2500;
                    // Extends the run to seconds past the last word. With the default of 12 and a
                    // word at 30 s, the run lasts until at least 42 s.
                    end = Math.max(end, System.currentTimeMillis() + seconds);
                }
            }
            // A non-empty stack means time ran out, so the top screen gets a last picture. A
            // screen that finished was already saved when it was popped.
            if (!stack.isEmpty()) {
                save(stack.peek().get());
            }
        }
    }

    /**
     * -Dpictures=DIR: the device's gallery holds the pictures of DIR, and the user has let the app
     * read them and use the camera.
     */
    private void fillMediaStore() {
        // Without the property, the gallery is left as it is and no permissions are granted.
        String dir = System.getProperty("pictures");
        if (dir == null) {
            return;
        }
        List<String[]> images = new ArrayList<String[]>();
        for (File file : new File(dir).listFiles()) {
            String name = file.getName().toLowerCase();
            // Matches on the lower-cased name, so A.JPG counts as well.
            if (name.matches(".*\\.(png|jpe?g|gif)")) {
                String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
                // Each row holds an id, the path and the type. Ids count only the matching files:
                // for a.txt, b.png, c.jpg, b gets 1 and c gets 2, in listFiles order.
                images.add(new String[]{String.valueOf(images.size() + 1), file.getAbsolutePath(), type});
            }
        }
        // A static field, so it must be set before the provider is registered and queried.
        PhotoPickerTest.images = images.toArray(new String[images.size()][]);
        Robolectric.setupContentProvider(PhotoPickerTest.MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private Intent firstIntent() {
        String start = System.getProperty("start", "");
        if (start.isEmpty()) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(PACKAGE, PACKAGE + ".HelloActivity"));
        }
        String[] words = start.trim().split("\\s+");
        // Short names get the package in front: "store.StoreHomeActivity" becomes
        // com.galravia.decoratehouse.store.StoreHomeActivity.
        String name = words[0].startsWith(PACKAGE) ? words[0] : PACKAGE + "." + words[0];
        Intent intent = new Intent().setComponent(new ComponentName(PACKAGE, name));
        // Reads flag, key and value three words at a time from index 1. A trailing group of fewer
        // than three words is dropped: with seven words, i takes 1 and 4.
        for (int i = 1; i + 2 < words.length; i += 3) {
            if (words[i].equals("--el")) {
                intent.putExtra(words[i + 1], Long.parseLong(words[i + 2]));
            } else if (words[i].equals("--ei")) {
                // A value that is not a number makes the parse throw, which fails run().
                intent.putExtra(words[i + 1], Integer.parseInt(words[i + 2]));
            } else {
                // Any other flag, such as --es, puts the value as a String.
                intent.putExtra(words[i + 1], words[i + 2]);
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        System.out.println("start: " + intent.getComponent().getClassName());
        // The class comes from the component's name. An unknown name throws ClassNotFoundException
        // and ends the run.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so it can be drawn
        // and tapped at once.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * A word: "back", the device's back key; "back2", pressed twice half a second apart; "shot", a PNG of the screen now; "~text", the shown text tapped; a view id
     * name ("android:button1" for the platform's), tapped; "name#N", the Nth view with that id
     * (rows repeat ids); "name@N", row N of that list; "name>N", that list scrolled to row N;
     * "name=text", text typed into it.
     */
    private void tap(Activity top, String word) throws Exception {
        System.out.println("tap: " + word);
        if (word.equals("back") || word.equals("back2")) {
            pressBack(top);
            if (word.equals("back2")) {
                // The real sleep and the equal idle let time-based double-press handling see 500
                // ms pass. The toasts shown after the first press are printed before the second.
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                printToasts();
                pressBack(top);
            }
            return;
        }
        if (word.equals("shot")) {
            save(top);
            return;
        }
        if (word.startsWith("~")) {
            tapText(top, word.substring(1));
            return;
        }
        // Splits at the first "=" only, so "name=a=b" types "a=b".
        String[] typed = word.split("=", 2);
        // Splits on any one of #, @ or >: "list@3" gives the id name "list" and the index 3.
        String[] name = typed[0].split("[#@>]");
        String[] id = name[0].split(":");
        // "android:button1" is looked up in the package android. A bare name is looked up in the
        // app's package.
        int resId = top.getResources().getIdentifier(id[id.length - 1], "id", id.length > 1 ? id[0] : PACKAGE);
        int index = name.length > 1 ? Integer.parseInt(name[1]) : 0;
        List<View> found = new ArrayList<View>();
        // roots() gives the popup, then the dialog, then the screen, so a match in a popup comes
        // before the same id underneath it.
        for (View root : roots(top)) {
            collect(root, resId, found);
        }
        // For @ and > the index means a row, so the first match is taken as the list. For # it
        // picks the Nth match: "title#1" is the second shown view with that id.
        View view = typed[0].matches(".*[@>].*") ? (found.isEmpty() ? null : found.get(0)) : (found.size() > index ? found.get(index) : null);
        if (view == null) {
            System.out.println("no view " + typed[0] + " on " + top.getClass().getSimpleName());
        } else if (typed.length > 1 && view instanceof EditText) {
            ((EditText) view).getText().append(typed[1]);
        } else if (typed.length > 1) {
            ((TextView) view).setText(typed[1]);
        } else if (typed[0].contains(">") && view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(index);
        } else if (typed[0].contains(">")) {
            ((AbsListView) view).setSelection(index);
        } else if (typed[0].contains("@") && view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Children are counted from the first visible row. Row 5 with row 3 at the top is
            // child 2, so the row has to be on screen.
            View row = list.getChildAt(index - list.getFirstVisiblePosition());
            // A row with its own click listener is clicked directly. Otherwise the click goes
            // through the list's item-click path, with the position and id.
            if (row.hasOnClickListeners()) {
                row.performClick();
            } else {
                list.performItemClick(row, index, list.getItemIdAtPosition(index));
            }
        } else if (typed[0].contains("@")) {
            ((ViewGroup) view).getChildAt(index).performClick();
        } else {
            view.performClick();
        }
    }

    /** As the device does: key down, then key up, to the activity, whose onKeyDown sees it first. */
    private void pressBack(Activity top) {
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void printToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            ShadowToast toast = shadowOf(shown.get(toasts));
            // The text is read from the shadow's field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(toast, "text"));
        }
    }

    /** The popup, the dialog, then the screen: where a tap lands first. */
    private List<View> roots(Activity top) {
        List<View> roots = new ArrayList<View>();
        // Only the most recent popup and the most recent dialog are considered, and each only
        // while it is showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top.getWindow().getDecorView());
        return roots;
    }

    /** Taps the shown text as a finger would: its row, or the nearest clickable view under it. */
    private void tapText(Activity top, String text) {
        List<View> found = new ArrayList<View>();
        for (View root : roots(top)) {
            // With id 0, collect gathers every shown view.
            collect(root, 0, found);
        }
        // the last drawn lies on top
        Collections.reverse(found);
        for (View view : found) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                // Climbs from the text view through its parents. It stops at the first view that
                // is either a row of an AdapterView or clickable. If none is found, it goes on to
                // the next view with the same text.
                for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int position = list.getPositionForView(v);
                        // The position is found from the row view itself, so a scrolled list still
                        // reports the true row.
                        list.performItemClick(v, position, list.getItemIdAtPosition(position));
                        return;
                    } else if (v.isClickable()) {
                        v.performClick();
                        return;
                    }
                }
            }
        }
        System.out.println("no text " + text + " on " + top.getClass().getSimpleName());
    }

    private void collect(View view, int id, List<View> found) {
        // A view that is hidden, or whose visible rectangle is empty, is skipped. Walking depth
        // first lists parents before children and earlier siblings before later ones, which the
        // reverse in tapText depends on.
        if ((id == 0 || view.getId() == id) && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private void save(Activity activity) throws Exception {
        // For example, the third picture overall, of HelloActivity, is named "03-HelloActivity".
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        draw(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is global. One owned by a finishing screen is skipped so that it does
        // not appear again under the next screen's name.
        if (dialog != null && dialog.isShowing()
                && (dialog.getOwnerActivity() == null || !dialog.getOwnerActivity().isFinishing())) {
            draw(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private void draw(View view, String name) throws Exception {
        // Bitmap.createBitmap rejects a width or height of 0, so a view that was never laid out is
        // drawn as 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"));
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
