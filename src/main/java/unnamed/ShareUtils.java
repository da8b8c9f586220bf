/*
 * Static Android helpers the screens share: launching view and share intents through one guarded
 * starter that adds a new-task flag and turns a missing handler into a toast, sizing a ListView to
 * its full content, reading the app name and version, formatting counts, and loading asset text,
 * where loadAsset opens a stream that readContent drains and closes.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

public class ShareUtils {

    /**
     * Ads are on: each start makes the ad network's objects, which the exit path uses whenever a
     * network is there (offline, a load just fails); SessionPrefs.getShowAdmob picks the network.
     */
    public static boolean isAdsEnabled(Context context) {
        return true;
    }

    /** Sizes the list to all its rows, so several lists can stack in one scrolling drawer. */
    public static void fitListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the list keeps its current height.
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 40 px with a 2 px divider give 120 + 2 × 2
        // = 124; max keeps an empty list at 0 instead of a negative divider term.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareLink(Context context, String link) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, link);
        start(context, Intent.createChooser(share, "Share via"));
    }

    private static void start(Context context, Intent intent) {
        // The flag lets a context that is not an activity, such as the application context, start
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No application can open this");
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version string rather than an exception.
            return "";
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** 1234567 → "1,234,567". */
    public static String formatCount(long count) {
        // Grouping separators follow the device's default locale.
        return NumberFormat.getIntegerInstance().format(count);
    }

    public static InputStream loadAsset(String name, Context context) throws IOException {
        return context.getAssets().open(name);
    }

    public static String readContent(InputStream in) throws IOException {
        try {
            StringBuilder text = new StringBuilder();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.append(new String(buffer, 0, n, "UTF-8"));
            }
            return text.toString();
        } finally {
            in.close();
        }
    }
}
