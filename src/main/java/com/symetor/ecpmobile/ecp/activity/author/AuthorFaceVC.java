/*
 * Liveness check screen of the identity flow. It reads the card holder's name and number from the
 * cardData bundle, starts a liveness session with one random action when ready is tapped, and
 * receives the outcome in onResult. The first captured face image goes to requet, which runs on a
 * background task: the fields are first encoded by one server call, then posted to the gateway.
 * The reply is handled on the main thread by dealLoadAuthorWebView, which opens the result screen
 * only when the service reports success and StrUsInd_1 equals "0".
 */
package com.symetor.ecpmobile.ecp.activity.author;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ynt.R;

import com.symetor.cloudauthentication.controller.CloudAuthenticationController;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.LoadingDialog2;
import com.symetor.ecpmobilecore.BaseActivity;
import com.symetor.ecpmobilecore.annotation.BundleType;
import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.thread.HTask;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.brivono.facelib.impl.FacelibInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : 活体检测画面
 * </pre>
 */
@HALayout(layout = R.layout.notification_template_big_media_narrow)
public class AuthorFaceVC extends BaseActivity implements View.OnClickListener,FacelibInterface.FaceCallback<FacelibInterface.faceInfo[]> {



	private String PLAT_FLOW_NO = "";
	private String Usr_ID = "";
	@HASetListener(Id = R.id.left)
	private View left;
	@HASetListener(Id = R.id.ready)
	private View ready;
	/**
	 * Filled from the launching bundle with the fields collected on the card-scan screen; only
	 * name and no are read here.
	 */
	@HABundle(name = "cardData",type = BundleType.JSONOBJECT)
	private JSONObject cardData = new JSONObject();
	@HAFindView(Id = R.id.note)
	private TextView note;

	@Override
	protected void init() {
		//绑定到堆栈，方便导航
		GlobalDataHelper.getInstance().addAty(AuthorFaceVC.this);

		PLAT_FLOW_NO = CommUtil.getString("platFlowNo");
		Usr_ID = CommUtil.getString("usrId");
		CloudAuthenticationController.getInstance().initOcr(AuthorFaceVC.this, "YOUR_APP_ID");
		note.setText("请" +cardData.optString("name")+"本人亲自完成本次刷脸实名认证\n请将脸部置于提示框内，并按提示做动作");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id== R.id.left){
			AuthorFaceVC.this.finish();
		}else if (id== R.id.ready){
			// The action string from generatingActionOrder is passed in, and this activity is the
			// callback that receives onResult.
			CloudAuthenticationController.getInstance().startLivenessAsync(this, 1,-1,generatingActionOrder(), this, 2);
		}
	}

	/**
	 * 随机选取一个活体检测动作
	 */
	private String generatingActionOrder() {
		// Math.random() lies in [0, 1), so multiplying by the four entries and truncating gives 0
		// to 3; for example 0.6 gives 2.4, index 2, NOD. The range check falls back to index 0.
		ArrayList<String> list = new ArrayList<>();
		list.add("BLINK");
		list.add("MOUTH");
		list.add("NOD");
		list.add("YAW");
		int index = (int) (Math.random()*list.size());
		if(index < 0 || index >= list.size()){
			index = 0;
		}
		return list.get(index);
	}

	@Override
	public void onResult(int errCode, FacelibInterface.faceInfo[] faceInfo) {
		// Only errCode 0 with at least one face proceeds; the loading dialog shown here is
		// dismissed later by the request chain.
		if (errCode == 0) {
			if(faceInfo != null && faceInfo.length > 0){
				FacelibInterface.faceInfo face = faceInfo[0];
				LoadingDialog2.getInstance(this).show();
				requet(face.img);
			}else{
				Toast.makeText(this,"人脸识别失败，请重试",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this,"人脸识别失败，请重试",Toast.LENGTH_SHORT).show();
		}
	}

	private void requet(final byte[] bytes) {
		new HTask() {
			@Override
			public Object doTask(Object taskDesc) {
				String data = null;
				String encodeData = "";
                try {
					String tmplatFlowNo = CommUtil.getString("platFlowNo");
					String tmpUsrId = CommUtil.getString("usrId");

					// The two arrays are kept in step: entry i of vName names entry i of vValue,
					// so each pair of puts must stay together and in this order.
					JSONArray vName = new JSONArray();
					JSONArray vValue = new JSONArray();

					vName.put("Serv_Tp");
					vValue.put("ZF");

					vName.put("Usr_ID");
					vValue.put(tmpUsrId);

					vName.put("Cst_Nm");
					vValue.put(cardData.optString("name"));

					vName.put("Crdt_TpCd");
					vValue.put("1010");

					vName.put("Crdt_No");
					vValue.put(cardData.optString("no"));

					vName.put("PLAT_FLOW_NO");
					vValue.put(tmplatFlowNo);

					vName.put("Image");
					// The image bytes are Base64-encoded with the URL-safe alphabet before being
					// sent for encoding.
					vValue.put(Base64.encodeToString(bytes,Base64.URL_SAFE));
					encodeData = OkHttpHelper.getHelper().sendDataEncode("https://portal.example/home/hcumv/security/encode", vName, vValue);
					// A null result skips the gateway call; the null then reaches the follow-up
					// task, which parses nothing and only dismisses the dialog.
					if (encodeData == null) {
						LoadingDialog2.getInstance(AuthorFaceVC.this).dismiss();
						return encodeData;
					} else {
						String url = "https://gateway.example/LHECISM/LanHaiDedicatedService";
						Map<String, String> params = new HashMap<>();
						params.put("TXCODE", "EC2003");
						params.put("Chnl_TpCd", "H7");
						params.put("ccbParam", encodeData);
						data = OkHttpHelper.getHelper().postForm(url, params);
						return data;
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog2.getInstance(AuthorFaceVC.this).dismiss();
				}
				return data;
			}
		}.addTaskAfter(new HTask() {
			@Override
			public Object doTask(Object taskDesc) {
				if(taskDesc!=null){
					try {
						JSONObject jsonObject = new JSONObject(taskDesc.toString());
						dealLoadAuthorWebView(jsonObject);
					}catch (Exception e){
						e.printStackTrace();
						Toast.makeText(AuthorFaceVC.this,"交易错误，请稍后重试",Toast.LENGTH_SHORT).show();
					}
				}
				LoadingDialog2.getInstance(AuthorFaceVC.this).dismiss();
				return null;
			}
		}.setMainThread(true)).exe();
	}

	private void dealLoadAuthorWebView(JSONObject jsonObject) {
		boolean success = jsonObject.optBoolean("SUCCESS",false);
		// A failed transaction shows the server's ERRORMSG and keeps this screen open so the user
		// can try again.
		if(!success){
			Toast.makeText(this,jsonObject.optString("ERRORMSG"),Toast.LENGTH_SHORT).show();
			LoadingDialog2.getInstance(this).dismiss();
			return;
		}
		String StrUsInd_1 = jsonObject.optString("StrUsInd_1");
		LoadingDialog2.getInstance(this).dismiss();
		if("0".equals(StrUsInd_1)){
			Toast.makeText(AuthorFaceVC.this,"实名认证成功",Toast.LENGTH_SHORT).show();
			IntentHelper.startIntent2Activity(this,"appccbecpmobileocc_authorResult");
		}else{
			Toast.makeText(AuthorFaceVC.this,"身份信息校验失败，请重新录入",Toast.LENGTH_SHORT).show();
			AuthorFaceVC.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁绑定，方便导航
		GlobalDataHelper.getInstance().removeAty(AuthorFaceVC.this);
	}
}
