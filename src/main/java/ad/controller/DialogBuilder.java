/*
 * Setters only record choices; create() inflates dialog_list and applies them all at once, so
 * later setter calls do not touch a dialog already made. Each create() call makes a new dialog.
 */
package ad.controller;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baizhuan.keyboard.R;

/**
 * Builds a list dialog: a title, the choices and a cancel button.
 */
public class DialogBuilder {

    private final Context context;
    private String title;
    /**
     * Gravity flags for the title; 0 until setTitle is called.
     */
    private int titleGravity;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnClickListener cancelClickListener;
    /**
     * The back key cancels by default; touching outside does not unless enabled.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside;
    private int listItemBackground;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public void setTitle(String title, int gravity) {
        this.title = title;
        this.titleGravity = gravity;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setListItemBackground(int drawableRes) {
        this.listItemBackground = drawableRes;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list);
        // A null title shows as empty text.
        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setGravity(titleGravity);
        ListView list = dialog.findViewById(R.id.list);
        // Without an adapter the list stays empty and the item listener is not set.
        if (adapter != null) {
            list.setAdapter(adapter);
            list.setOnItemClickListener(itemClickListener);
        }
        // 0 keeps the list's default selector.
        if (listItemBackground != 0) {
            list.setSelector(listItemBackground);
        }
        // The cancel button is wired even without a cancel listener, so it always closes the
        // dialog.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, then the dialog is cancelled, which also fires
                // any OnCancelListener set on it.
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                dialog.cancel();
            }
        });
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
