/*
 * Click callback that receives the dialog, so the handler can dismiss it.
 */
package ad.controller;

import android.app.Dialog;

public interface DialogButtonListener {

    void onClick(Dialog dialog);
}
