/*
 * Drives press feedback for PressableSpan links in a TextView: the touched span is marked pressed
 * on down, unmarked when the touch leaves it or is cancelled, and clicked on up only if the finger
 * is still over it. The single shared instance holds the pressed span, so it tracks one press at a
 * time across every view that uses it.
 */
package app.obtero;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class PressableLinkMovement extends LinkMovementMethod {
    private static PressableLinkMovement instance;
    private PressableSpan pressedSpan = null;

    public static PressableLinkMovement getInstance() {
        if (instance == null) {
            instance = new PressableLinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int off = widget.getOffsetForPosition(x, y);
        // Spans are looked up at the text offset under the touch point, and only the first span
        // found there is considered.
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 先清除可能存在的旧状态
                clearPressedSpan(widget);
                if (links.length != 0) {
                    ClickableSpan link = links[0];
                    if (link instanceof PressableSpan) {
                        pressedSpan = (PressableSpan) link;
                        pressedSpan.setPressed(true);
                        widget.invalidate();
                        // Consuming the down event keeps the base class from handling this press;
                        // ordinary ClickableSpans still fall through to it.
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (pressedSpan != null) {
                    pressedSpan.setPressed(false);
                    widget.invalidate();
                    if (links.length != 0 && links[0] == pressedSpan) {
                        pressedSpan.onClick(widget);
                    }
                    pressedSpan = null;
                    // Returning here stops the base class from firing a second click for the same
                    // span.
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                clearPressedSpan(widget);
                break;

            case MotionEvent.ACTION_MOVE:
                // 检查是否移出了当前按下的 Span 区域
                if (pressedSpan != null) {
                    // Sliding off the span, or onto another one, drops the press so a later up
                    // does not click.
                    if (links.length == 0 || links[0] != pressedSpan) {
                        clearPressedSpan(widget);
                    }
                }
                break;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void clearPressedSpan(TextView widget) {
        if (pressedSpan != null) {
            pressedSpan.setPressed(false);
            pressedSpan = null;
            widget.invalidate();
        }
    }
}
