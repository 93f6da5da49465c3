/*
 * Lays out a grid of at most seven service types followed by one cell that opens the full
 * classification page; each service cell opens that service's list web page. getItemCount computes
 * the cell count and stores it in total, and onBindViewHolder reads total to find the last cell.
 * Binding therefore relies on the count having been taken first, which is the order RecyclerView
 * uses.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.bean.ServiceTypeBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.views.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class ServiceGridAdapter extends RecyclerView.Adapter<ServiceGridAdapter.ViewHolder> {

	private Context context;

	private List<ServiceTypeBean> serviceBeans;

	/**
	 * Set by getItemCount; it is 0 until then, and also when there are no services.
	 */
	public int total;

	public ServiceGridAdapter(Context context, List<ServiceTypeBean> serviceTypeBeans) {
		this.context = context;
		if (serviceTypeBeans == null) {
			serviceBeans = new ArrayList<>();
		} else
			serviceBeans = serviceTypeBeans;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.service_grid_view, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		// The last cell is the trailing entry: with 3 services total is 4, so position 3 shows it;
		// with 10 services total is 8, so positions 0 to 6 show services and 7 shows the entry.
		if(position == total - 1){
			//全部
			holder.icon.setImageUrl("", R.drawable.service_all);
			holder.value.setText("全部");
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentHelper.startIntent2Activity(context, "appccbecpmobileocc_web", CommUtil.getWebParams("allClassification", ""));
				}
			});
		}else {
			holder.icon.setImageUrl("https://health-app.example/home/" + serviceBeans.get(position).getLogoPath(), R.drawable.noimg2);
			holder.value.setText(serviceBeans.get(position).getName());
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The query carries the service's primary class key as classify and its name
					// as pkServiceName.
					IntentHelper.startIntent2Activity(context, "appccbecpmobileocc_web", CommUtil.getWebParams("serviceList", "{\"classify\": \""+serviceBeans.get(position).getPkPrimaryClass() + "\""+",\"pkServiceName\":\"" + serviceBeans.get(position).getName()+"\"}"));
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// at most 7 services plus the trailing "all" entry
		if(serviceBeans.size() > 7){
			total = 8;
		}else if(serviceBeans.size() == 0){
			// No services means no cells at all, not even the trailing entry.
			total = 0;
		}else{
			total = serviceBeans.size() + 1;
		}
		return total;
	}

	public void refresh(List<ServiceTypeBean> serviceTypeBeans) {
		// serviceBeans may be the list passed to the constructor, so clearing it also empties the
		// caller's list. The new items are copied first, as they may be that same list.
		serviceTypeBeans = new ArrayList<>(serviceTypeBeans);
		serviceBeans.clear();
		serviceBeans.addAll(serviceTypeBeans);
		notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View view) {
			super(view);
			value = (TextView) view.findViewById(R.id.grid_item_txt);
			icon = view.findViewById(R.id.grid_item_img);
			// This itemView field hides the one inherited from RecyclerView.ViewHolder;
			// holder.itemView in onBindViewHolder resolves to this LinearLayout, so clicks attach
			// to it.
			itemView = view.findViewById(R.id.lin_service_grid);
		}

		TextView value;
		AsyncImageView icon;
		LinearLayout itemView;
	}
}
