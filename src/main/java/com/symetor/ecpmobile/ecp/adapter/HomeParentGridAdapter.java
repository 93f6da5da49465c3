/*
 * Renders a grid of labeled icons from two parallel arrays and reports a tapped cell's position to
 * a callback. The icon array sets the item count, so the name array must be at least as long. The
 * callback may be null, in which case taps do nothing.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ynt.R;

public class HomeParentGridAdapter extends RecyclerView.Adapter<HomeParentGridAdapter.ViewHolder> {

    private String[] name;
    private int[] icon;
    private Context context;
    private CCBCallBack ccbCallBack;

    public HomeParentGridAdapter(Context context, String[] name, int[] icon, CCBCallBack ccbCallBack) {
        this.context = context;
        this.ccbCallBack = ccbCallBack;
        this.name = name;
        this.icon = icon;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.home_parent_grid_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(name[position]);
        // name and icon are indexed together by position, so a name array shorter than the icon
        // array throws ArrayIndexOutOfBoundsException on bind.
        holder.icon.setBackground(context.getResources().getDrawable(icon[position]));
        // holder.itemView here is the holder's own RelativeLayout field, which hides the base
        // ViewHolder.itemView, so the listener goes on the rel_home_parent_view layout.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ccbCallBack != null) {
                    // The position is captured when the row is bound and passed to the callback as
                    // it is.
                    ccbCallBack.callback(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return icon.length;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        /**
         * Hides RecyclerView.ViewHolder.itemView for any access made through this class's type.
         */
        RelativeLayout itemView;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.grid_item_txt);
            icon = (ImageView) view.findViewById(R.id.grid_item_img);
            itemView = (RelativeLayout) view.findViewById(R.id.rel_home_parent_view);
        }
    }

}
