/*
 * Binds a list of strings to rows inflated from a slide layout that has delete and edit buttons,
 * and reports which row's button was pressed to one registered listener. getView reuses a row's
 * view through a holder stored as the view's tag, and sets only the title text. It reattaches both
 * click handlers on every call, so each handler carries the row's current position. The listener
 * may be set at any time or never; while it is null, taps do nothing.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;

import java.util.List;

public class ListViewSlideAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held, not copied; getCount and getView read it directly, so changes to it show
     * only after the list view is told to redraw, for example through notifyDataSetChanged.
     */
    private List<String> items;
    private OnClickListenerEditOrDelete onClickListenerEditOrDelete;

    public ListViewSlideAdapter(Context context, List<String> list) {
        this.items = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available; the new row's holder is stored as
        // its tag so that later binds of that row skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_slide_delete_edit, null);
            holder = new ViewHolder();
            holder.mImgRemindPic = (ImageView) convertView.findViewById(R.id.memo_remind_pic);
            holder.mTxtRemindOther = (TextView) convertView.findViewById(R.id.memo_remind_other);
            holder.mTxtRemindTitle = (TextView) convertView.findViewById(R.id.memo_remind_title);
            holder.mTxtRemindTime = (TextView) convertView.findViewById(R.id.memo_remind_daytime);
            holder.mTxtRemindDelete = (TextView) convertView.findViewById(R.id.memo_remind_delete);
            holder.mTxtRemindEdit = (TextView) convertView.findViewById(R.id.memo_remind_edit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTxtRemindTitle.setText(items.get(position));
        // Handlers are replaced on every bind because a recycled row may have shown another
        // position; the final position captured here is the one the listener receives.
        holder.mTxtRemindDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListenerEditOrDelete != null) {
                    onClickListenerEditOrDelete.OnClickListenerDelete(position);
                }
            }
        });
        holder.mTxtRemindEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListenerEditOrDelete != null) {
                    onClickListenerEditOrDelete.OnClickListenerEdit(position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView mImgRemindPic;
        TextView mTxtRemindOther;
        TextView mTxtRemindTitle;
        TextView mTxtRemindTime;
        TextView mTxtRemindDelete;
        TextView mTxtRemindEdit;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null turns
     * both buttons into no-ops.
     */
    public void setOnClickListenerEditOrDelete(OnClickListenerEditOrDelete clickListenerEditOrDelete) {
        this.onClickListenerEditOrDelete = clickListenerEditOrDelete;
    }

    /**
     * Both methods receive an index into the adapter's list, as it was when the row was last
     * bound.
     */
    public interface OnClickListenerEditOrDelete {
        void OnClickListenerEdit(int position);

        void OnClickListenerDelete(int position);
    }
}
