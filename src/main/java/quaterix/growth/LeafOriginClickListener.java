/*
 * Dialog button handler that creates a succulent through MainActivity.createSucculent, passing the
 * trimmed text of input, the fixed value 2 and the uri given at construction.
 */
package quaterix.growth;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

class LeafOriginClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final EditText input;
    final Uri uri;

    LeafOriginClickListener(MainActivity activity, EditText input, Uri uri) {
        this.activity = activity;
        this.input = input;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only surrounding whitespace is removed; an empty name still goes to createSucculent.
        String name = input.getText().toString().trim();
        activity.createSucculent(name, 2, uri);
    }
}
