/*
 * Measures its height from its width and the picture's own aspect ratio.
 */
package bd.com.invento.sangeeta.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Fills its width and takes the height that keeps its picture's proportions.
 */
public class ProportionalImageView extends ImageView {

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // A zero intrinsic width would divide by zero, and no drawable gives no ratio, so both
        // fall back to normal measuring.
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 1080 and a 480 by 360 picture give 1080 * 360 / 480 = 810; integer
            // division drops any fraction.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
