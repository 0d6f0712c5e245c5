/*
 * Builder collects the icon, message, button text, close visibility and button listener, and
 * build() inflates dialog_coin and wires them in one pass. The button hands the dialog to its
 * listener, which decides whether to dismiss it; the close button dismisses without telling the
 * listener. tryShow shows the result only while its activity is not finishing.
 */
package ad.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baizhuan.keyboard.R;

/**
 * The task centre's dialog: an icon, a message, one button and an optional close button.
 */
public class CoinDialog extends Dialog {

    /**
     * The context as given; Dialog's own getContext() is a theme wrapper, which would fail the
     * Activity check in tryShow.
     */
    private final Context owner;

    private CoinDialog(Context context) {
        super(context);
        owner = context;
    }

    /**
     * Shows the dialog unless its activity is finishing; answers whether it is showing.
     */
    public boolean tryShow() {
        // Showing over an activity that is finishing is skipped and false returned; a context that
        // is not an Activity is always shown.
        if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
            return false;
        }
        show();
        return isShowing();
    }

    public static class Builder {
        private final Context context;
        private int icon;
        private String message;
        private int buttonText;
        private boolean closeVisible;
        private DialogButtonListener buttonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A string resource id, not text; build() passes it to setText(int), so it must name a
         * real string.
         */
        public Builder setButtonText(int buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setCloseVisible(boolean closeVisible) {
            this.closeVisible = closeVisible;
            return this;
        }

        public Builder setButtonListener(DialogButtonListener buttonListener) {
            this.buttonListener = buttonListener;
            return this;
        }

        /**
         * Each call makes a new dialog, so one builder can produce several.
         */
        public CoinDialog build() {
            final CoinDialog dialog = new CoinDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_coin);
            ((ImageView) dialog.findViewById(R.id.icon)).setImageResource(icon);
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            Button button = dialog.findViewById(R.id.button);
            button.setText(buttonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonListener.onClick(dialog);
                }
            });
            View close = dialog.findViewById(R.id.close);
            // A hidden close button is GONE, so it takes no space in the layout.
            close.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
