/*
 * Maps an integer theme index to the drawables, colors and style resources used across the
 * screens. It also holds a network-gated background page load and a dp conversion. Every theme
 * mapper starts from a default and then switches on the index, so 0 and 1 always share results and
 * any index outside 0 to 5 gets the same result as 0. Indexes 4 and 5 select the white text style
 * and the dark settings style, while 0 to 3 select the black text style and the light settings
 * style.
 */
package brinetix.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.org.miroria.android.hymnsdrm.R;

public abstract class ThemeUtils {

    /**
     * Theme 2 gives white, 3 grey, 4 black and 5 blue; 0, 1 and any other index give beige.
     */
    public static Drawable getBackgroundDrawable(final Resources res, final int appTheme) {
        Drawable backgroundColor = res.getDrawable(R.drawable.beige_color);
        switch (appTheme) {
            case 0:
            case 1:
                backgroundColor = res.getDrawable(R.drawable.beige_color);
                break;
            case 2:
                backgroundColor = res.getDrawable(R.drawable.white_color);
                break;
            case 3:
                backgroundColor = res.getDrawable(R.drawable.grey_color);
                break;
            case 4:
                backgroundColor = res.getDrawable(R.drawable.black_color);
                break;
            case 5:
                backgroundColor = res.getDrawable(R.drawable.blue_color);
                break;
        }
        return backgroundColor;
    }

    public static int getTextColor(final Resources res, final int appTheme, final int textRole) {

        // textRole 2 (main text) starts from dimgray, any other role from peru. Themes 0 to 3 keep
        // this; theme 4 switches only role 2 to white; theme 5 uses lightgoldenrodyellow for role 1
        // and white otherwise.
        int textColor = res.getColor(R.drawable.peru_color);
        if (textRole == 2) {
            textColor = res.getColor(R.drawable.dimgray_color);
        }
        switch (appTheme) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                if (textRole == 2) {
                    textColor = res.getColor(R.drawable.white_color);
                }
                break;
            case 5:
                if (textRole == 1) {
                    textColor = res.getColor(R.drawable.lightgoldenrodyellow_color);
                } else {
                    textColor = res.getColor(R.drawable.white_color);
                }
                break;
            default:
                break;
        }

        return textColor;
    }

    /**
     * Themes 2 and 3 share the brown header, 4 uses dark gray and 5 beige; the rest keep khaki.
     */
    public static Drawable getHeaderDrawable(final Resources res, final int appTheme) {
        Drawable header = res.getDrawable(R.drawable.khaki_color);
        switch (appTheme) {
            case 0:
            case 1:
                header = res.getDrawable(R.drawable.khaki_color);
                break;
            case 2:
                header = res.getDrawable(R.drawable.brown_color);
                break;
            case 3:
                header = res.getDrawable(R.drawable.brown_color);
                break;
            case 4:
                header = res.getDrawable(R.drawable.DarkGray_color);
                break;
            case 5:
                header = res.getDrawable(R.drawable.beige_color);
                break;
        }
        return header;
    }

    /**
     * Only 2 and 3 (brown) and 5 (black-grey) change the divider; 0, 1, 4 and unknown indexes keep
     * khaki.
     */
    public static Drawable getDividerDrawable(final Resources res, final int appTheme) {
        Drawable divider = res.getDrawable(R.drawable.khaki_color);
        switch (appTheme) {
            case 0:
            case 1:
                break;
            case 2:
                divider = res.getDrawable(R.drawable.brown_color);
                break;
            case 3:
                divider = res.getDrawable(R.drawable.brown_color);
                break;
            case 4:
                break;
            case 5:
                divider = res.getDrawable(R.drawable.blackgrey_color);
                break;
        }
        return divider;
    }

    /**
     * Loads a fixed page into an off-screen WebView with JavaScript enabled, but only when an
     * active network is available; otherwise it returns without creating the view.
     */
    public static void loadAnalytics(Context mContext) {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            //do nothing
        } else {
            return;
        }
        // The view is not added to any layout here.
        WebView adWebView = new WebView(mContext);
        adWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps redirects inside this WebView instead of handing them to
        // another app.
        adWebView.setWebViewClient(new WebViewClient());
        adWebView.loadUrl("http://videocloud.example/googleanalytics4and002.html");
    }

    public static float dpToPx(final Resources res, final WindowManager wm, final int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        float density = 160.0f / outMetrics.densityDpi;
        return px * density;
    }

    /**
     * Picks the activity style: beige for 0, 1 and unknown indexes, then white, grey, black and
     * blue for 2 to 5.
     */
    public static int getThemeStyle(int appTheme) {
        int theme = R.style.AppThemeBeige;
        switch (appTheme) {
            case 0:
            case 1:
                theme = R.style.AppThemeBeige;
                break;
            case 2:
                theme = R.style.AppThemeWhite;
                break;
            case 3:
                theme = R.style.AppThemeGrey;
                break;
            case 4:
                theme = R.style.AppThemeBlack;
                break;
            case 5:
                theme = R.style.AppThemeBlue;
                break;
        }
        return theme;
    }

    /**
     * Themes 0 to 3 get the black text style and themes 4 and 5 the white one.
     */
    public static int getTextThemeStyle(int appTheme) {
        int theme = R.style.AppThemeBlack;
        switch (appTheme) {
            case 0:
            case 1:
            case 2:
            case 3:
                theme = R.style.AppThemeBlack;
                break;
            case 4:
            case 5:
                theme = R.style.AppThemeWhite;
                break;
        }
        return theme;
    }

    public static int getSettingThemeStyle(int appTheme) {
        int theme = R.style.AppSettingThemeLight;
        switch (appTheme) {
            case 0:
            case 1:
            case 2:
            case 3:
                theme = R.style.AppSettingThemeLight;
                break;
            case 4:
            case 5:
                theme = R.style.AppSettingThemeDark;
                break;
        }
        return theme;
    }

}
