/*
 * Runs the app inside a Robolectric test and reports what it shows. The launcher activity is set
 * up and the main looper idled so posted work, such as network callbacks, can run; then the
 * visible text of the activity and of its latest dialog is printed and the activity saved as a
 * picture. The keyboard service is then created, its input view attached to a window and input
 * started, and that view printed and saved the same way.
 */
package com.baidu.simeji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.baidu.simeji.ui.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program under Robolectric, as its host: the server stand-in on 127.0.0.1 (started by
 * TestSimejiApplication), the task centre through its launcher intent, then the input method
 * service and its input view. Prints what each screen shows and writes target/task-centre.png and
 * target/keyboard.png. Run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws IOException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.baizhuan.keyboard");
        // setup() takes the activity through create, start, resume and visible, so its window and
        // views exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Hosts.await(() -> ShadowDialog.getLatestDialog() != null);
        // The main looper is paused under Robolectric; idling three seconds of clock time runs
        // posted and delayed work, including callbacks ApiClient posts to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("== Task centre (server at " + TestSimejiApplication.server.baseUrl() + ")");
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== Dialog over it");
        print(dialog.getWindow().getDecorView(), "");
        png(activity.getWindow().getDecorView(), "target/task-centre.png");

        KeyboardService service = Robolectric.buildService(KeyboardService.class).create().get();
        View input = service.onCreateInputView();
        // The input view has no window; adding it to the window manager lays it out, so png gets a
        // nonzero size, as createBitmap rejects a zero width or height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        activity.getApplication().getSystemService(WindowManager.class).addView(input, params);
        EditorInfo editor = new EditorInfo();
        editor.packageName = "com.example.notes";
        service.onCreateInputMethodInterface().startInput(null, editor);
        // Runs what startInput posted before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Keyboard input view");
        print(input, "");
        png(input, "target/keyboard.png");
    }

    /**
     * Prints, depth first and two spaces deeper per level, each TextView (buttons included) that
     * has text; an INVISIBLE or GONE view is skipped with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Draws the view at its current size; PNG ignores the quality of 100. The target directory
     * must already exist.
     */
    private static void png(View view, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
