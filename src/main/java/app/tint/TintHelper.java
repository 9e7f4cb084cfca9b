/*
 * Tints image views and text views with one of five colors chosen by an integer option, through
 * the shared colorResFor lookup; each tint method reads the color from the view's own resources
 * and returns the same view, or null when the view is null.
 */
package app.tint;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import tw.org.miroria.android.hymnsdrm.R;

public final class TintHelper {

    public static final TintHelper INSTANCE = new TintHelper();

    public static final ImageView tintImageView(ImageView view, int tintOption) {
        if (view == null || tintOption < 0) {
            return null;
        } else {
            int color = view.getResources().getColor(colorResFor(tintOption));
            Drawable drawable = view.getDrawable();

            // SRC_IN keeps the drawable's alpha shape and fills its pixels with the solid color.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

            return view;
        }
    }

    public static final TextView tintText(TextView view, int tintOption) {
        if (view == null) {
            return null;
        } else {
            int color = view.getResources().getColor(colorResFor(tintOption));

            view.setTextColor(color);

            return view;
        }
    }

    /**
     * Options 2 to 5 each pick their own color; any other value, such as 0, 1 or negatives, falls
     * to beige.
     */
    public static final int colorResFor(int tintOption) {
        switch(tintOption) {
            case 2:
                return R.drawable.white_color;
            case 3:
                return R.drawable.grey_color;

            case 4:
                return R.drawable.black_color;
            case 5:
                return R.drawable.blue_color;
            default:
                return R.drawable.beige_color;
        }
    }

    private TintHelper() {
    }
}
