/*
 * Shows a member's latest complexion check. On init it posts pkMember to a remote endpoint and
 * parses the response's "Emirror" array into ComplexionInfoBean objects. The first element fills
 * the result text, the description, an animated circular gauge and a list of face-complexion
 * lines. Each callback path leaves exactly one of the data layout and the no-data layout visible:
 * request errors, an empty list and any exception while parsing or binding all show the no-data
 * layout. A click opens a web page that receives pkMember as JSON parameters.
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
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.adapter.ComplexionInfoAdapter;
import com.symetor.ecpmobile.ecp.bean.ComplexionInfoBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.CircleProgressBarView;
import com.symetor.ecpmobile.ecp.view.RecycleViewDivider;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragment;
import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.annotation.HFSetListener;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 气色检测
 */
@HFLayout(layout = R.layout.fragment_complexion_info)
public class ComplexionInfoFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG="ComplexionInfoFragment";

    @HFFindView(Id = R.id.complexion_info_detail)
    RecyclerView mComplexionRecycler;
    @HFFindView(Id = R.id.complexion_circle_view)
    CircleProgressBarView mCircleProgressBarView;
    @HFFindView(Id = R.id.complexion_info_result)
    TextView mTxtComplexionResult;
    @HFFindView(Id = R.id.complexion_info_desc)
    TextView mTxtComplexionDesc;
    /**
     * Annotated with HFSetListener rather than HFFindView. onClick does not check the view, so any
     * click it receives opens the same detail page.
     */
    @HFSetListener(Id = R.id.complexion_info_all)
    TextView mTxtAllInfo;
    @HFFindView(Id = R.id.lin_complexion_data)
    LinearLayout mLinComplexionData;
    @HFFindView(Id = R.id.complexion_no_data)
    LinearLayout mLinNoData;

    private ComplexionInfoAdapter adapter;
    /**
     * Sent as the request parameter and embedded in the web parameters. It stays null when the
     * fragment was built with the no-argument constructor and has no arguments.
     */
    private String pkMember;

    /**
     * Fragments are re-created through a public no-argument constructor, so this one must exist
     * even though it sets nothing.
     */
    public ComplexionInfoFragment(){

    }

    /**
     * pkMember is also kept in the arguments, so a fragment rebuilt with the no-argument
     * constructor reads it back in init().
     */
    @SuppressLint("ValidFragment")
    public ComplexionInfoFragment(String pkMember){
        this.pkMember=pkMember;
        Bundle args=new Bundle();
        args.putString("pkMember",pkMember);
        setArguments(args);
    }

    @Override
    public void init(){
        super.init();
        // Arguments win over the field. Without arguments, pkMember keeps whatever the constructor
        // stored.
        if(getArguments()!=null){
            pkMember=getArguments().getString("pkMember");
        }

        mComplexionRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mComplexionRecycler.setItemAnimator(new DefaultItemAnimator());
        mComplexionRecycler.addItemDecoration(new RecycleViewDivider(mActivity,
                LinearLayoutManager.VERTICAL,2,getResources().getColor(R.color.color_ffffff)));

        // Starts with an empty array, so the list shows nothing until onResponse calls refresh.
        adapter=new ComplexionInfoAdapter(mActivity,new String[0]);
        mComplexionRecycler.setAdapter(adapter);
        mComplexionRecycler.setNestedScrollingEnabled(false);
        // Tells RecyclerView that its own size does not depend on how many items the adapter
        // holds.
        mComplexionRecycler.setHasFixedSize(true);

        Map<String,String> map=new HashMap<>();
        map.put("pkMember",pkMember);
        OkHttpHelper.getHelper().post(mActivity, "https://health.example/home/api/complexiondata/queryComplexionDataByMember", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,"complexion:"+e.toString());

                mLinNoData.setVisibility(View.VISIBLE);
                mLinComplexionData.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i(TAG,"complexion:"+response);
                try{
                    JSONObject json=new JSONObject(response);
                    // A missing "Emirror" key throws here and lands in the catch below.
                    JSONArray array=json.getJSONArray("Emirror");
                    List<ComplexionInfoBean> list= GsonUtils.genObj(array.toString(), new TypeToken<List<ComplexionInfoBean>>() {
                    });
                    if(list!=null && list.size()>0){
                        mLinNoData.setVisibility(View.GONE);
                        mLinComplexionData.setVisibility(View.VISIBLE);

                        mTxtComplexionResult.setText("分析结果："+list.get(0).getAnalysisResult());
                        // Only the first element of the list is displayed; any further elements
                        // are ignored.
                        mTxtComplexionDesc.setText("检测的评估指数为"+list.get(0).getEvaluationIndex()+"分，指标较多，建议你择期去医院，排除疾病风险");

                        // A null or non-numeric index throws NumberFormatException, and the catch
                        // then swaps in the no-data layout even though the texts above were
                        // already set.
                        float complexionNum=Float.parseFloat(list.get(0).getEvaluationIndex());
                        // Four bands: at least 90, 70 up to 90, 60 up to 70, and everything else.
                        // Example: 75 fails the first test and passes the second. A parsed NaN
                        // fails every comparison and falls to the last band.
                        if (complexionNum >= 90) {
                            mCircleProgressBarView.setProgressColor(0xFF18DB75);
                        } else if (complexionNum >= 70 && complexionNum < 90) {
                            mCircleProgressBarView.setProgressColor(0xFFFBBB3B);
                        } else if (complexionNum >= 60 && complexionNum < 70){
                            mCircleProgressBarView.setProgressColor(0xFFF88235);
                        }else {
                            mCircleProgressBarView.setProgressColor(0xFFFD5441);
                        }

                        mCircleProgressBarView.setProgressWithAnimation(complexionNum);

                        mCircleProgressBarView.setProgressListener(new CircleProgressBarView.ProgressListener() {
                            @Override
                            public void currentProgressListener(float currentProgress) {
                            }
                        });
                        mCircleProgressBarView.startProgressAnimation();

                        String faceComplexionInfo=list.get(0).getFaceComplexion();
                        // The first argument is a regex for a literal backslash followed by 'n',
                        // and those pairs are deleted. The split regex matches real newline
                        // characters. Example: "a" + newline + "b" yields ["a", "b"]. A null
                        // faceComplexion throws and is caught below.
                        String[] info=faceComplexionInfo.replaceAll("\\\\n","").split("\\n");
                        adapter.refresh(info);
                    }else{
                        mLinNoData.setVisibility(View.VISIBLE);
                        mLinComplexionData.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    // Any failure after the data layout was made visible flips back to the no-data
                    // layout, hiding whatever was already filled in.
                    mLinNoData.setVisibility(View.VISIBLE);
                    mLinComplexionData.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops the gauge animation started in onResponse when the view is torn down.
        mCircleProgressBarView.stopProgressAnimation();
    }

    @Override
    public void onClick(View v) {
        // pkMember is concatenated into the JSON text as is. Example: "42" gives
        // {"pkMember":"42"}, and a null field gives the string "null" inside the quotes.
        IntentHelper.startIntent2Activity(mActivity, "appccbecpmobileocc_web",CommUtil.getWebParams("qiseInfo","{\"pkMember\":\""+pkMember+"\"}"));
    }
}
