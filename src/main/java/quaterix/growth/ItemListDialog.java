/*
 * A dialog whose title, icon, message, custom view and buttons are filled in after it is created.
 * dialogType 1 picks an action-sheet style and layout, anchored at the bottom; any other value
 * picks the alert ones. onCreate sets the layout, and initViews hides every panel, after which
 * each setter shows the panels its content needs. The setters that touch views depend on onCreate
 * having run, because the views are looked up there. Buttons are tracked in three parallel lists,
 * and all of them share one click listener built from this dialog.
 */
package quaterix.growth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import quaterix.growth.succulent.R;

import java.util.ArrayList;

public class ItemListDialog extends Dialog {
    /**
     * A value of 1 selects the action sheet; any other value selects the alert layout.
     */
    private int dialogType = 0;

    private View.OnClickListener buttonClickListener = new DialogItemClickListener(this);

    private ViewGroup titlePanel, contentPanel;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private ViewGroup buttonPanel;
    /**
     * buttonViews, buttonIds and buttonListeners hold the same button at the same index; all three
     * are created together on the first addButton call.
     */
    ArrayList<View> buttonViews;
    ArrayList<Integer> buttonIds;
    ArrayList<DialogInterface.OnClickListener> buttonListeners;
    private ViewGroup customPanel;
    private View cancelButton;

    protected ItemListDialog(Context context, int dialogType) {
        super(context, dialogType == 1 ? R.style.ActionSheetDialog : R.style.AlertDialog);
        this.dialogType = dialogType;
    }

    private int getLayoutResId() {
        return dialogType == 1 ?
                R.layout.action_sheet_dialog : R.layout.alert_dialog;
    }

    /**
     * Panels start hidden, so a dialog without a title, message or custom view takes no space for
     * them.
     */
    private void initViews() {
        contentPanel = (ViewGroup) getWindow().findViewById(R.id.contentPanel);
        contentPanel.setVisibility(View.GONE);
        titlePanel = (ViewGroup) getWindow().findViewById(R.id.titlePanel);
        iconView = (ImageView) titlePanel.findViewById(R.id.icon);
        iconView.setVisibility(View.GONE);
        titleView = (TextView) titlePanel.findViewById(R.id.title);
        titlePanel.setVisibility(View.GONE);
        messageView = (TextView) getWindow().findViewById(R.id.message);
        messageView.setVisibility(View.GONE);
        customPanel = (ViewGroup) getWindow().findViewById(R.id.customPanel);
        customPanel.setVisibility(View.GONE);
        buttonPanel = (ViewGroup) getWindow().findViewById(R.id.buttonPanel);
        buttonPanel.setVisibility(View.GONE);
        // The cancel button is looked up but left as the layout defines it; addButton reuses it
        // for the first negative button.
        cancelButton = (View) getWindow().findViewById(R.id.cancel_button);
    }

    /**
     * Non-zero shows the icon view with that resource; zero hides it.
     */
    public void setIconVisible(int icon) {
        if (iconView != null) {
            if (icon == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }
            iconView.setImageResource(icon);
        }
    }

    public void addButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        if (null == buttonViews) {
            buttonViews = new ArrayList<>();
            buttonIds = new ArrayList<>();
            buttonListeners = new ArrayList<>();
        }

        // 取得添加位置下标
        int pos = -1;
        // A negative button is appended when the last entry is not negative, so [POSITIVE] becomes
        // [POSITIVE, NEGATIVE]. On an empty list, or after a negative entry, it is inserted at the
        // index of the last non-negative entry, or at 0 if there is none.
        if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            if (buttonIds.size() <= 0 || buttonIds.get(buttonViews.size() - 1) == DialogInterface.BUTTON_NEGATIVE) {
                for (int i = buttonViews.size() - 1; i >= 0; i--) {
                    if (buttonIds.get(i) != DialogInterface.BUTTON_NEGATIVE) {
                        pos = i;
                        break;
                    }
                }
                if (pos < 0) pos = 0;
            } else {
                pos = buttonViews.size();
            }
        } else {
            // Any other button is inserted at the index of the last non-negative entry, ahead of
            // that entry, or at 0 if there is none; adding NEUTRAL to [POSITIVE] gives [NEUTRAL,
            // POSITIVE].
            for (int i = buttonViews.size() - 1; i >= 0; i--) {
                if (buttonIds.get(i) != DialogInterface.BUTTON_NEGATIVE) {
                    pos = i;
                    break;
                }
            }
            if (pos < 0) pos = 0;
        }

        // 特殊处理
        View button = null;
        // The first negative button reuses the layout's cancel_button view. A later negative
        // button, or a layout without that view, gets an inflated button instead.
        if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            button = getWindow().findViewById(R.id.cancel_button);
            if (buttonViews.contains(button)) {
                button = null;
            }
        }

        if (null == button) {
            // Inflated buttons are appended to buttonPanel in call order, whatever list index was
            // chosen above, and the panel is made visible.
            button = getLayoutInflater().inflate(R.layout.alert_dialog_button, buttonPanel, false);
            buttonPanel.addView(button);
            buttonPanel.setVisibility(View.VISIBLE);
        }

        if (button instanceof TextView) {
            ((TextView) button).setText(text);
        }
        button.setOnClickListener(buttonClickListener);

        buttonViews.add(pos, button);
        buttonIds.add(pos, whichButton);
        buttonListeners.add(pos, listener);
    }

    /**
     * A null drawable hides the icon view; otherwise the view shows the drawable.
     */
    public void setIcon(Drawable drawable) {
        if (iconView != null) {
            if (drawable != null) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            iconView.setImageDrawable(drawable);
        }
    }

    public void setCustomView(View view) {
        this.setCustomViewWithPadding(view, 0, 0, 0, 0);
    }

    public void setCustomViewWithPadding(View view, int left, int top, int right, int bottom) {
        // Each call adds another child that fills customPanel; the padding applies to the whole
        // panel.
        customPanel.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customPanel.setPadding(left, top, right, bottom);
        customPanel.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence text) {
        // An empty or null message hides the message view but leaves contentPanel as it was.
        if (TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            contentPanel.setVisibility(View.VISIBLE);
        }
        messageView.setText(text);
    }

    public View getButton(int which) {
        // Returns the first button added with that id, or null if none was added.
        final int index = buttonIds.indexOf(which);
        if (index == -1) return null;
        return buttonViews.get(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (dialogType == 1)
            this.getWindow().setGravity(Gravity.BOTTOM);

        this.getWindow().setContentView(getLayoutResId());

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // An empty title hides only the title panel.
        if (TextUtils.isEmpty(title)) {
            titlePanel.setVisibility(View.GONE);
        } else {
            titlePanel.setVisibility(View.VISIBLE);
            contentPanel.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
    }
}
