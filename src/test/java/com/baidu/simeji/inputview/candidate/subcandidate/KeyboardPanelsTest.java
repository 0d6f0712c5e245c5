/*
 * Drives the keyboard's language panel, layout dialog, More button and menu pager through a
 * KeyboardService built by Robolectric. start creates the service and its input view, then
 * attaches the view to the WindowManager so it lays out and binds its RecyclerView rows. editor
 * then starts input for a given package and idles the main looper. Rows are read back through
 * findViewHolderForAdapterPosition, so they must already be bound, and the After method detaches
 * the view. Calls the service passes on to the system are counted through the log tag they leave,
 * since no system is there to receive them.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.simeji.KeyboardService;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baizhuan.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ad.controller.InputManager;
import ad.controller.LanguageManager;
import ad.controller.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private KeyboardService service;
    private View input;

    private RecyclerView start(String pkg) {
        service = Robolectric.buildService(KeyboardService.class).create().get();
        input = service.onCreateInputView();
        // Without a window the view is never measured or laid out, and the list would have no
        // bound holders for row to read.
        app.getSystemService(WindowManager.class).addView(input,
                new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        editor(pkg);
        return input.findViewById(R.id.list);
    }

    private void editor(String pkg) {
        EditorInfo info = new EditorInfo();
        info.packageName = pkg;
        // The package name set here decides what the More button does later: the keyboard's own
        // package or another app's.
        service.onCreateInputMethodInterface().startInput(null, info);
        idle();
    }

    @After
    public void stop() {
        // input stays null if start was never called, so nothing is removed then.
        if (input != null) app.getSystemService(WindowManager.class).removeView(input);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // This throws NullPointerException for a position with no bound holder; the tests only
        // read rows 0 to 3.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checked = new ArrayList<>();
        // The check state lives in the checkbox view's selected flag, and exactly four language
        // rows are expected.
        for (int i = 0; i < 4; i++) checked.add(row(list, i).findViewById(R.id.checkbox).isSelected());
        return checked;
    }

    /** Calls the service passed on to the system (logged as ignored: no system under Robolectric). */
    private static int imeCalls() {
        return ShadowLog.getLogsForTag("InputMethodPrivilegedOperations").size();
    }

    private static String store(String key) {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /** Reversed list with the current language checked; a pick switches language, subtype and closes the panel. */
    @Test
    public void languagePickSwitchesLanguageAndSubtype() {
        RecyclerView list = start("com.example.notes");
        // The list is reversed, so English, the current language, comes last and is the only row
        // checked.
        String[] names = {"Español", "Deutsch", "Français", "English"};
        for (int i = 0; i < 4; i++) {
            TextView title = row(list, i).findViewById(R.id.title);
            assertEquals(names[i], title.getText().toString());
            // Every title has the same colour, whether or not its row is checked.
            assertEquals(0xFF37474F, title.getCurrentTextColor());
        }
        assertEquals(List.of(false, false, false, true), checks(list));
        assertEquals(View.VISIBLE, input.findViewById(R.id.language_panel).getVisibility());

        // Counting before the click isolates the single subtype switch that the pick passes to the
        // system.
        int calls = imeCalls();
        row(list, 2).performClick();
        assertEquals(calls + 1, imeCalls());
        assertEquals("fr_FR", LanguageManager.getCurrentLanguage().getKey());
        // The stored subtype joins the language key with its layout value, as in fr_FR with
        // AZERTY.
        assertEquals("fr_FR:KeyboardLayoutSet=AZERTY", store("subtype"));
        assertTrue(InputManager.getInstance().getKeyboardState().languageChanged);
        assertEquals("Switched to Français", ShadowToast.getTextOfLatestToast());
        View panel = input.findViewById(R.id.language_panel);
        assertEquals(View.GONE, panel.getVisibility());
        // The panel is reopened by hand and idled so its rows rebind and show the new checked row
        // at index 2.
        panel.setVisibility(View.VISIBLE);
        idle();
        assertEquals(List.of(false, false, true, false), checks(list));
    }

    /** The summary opens the value dialog; a pick is stored, shown on the row and used by the next switch. */
    @Test
    public void valueDialogStoresValue() {
        RecyclerView list = start("com.example.notes");
        // Row 0 (Español) has no layout summary, while row 1 (Deutsch) shows its current value,
        // QWERTZ.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout).getVisibility());
        TextView summary = row(list, 1).findViewById(R.id.layout);
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals("QWERTZ", summary.getText().toString());

        summary.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView options = dialog.findViewById(R.id.list);
        assertEquals(2, options.getAdapter().getCount());
        assertEquals("QWERTY", options.getAdapter().getItem(1));
        // Picking option index 1 stores the value for de_DE at once and closes the dialog.
        options.performItemClick(null, 1, 1);
        assertEquals("QWERTY", LanguageManager.getLanguageValue(LanguageManager.findLanguage("de_DE")));
        assertFalse(dialog.isShowing());
        // Idling lets the list rebind, so the row shows the stored value.
        idle();
        assertEquals("QWERTY", ((TextView) row(list, 1).findViewById(R.id.layout)).getText().toString());

        // Clicking the row switches to German, with the value just picked in its subtype string.
        row(list, 1).performClick();
        assertEquals("de_DE:KeyboardLayoutSet=QWERTY", store("subtype"));
    }

    /** More opens the subtype settings, clearing the task only for another app's editor, and hides the keyboard. */
    @Test
    public void moreButtonOpensSubtypeSettings() {
        // When the editor is the keyboard's own package, the intent has only NEW_TASK, and the
        // hide call reaches the system once.
        start("com.baizhuan.keyboard");
        int calls = imeCalls();
        assertEquals(FLAG_ACTIVITY_NEW_TASK, pressMore().getFlags());
        assertEquals(calls + 1, imeCalls());
        editor("com.example.notes");
        Intent intent = pressMore();
        assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals(InputMethodSubtypeSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("entry", true));
    }

    private Intent pressMore() {
        View more = input.findViewById(R.id.more);
        // Pressing dims the button to 0.6 alpha and releasing restores 1; both are checked between
        // the two events.
        more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0.6F, more.getAlpha(), 0.01F);
        more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1F, more.getAlpha(), 0.01F);
        // This returns and removes the next started activity, so each press must be read exactly
        // once.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The menu page sits in the pager; the indicator stays hidden with one page. */
    @Test
    public void menuPanelShowsOnePage() {
        start("com.example.notes");
        ViewPager pager = input.findViewById(R.id.gallery_banner_pager);
        // There is a single page, which is why the indicator is GONE.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.keyboard_menu), ((TextView) pager.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, input.findViewById(R.id.gallery_banner_indicator).getVisibility());
    }
}
