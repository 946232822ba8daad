/*
 * A Dialog whose content is built in code: a vertical layout with a message line and two stacked
 * buttons. Callers set the message and each button's label and click handler. The buttons do not
 * close the dialog on their own, so the handlers call dismiss, as ModuleListener and
 * NegativeListener do.
 */
package app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a message and two buttons
 */
public class PopupDialog extends Dialog
{
    final TextView message;
    final Button positive;
    final Button negative;

    public PopupDialog(Context context)
    {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels, not density-independent units.
        layout.setPadding(32, 32, 32, 32);
        message = new TextView(context);
        positive = new Button(context);
        negative = new Button(context);
        layout.addView(message);
        layout.addView(positive);
        layout.addView(negative);
        setContentView(layout);
    }

    public void setMessage(CharSequence text)
    {
        message.setText(text);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener)
    {
        positive.setText(text);
        // Calling this again replaces both the label and the listener.
        positive.setOnClickListener(listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener)
    {
        negative.setText(text);
        negative.setOnClickListener(listener);
    }
}
