/*
 * Tests the same annotation binding in BaseFragment (HF annotations) and BaseFragmentActivity,
 * plus a BaseActivity that builds its view in code and gets an amount input filter. Each test
 * class records its bound fields and clicks so the tests can compare them with the inflated views.
 */
package com.symetor.ecpmobilecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.R;
import com.symetor.ecpmobilecore.annotation.BundleType;
import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HAInputFilter;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.annotation.HFSetListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

	/**
	 * init records whether msg and cancel were bound before it ran.
	 */
	@HFLayout(layout = R.layout.layout_ccb_dialog)
	public static class DialogFragment extends BaseFragment implements View.OnClickListener {
		@HFFindView(Id = R.id.ccb_dialog_msg)
		TextView msg;
		@HFSetListener(Id = R.id.ccb_dialog_cancel)
		View cancel;
		View clicked;
		boolean boundAtInit;

		@Override
		public void init() {
			boundAtInit = msg != null && cancel != null;
		}

		@Override
		public void onClick(View v) {
			clicked = v;
		}
	}

	@HALayout(layout = R.layout.layout_ccb_dialog)
	public static class DialogFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
		@HAFindView(Id = R.id.ccb_dialog_msg)
		TextView msg;
		@HASetListener(Id = R.id.ccb_dialog_ok)
		View ok;
		@HABundle(name = "names", type = BundleType.STRING_ARRAY)
		String[] names;
		View clicked;

		@Override
		public void onClick(View v) {
			clicked = v;
		}
	}

	@Test
	public void fragmentInflatesLayoutAndBindsViewsBeforeInit() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DialogFragment fragment = new DialogFragment();
		// commitNow runs the fragment's lifecycle synchronously, so its view exists and init has
		// run before the assertions.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		assertTrue(fragment.boundAtInit);
		assertSame(fragment.getView().findViewById(R.id.ccb_dialog_msg), fragment.msg);
		fragment.cancel.performClick();
		assertSame(fragment.cancel, fragment.clicked);
	}

	@Test
	public void fragmentActivityBindsLayoutViewsAndExtras() {
		// The String[] extra is bound through BundleType.STRING_ARRAY, so two entries come out as
		// a length of 2.
		Intent intent = new Intent().putExtra("names", new String[] { "a", "b" });
		DialogFragmentActivity activity = Robolectric.buildActivity(DialogFragmentActivity.class, intent).setup().get();

		assertSame(activity.findViewById(R.id.ccb_dialog_msg), activity.msg);
		assertEquals(2, activity.names.length);
		activity.ok.performClick();
		assertSame(activity.ok, activity.clicked);
	}

	public static class AmountActivity extends BaseActivity {
		@HAFindView(Id = R.id.input)
		@HAInputFilter
		EditText input;

		@Override
		protected View getView() {
			LinearLayout root = new LinearLayout(this);
			EditText edit = new EditText(this);
			edit.setId(R.id.input);
			root.addView(edit);
			return root;
		}
	}

	@Test
	public void activityFromGetViewLimitsAmountToNineAndTwoDigits() {
		// Traced: "12.3" plus "4" gives "12.34"; a third decimal "5" is refused; "123456789" plus
		// "0" is refused as a tenth integer digit; ".5" after nine digits is allowed.
		EditText edit = Robolectric.buildActivity(AmountActivity.class).setup().get().input;
		edit.setText("12.3");
		edit.append("4");
		assertEquals("12.34", edit.getText().toString());
		edit.append("5");
		assertEquals("12.34", edit.getText().toString());
		edit.setText("123456789");
		edit.append("0");
		assertEquals("123456789", edit.getText().toString());
		edit.append(".5");
		assertEquals("123456789.5", edit.getText().toString());
	}
}
