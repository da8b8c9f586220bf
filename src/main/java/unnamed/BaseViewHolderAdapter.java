/*
 * Implements getView for list adapters using the view-holder pattern. A subclass supplies the
 * context, the layout resource and a fresh holder. The holder finds its child views once for each
 * inflated row and fills them on every bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

abstract public class BaseViewHolderAdapter extends BaseAdapter {
    public interface ViewHolder {
        void bindViews(View rootView);

        void bindData(int position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated without a parent. It gets one holder, which is kept in the row's
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
            holder = createViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row must come from this adapter so that its tag is a ViewHolder; the cast
            // relies on that.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bindData(position);
        return convertView;
    }

    protected abstract Context getContext();

    protected abstract int getLayoutId();

    protected abstract ViewHolder createViewHolder();
}
