/*
 * Lists a member's latest environment-check records. On init it posts pkMember to a remote
 * endpoint, parses the response's "Emirror" array into EnvironmentInfoBean objects and hands the
 * whole list to the adapter. The only view state it manages is which of the list and the no-data
 * layout is visible. Network errors, a null or empty list, and any parsing exception all hide the
 * list and show the no-data layout.
 */
package com.symetor.ecpmobile.ecp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.symetor.ecpmobile.ecp.adapter.EnvironmentInfoAdapter;
import com.symetor.ecpmobile.ecp.bean.EnvironmentInfoBean;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.RecycleViewDivider;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragment;
import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 环境检测
 */
@HFLayout(layout = R.layout.fragment_environment_info)
public class EnvironmentInfoFragment extends BaseFragment {

    private static final String TAG="EnvironmentInfoFragment";

    @HFFindView(Id = R.id.environment_no_data)
    LinearLayout mLinNoData;
    @HFFindView(Id = R.id.environment_info_detail)
    RecyclerView mEnvironmentRecycler;

    /**
     * Sent as the only request parameter. It is null when the no-argument constructor was used and
     * no arguments were set.
     */
    private String pkMember;
    private EnvironmentInfoAdapter adapter;

    /**
     * Needed so the framework can re-create the fragment. pkMember then comes only from the
     * arguments read in init.
     */
    public EnvironmentInfoFragment(){

    }

    /**
     * pkMember is also kept in the arguments, so a fragment rebuilt with the no-argument
     * constructor reads it back in init().
     */
    @SuppressLint("ValidFragment")
    public EnvironmentInfoFragment(String pkMember){
        this.pkMember=pkMember;
        Bundle args=new Bundle();
        args.putString("pkMember",pkMember);
        setArguments(args);
    }

    @Override
    public void init(){
        super.init();
        // Arguments override the field. Without arguments, pkMember keeps whatever the constructor
        // stored.
        if(getArguments()!=null){
            pkMember=getArguments().getString("pkMember");
        }

        mEnvironmentRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mEnvironmentRecycler.addItemDecoration(new RecycleViewDivider(mActivity, LinearLayoutManager.VERTICAL,
                2,getResources().getColor(R.color.color_ffffff)));
        mEnvironmentRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds no records until onResponse passes it a list.
        adapter=new EnvironmentInfoAdapter(mActivity);
        mEnvironmentRecycler.setAdapter(adapter);
        // Tells RecyclerView that its own size does not depend on how many items the adapter
        // holds.
        mEnvironmentRecycler.setHasFixedSize(true);
        mEnvironmentRecycler.setNestedScrollingEnabled(false);

        Map<String,String> map=new HashMap<>();
        map.put("pkMember",pkMember);
        // Each callback path sets both views, so exactly one of the list and the no-data layout
        // stays visible.
        OkHttpHelper.getHelper().post(mActivity, "https://health.example/home/api/envExamDate/queryNewDateByPkMember", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,"environment:"+e.toString());

                mLinNoData.setVisibility(View.VISIBLE);
                mEnvironmentRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i(TAG,"environment:"+response);
                try{
                    JSONObject json=new JSONObject(response);
                    // A missing "Emirror" key throws here and is handled by the catch, which shows
                    // the no-data layout.
                    JSONArray array=json.getJSONArray("Emirror");
                    // The type token asks Gson for an ArrayList of beans. A JSON null array gives
                    // a null list, which the next check handles.
                    List<EnvironmentInfoBean> list= GsonUtils.genObj(array.toString(), new TypeToken<ArrayList<EnvironmentInfoBean>>() {
                    });
                    if(list!=null && list.size()>0){
                        mLinNoData.setVisibility(View.GONE);
                        mEnvironmentRecycler.setVisibility(View.VISIBLE);

                        // Unlike the complexion fragment, which uses only the first element, every
                        // parsed record goes to the adapter.
                        adapter.refresh(list);
                    }else{
                        mLinNoData.setVisibility(View.VISIBLE);
                        mEnvironmentRecycler.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    // Any exception from parsing or refreshing falls back to the no-data layout.
                    mLinNoData.setVisibility(View.VISIBLE);
                    mEnvironmentRecycler.setVisibility(View.GONE);
                }
            }
        });
    }
}
