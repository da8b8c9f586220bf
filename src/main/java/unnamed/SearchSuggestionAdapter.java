/*
 * Supplies search-box suggestions as a cursor. When filtering runs, the typed text goes into a
 * remote request, and the JSON reply becomes rows of a MatrixCursor with _id and name columns.
 * bindView then puts each name into a suggestion_list_item row. Empty input yields a null cursor,
 * and a failed request yields whatever rows were added before the failure.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.mellerio.player2.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class SearchSuggestionAdapter extends BaseCursorAdapter {
    private Context context;

    public SearchSuggestionAdapter(Context context) {
        // No cursor exists at construction; cursors come from runQueryOnBackgroundThread.
        super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A null cursor leaves the row as inflated. Otherwise the text comes from the name column.
        if (cursor != null) {
            TextView tvSuggestionName = (TextView) view.findViewById(R.id.textView);
            String name = cursor.getString(cursor.getColumnIndex("name"));
            tvSuggestionName.setText(name);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(
                R.layout.suggestion_list_item, null);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Empty or null text skips the request and returns a null cursor.
        if (TextUtils.isEmpty(constraint)) {
            return null;
        }
        return searchSuggestions(context, constraint.toString());
    }

    private Cursor searchSuggestions(Context context, String keyword) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "search"));
        params.add(new BasicNameValuePair("name", keyword.trim()));
        try {
            String encrypt = AesDecryptor.decrypt2("07dDI3di+GHfcChhLKmRblYe0rUhgzKwy3yLg9DCu8oBQ8fuKac3ffRw3uUwTi79uXV7QYBVya5HSdL9lLlDr6SLTK8rAs747sdzoiqjojJB8hRIGDG6J3um4xTdTKgk2vxsFZtvk90Tv1dxENFUzQ==");

            // The decrypted string is used as a String.format template whose placeholder receives
            // the untrimmed keyword, URL-encoded as UTF-8. For example, "a b" is sent as "a+b".
            String res = HttpUtils.get(String.format(encrypt, URLEncoder.encode(keyword, "UTF-8")));
            // Suggestions are the second element of the response array
            JSONArray array = new JSONArray(res);
            // The reply must be a JSON array whose element at index 1 is itself an array of
            // suggestion arrays.
            array = array.getJSONArray(1);
            for (int i = 0; i < array.length(); i++) {
                // Each suggestion's first element is its text. Html.fromHtml strips markup and
                // decodes entities. The loop index becomes _id, so rows are numbered 0, 1, 2 in
                // reply order.
                JSONArray suggestion = array.getJSONArray(i);
                cursor.addRow(new String[]{"" + i,
                        Html.fromHtml(suggestion.getString(0)).toString()});
            }

        } catch (Exception e) {
            // Any failure, whether network, encoding or JSON, is only logged. The cursor is still
            // returned.
            e.printStackTrace();
        }
        return cursor;
    }

}
