/*
 * Abstract base for modal dialogs built entirely in code: a message inside a scroll view above an
 * OK/Cancel button bar. Subclasses call buildContent to create the views, then override
 * onOkClicked, onCancelClicked, onBackPressed and the focus hooks to react. updateButtonVisibility
 * changes which buttons show from any thread by posting to the main thread. The dialog is made
 * non-cancelable, and show() ignores repeat calls and swallows failures.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public abstract class BaseConfirmDialog extends Dialog implements
		DialogInterface.OnDismissListener {

	/**
	 * These view fields stay null until buildContent and setupMessageView run;
	 * updateButtonVisibility checks for that.
	 */
	protected LinearLayout buttonLayout;
	protected TextView messageView;
	protected Button okButton;
	protected Button cancelButton;
	protected Context context;
	/**
	 * Root view, kept so setGravity can restyle it after the content has been built.
	 */
	private RelativeLayout contentLayout;
	private int gravity = Gravity.CENTER;

	public BaseConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the dialog as its own dismiss listener so subclasses react by overriding
		// onDismiss; setCancelable(false) stops back and outside touches from dismissing it.
		setOnDismissListener(this);
		setCancelable(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Routes window focus changes to the two overridable hooks before the default handling.
		if (hasFocus)
			onFocusGained();
		else
			onFocusLost();

		super.onWindowFocusChanged(hasFocus);
	}

	protected void onFocusLost() {
	}

	protected void onFocusGained() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping is also reported as a focus loss, so subclass cleanup in onFocusLost runs when
		// the dialog stops.
		onFocusLost();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key press: back is forwarded to onBackPressed, and other keys never reach
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return true;
	}

	/**
	 * Empty override replaces the default dismiss-on-back, so back does nothing unless a subclass
	 * acts.
	 */
	@Override
	public void onBackPressed() {
	}

	protected void dismissDialog() {
		dismiss();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key-up returns false so it falls through to default handling; every other key-up is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return true;
	}

	@Override
	public void show() {
		// Prevents a second show while already visible; any exception thrown by the framework show
		// is dropped, so a failed show is silent.
		if (isShowing())
			return;

		try {
			super.show();
		} catch (Exception ex) {
		}
	}

	/**
	 * Adds a centred, padded, medium-text TextView to the given parent and stores it in
	 * messageView for subclasses to fill.
	 */
	protected void setupMessageView(LinearLayout parent) {
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		messageView.setPadding(15, 15, 15, 15);
		messageView.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		parent.addView(messageView);
	}

	protected void setupButtons(LinearLayout parent) {
		// Places the two buttons side by side on a bottom bar; labels come from ResourceLoader
		// keys, which show as the raw key when strings are not loaded. The bar starts hidden until
		// updateButtonVisibility shows it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;

		parent.setBackgroundResource(android.R.drawable.bottom_bar);

		parent.setLayoutParams(lp);
		parent.setOrientation(LinearLayout.HORIZONTAL);

		okButton = new Button(context);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOkClicked();
			}
		});
		okButton.setText(ResourceLoader.StringLoader.getString("icbc_ok"));

		cancelButton = new Button(context);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCancelClicked();
			}
		});
		cancelButton.setText(ResourceLoader.StringLoader.getString("cancel"));

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = 8;
		// Both buttons share this params object with weight 1, so they split the bar width
		// equally.
		buttonParams.weight = 1;
		okButton.setLayoutParams(buttonParams);
		cancelButton.setLayoutParams(buttonParams);
		parent.addView(okButton);
		parent.addView(cancelButton);

		parent.setVisibility(View.GONE);
	}

	public void setGravity(int gravity) {
		// Stored for buildContent; applied at once only if the content already exists.
		this.gravity = gravity;

		if (contentLayout != null)
			contentLayout.setGravity(this.gravity);
	}

	/**
	 * Creates every view the other helpers rely on: a RelativeLayout root holding a vertical
	 * LinearLayout with a separator, a weighted ScrollView wrapping the message, then the button
	 * bar, and sets it as the content view.
	 */
	protected void buildContent() {
		contentLayout = new RelativeLayout(context);
		contentLayout.setBackgroundResource(android.R.color.white);
		contentLayout.setGravity(gravity);

		WindowManager.LayoutParams contentLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);

		contentLayout.setLayoutParams(contentLayoutParams);

		LinearLayout linearLayoutContainer = new LinearLayout(context);

		WindowManager.LayoutParams containerParams = new WindowManager.LayoutParams();
		containerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		containerParams.width = WindowManager.LayoutParams.FILL_PARENT;

		linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
		linearLayoutContainer.setLayoutParams(containerParams);

		View separator = new View(context);

		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Overrides WRAP_CONTENT with a fixed 1-pixel height for the separator line.
		separatorParams.height = 1;
		separator.setLayoutParams(separatorParams);
		linearLayoutContainer.addView(separator);

		ScrollView scrollView = new ScrollView(context);

		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the scroll area take the space left above the button bar.
		scrollParams.weight = 1;
		scrollView.setLayoutParams(scrollParams);

		LinearLayout scrollContainer = new LinearLayout(context);
		scrollContainer.setBackgroundColor(Color.GREEN);

		WindowManager.LayoutParams scrollContainerParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		scrollContainer.setLayoutParams(scrollContainerParams);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(scrollContainer);
		setupMessageView(scrollContainer);
		linearLayoutContainer.addView(scrollView);

		buttonLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams buttonContainerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		setupButtons(buttonLayout);

		linearLayoutContainer.addView(buttonLayout, buttonContainerParams);
		contentLayout.addView(linearLayoutContainer);
		setContentView(contentLayout);
	}

	protected void onOkClicked() {
	}

	protected void onCancelClicked() {
	}

	/**
	 * Callable from any thread, since the change is posted through MainThreadRunner. The bar shows
	 * when either button is visible, e.g. (false, true) shows the bar holding only Cancel, and
	 * (false, false) hides the bar.
	 */
	protected void updateButtonVisibility(final boolean okButtonVisible,
			final boolean cancelButtonVisible) {
		AppUtil.MainThreadRunner.runOnMainThread(context, new Runnable() {
			public void run() {
				if (buttonLayout != null)
					buttonLayout.setVisibility((okButtonVisible || cancelButtonVisible) ? View.VISIBLE
							: View.GONE);

				if (okButton != null)
					okButton.setVisibility(okButtonVisible ? View.VISIBLE
							: View.GONE);

				if (cancelButton != null)
					cancelButton.setVisibility(cancelButtonVisible ? View.VISIBLE
							: View.GONE);
			}
		});
	}

}
