/*
 * Animates text documents by stepping between keyframes rather than blending them. Without a
 * callback it returns the keyframe's start document until keyframe progress is exactly 1, then the
 * end document. A value callback, once set, decides the value instead. setStringValueCallback
 * adapts a callback that works on plain strings: it feeds the callback the keyframe texts and puts
 * the returned string into one reused document, whose other attributes are copied from the start
 * or end keyframe.
 */
package app.anim;

import model.TextDocument;
import value.FrameInfo;
import value.Keyframe;
import value.ValueCallback;

import java.util.List;

public class TextKeyframeAnimation extends ListKeyframeAnimation<TextDocument> {
    public TextKeyframeAnimation(List<Keyframe<TextDocument>> keyframes) {
        super(keyframes);
    }

    @Override
    TextDocument getValue(Keyframe<TextDocument> keyframe, float keyframeProgress) {
        ValueCallback<TextDocument> valueCallback = this.valueCallback;
        if (valueCallback != null) {
            // A missing end frame is passed as Float.MAX_VALUE, and a missing end value falls back
            // to the start value, so the callback never receives null for either. Keyframe
            // progress is passed as both the linear and the interpolated progress.
            return (TextDocument) valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame == null ? Float.MAX_VALUE : keyframe.endFrame.floatValue(), keyframe.startValue, keyframe.endValue == null ? keyframe.startValue : keyframe.endValue, keyframeProgress, keyframeProgress, this.progress);
        } else if (keyframeProgress == 1.0f && keyframe.endValue != null) {
            return keyframe.endValue;
        } else {
            return keyframe.startValue;
        }
    }

    // Exposes the text of the document keyframes to a string callback and wraps its result in a reused document.
    public void setStringValueCallback(final ValueCallback<String> valueCallback) {
        // Both objects are created once per call and reused on every evaluation, so a caller that
        // keeps the returned document sees it change on the next frame.
        final FrameInfo<String> frameInfo = new FrameInfo<>();
        final TextDocument textDocument = new TextDocument();
        super.setValueCallback(new ValueCallback<TextDocument>() {
            @Override
            public TextDocument getValue(FrameInfo<TextDocument> documentFrameInfo) {
                frameInfo.set(documentFrameInfo.getStartFrame(), documentFrameInfo.getEndFrame(), documentFrameInfo.getStartValue().text, documentFrameInfo.getEndValue().text, documentFrameInfo.getLinearKeyframeProgress(), documentFrameInfo.getInterpolatedKeyframeProgress(), documentFrameInfo.getOverallProgress());
                String str = valueCallback.getValue(frameInfo);
                // Style follows the end document only when interpolated progress is exactly 1, the
                // same step rule getValue uses without a callback.
                TextDocument documentData = documentFrameInfo.getInterpolatedKeyframeProgress() == 1.0f ? documentFrameInfo.getEndValue() : documentFrameInfo.getStartValue();
                textDocument.set(str, documentData.fontName, documentData.size, documentData.justification, documentData.tracking, documentData.lineHeight, documentData.baselineShift, documentData.color, documentData.strokeColor, documentData.strokeWidth, documentData.strokeOverFill, documentData.boxPosition, documentData.boxSize);
                return textDocument;
            }
        });
    }
}
