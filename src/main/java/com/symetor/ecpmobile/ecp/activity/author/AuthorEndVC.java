/*
 * End screen of the identity check. The ok button and the back key both go through dealGoback,
 * which logs the user out via CommUtil and closes the screen; a click on left takes no action. The
 * activity joins the global navigation stack in init and leaves it in onDestroy.
 */
package com.symetor.ecpmobile.ecp.activity.author;

import android.view.View;

import com.symetor.ecpmobile.ynt.R;

import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobilecore.BaseActivity;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;

/**
 * <pre>
 *     desc   : 结束认证画面
 * </pre>
 */
@HALayout(layout = R.layout.notification_template_big_media)
public class AuthorEndVC extends BaseActivity implements View.OnClickListener {


	@HASetListener(Id = R.id.left)
	private View left;
	@HASetListener(Id = R.id.ok)
	private View ok;


	/**
	 * 点击元素的时候,调用的接口方法
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
        switch (id){
            case R.id.left:break;
            case R.id.ok:dealGoback();break;
        }
	}

	@Override
	protected void init() {
		super.init();
		//绑定到堆栈，方便导航
		GlobalDataHelper.getInstance().addAty(AuthorEndVC.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁绑定，方便导航
		GlobalDataHelper.getInstance().removeAty(AuthorEndVC.this);
	}

	@Override
	public void onBackPressed() {
		dealGoback();
	}


	/**
	 * Logout is called with this activity as its context before the activity finishes.
	 */
	private void dealGoback() {
		CommUtil.logout(AuthorEndVC.this);
		finish();
	}
}
