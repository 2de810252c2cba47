/*
 * Collects dialog settings through chained setters and builds an ItemListDialog from them in
 * create(). create() first calls the dialog's own create(), then applies the title, icon, message,
 * custom view, buttons and listeners in a fixed order. Button text colors are optional: a color of
 * 0 means none was set, and any other value goes through applyButtonTextColor, which also tints a
 * ripple background. List items live in three parallel lists whose index doubles as the item's
 * button id. show() is create() followed by showing the dialog.
 */
package quaterix.growth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class AlertDialogBuilder
{
    private CharSequence title;
    private Drawable iconDrawable;
    private int iconResId;
    private CharSequence message;
    private View customView;
    private CharSequence positiveText;
    private int positiveTextColor;
    /**
     * Parallel lists: index i holds the text, color and listener of item i. addItem creates all
     * three together and appends to each, so they always have equal length.
     */
    private ArrayList itemTexts;
    private ArrayList itemColors;
    private ArrayList itemListeners;
    private CharSequence negativeText;
    private Context context;
    private int dialogType;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private boolean cancelable;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnKeyListener keyListener;
    private int negativeTextColor;
    private int customViewPaddingLeft;
    private int customViewPaddingTop;
    private int customViewPaddingRight;
    private int customViewPaddingBottom;
    private boolean hasCustomViewPadding;

    /**
     * Defaults are cancelable, no icon resource and no padding override; dialog type 0 is passed
     * unchanged to the ItemListDialog.
     */
    public AlertDialogBuilder(Context context) {
        this.iconResId = 0;
        this.cancelable = true;
        this.hasCustomViewPadding = false;
        this.context = context;
        this.dialogType = 0;
    }

    public AlertDialogBuilder(Context context, int dialogType) {
        this.iconResId = 0;
        this.cancelable = true;
        this.hasCustomViewPadding = false;
        this.context = context;
        this.dialogType = dialogType;
    }

    public ItemListDialog create() {
        ItemListDialog dialog = new ItemListDialog(this.context, this.dialogType);
        // The dialog's create() runs before any setter below, so its views exist when the title,
        // buttons and listeners are applied.
        dialog.create();
        if (this.title != null) {
            dialog.setTitle(this.title);
        }
        if (this.iconDrawable != null) {
            dialog.setIcon(this.iconDrawable);
        }
        if (this.iconResId != 0) {
            dialog.setIconVisible(this.iconResId);
        }
        if (this.message != null) {
            dialog.setMessage(this.message);
        }
        if (this.customView != null) {
            if (this.hasCustomViewPadding) {
                dialog.setCustomViewWithPadding(this.customView, this.customViewPaddingLeft, this.customViewPaddingTop, this.customViewPaddingRight, this.customViewPaddingBottom);
            }
            else {
                dialog.setCustomView(this.customView);
            }
        }
        if (this.positiveText != null) {
            dialog.addButton(DialogInterface.BUTTON_POSITIVE, this.positiveText, this.positiveListener);
            final TextView button = (TextView)dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Zero is the "no color" marker, so fully transparent black can't be set as a button
            // color.
            if (this.positiveTextColor != 0) {
                applyButtonTextColor(button, this.positiveTextColor);
            }
        }
        if (this.itemTexts != null) {
            for (int i = 0; i < this.itemTexts.size(); ++i) {
                // Item i is added with id i (0, 1, 2, ...), which cannot clash with
                // BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2). Items are added after the positive
                // button and before the negative one.
                dialog.addButton(i, (CharSequence)this.itemTexts.get(i), (DialogInterface.OnClickListener)this.itemListeners.get(i));
                final TextView itemButton = (TextView)dialog.getButton(i);
                final int itemColor = (Integer)this.itemColors.get(i);
                if (itemColor != 0) {
                    applyButtonTextColor(itemButton, itemColor);
                }
            }
        }
        if (this.negativeText != null) {
            dialog.addButton(DialogInterface.BUTTON_NEGATIVE, this.negativeText, this.negativeListener);
            final View negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton instanceof TextView && this.negativeTextColor != 0) {
                applyButtonTextColor((TextView)negativeButton, this.negativeTextColor);
            }
        }
        dialog.setCancelable(this.cancelable);
        // Outside touches are enabled only for a cancelable dialog; false leaves that setting
        // untouched.
        if (this.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // Cancel and dismiss listeners are set even when null, while the key listener is set only
        // when present.
        dialog.setOnCancelListener(this.cancelListener);
        dialog.setOnDismissListener(this.dismissListener);
        if (this.keyListener != null) {
            dialog.setOnKeyListener(this.keyListener);
        }
        return dialog;
    }

    public AlertDialogBuilder setTitle(int titleRes) {
        this.title = this.context.getText(titleRes);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, int textColor, DialogInterface.OnClickListener listener) {
        this.positiveText = this.context.getText(textId);
        this.positiveTextColor = textColor;
        this.positiveListener = listener;
        return this;
    }

    /**
     * Keeps any text color from an earlier setPositiveButton call, because positiveTextColor is
     * not reset here.
     */
    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        this.positiveText = this.context.getText(textId);
        this.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setCustomView(View customView) {
        this.customView = customView;
        // Clearing the flag makes create() use setCustomView without the padding values.
        this.hasCustomViewPadding = false;
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence positiveText, int positiveTextColor, DialogInterface.OnClickListener listener) {
        this.positiveText = positiveText;
        this.positiveTextColor = positiveTextColor;
        this.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    // Uses the given color for the enabled state and its ripple, keeping the disabled color.
    public void applyButtonTextColor(final TextView textView, final int color) {
        // ColorStateList picks the first matching state set. The disabled entry therefore comes
        // first, and the empty set, which matches every state, acts as the fallback for enabled
        // states.
        final int[][] states = new int[2][];
        final int[] colors = new int[2];
        states[0] = new int[] { -android.R.attr.state_enabled };
        // The disabled color is read from the current colors; if that list has no disabled entry,
        // the new color is used instead.
        colors[0] = textView.getTextColors().getColorForState(states[0], color);
        states[1] = new int[0];
        colors[1] = color;
        textView.setTextColor(new ColorStateList(states, colors));
        final Drawable background = textView.getBackground();
        // The ripple gets the same RGB with alpha 0x33. Shifting left and then unsigned right by 8
        // clears the alpha byte, so 0xFF2196F3 becomes 0x332196F3. mutate() keeps the change from
        // reaching other views that share the background's drawable state.
        if (background instanceof RippleDrawable) {
            ((RippleDrawable)background.mutate()).setColor(ColorStateList.valueOf((color << 8 >>> 8) | 0x33000000));
        }
    }

    public ItemListDialog show() {
        final ItemListDialog dialog = this.create();
        dialog.show();
        return dialog;
    }

    public AlertDialogBuilder addItem(int textId, int color, DialogInterface.OnClickListener listener) {
        return this.addItem(this.context.getText(textId), color, listener);
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        this.negativeText = this.context.getText(textId);
        this.negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder addItem(CharSequence text, int itemColor, DialogInterface.OnClickListener listener) {
        // The three lists are created lazily on the first item; while itemTexts is null, create()
        // adds no items.
        if (this.itemTexts == null) {
            this.itemTexts = new ArrayList();
            this.itemColors = new ArrayList();
            this.itemListeners = new ArrayList();
        }
        this.itemTexts.add(text);
        this.itemColors.add(itemColor);
        this.itemListeners.add(listener);
        return this;
    }
}
