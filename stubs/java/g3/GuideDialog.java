// Stand-in for the vendor UI library's guide dialog (g3.GuideDialog and its builder): a small
// dialog that shows a guide text; type 1 shows it in the middle of the screen, type 2 at the
// bottom. Built on AndroidX AppCompatDialog.
package g3;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

public class GuideDialog extends AppCompatDialog {
    public static final int TYPE_CENTER = 1;
    public static final int TYPE_BOTTOM = 2;

    GuideDialog(Context context, String text, int type) {
        super(context);
        TextView textView = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setText(text);
        setContentView(textView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(type == TYPE_BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
        }
    }

    public static class GuideDialogBuilder {
        private final Context context;
        private String text = "";
        private int type = TYPE_CENTER;

        public GuideDialogBuilder(Context context) {
            this.context = context;
        }

        public GuideDialogBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public GuideDialogBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public GuideDialog build() {
            return new GuideDialog(context, text, type);
        }
    }
}
