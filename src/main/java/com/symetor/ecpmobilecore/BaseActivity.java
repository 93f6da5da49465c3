/*
 * Base activity that wires annotated fields of a subclass by reflection and connects the activity
 * to the shared message helper. onCreate restores saved state into HAInstanceState fields, sets
 * the content view from getView or the class's HALayout, fills HABundle fields from the intent
 * extras, registers for messages, then calls init. Every setContentView override runs handleViews,
 * which binds HAFindView and HASetListener views, then applies input filters, system services and
 * default text to the annotated fields. onSaveInstanceState writes HAInstanceState fields back
 * into the same bundle that GlobalDataHelper uses.
 */
package com.symetor.ecpmobilecore;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HAInputFilter;
import com.symetor.ecpmobilecore.annotation.HAInstanceState;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.annotation.HASetTextViewValue;
import com.symetor.ecpmobilecore.annotation.HASystemService;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.DecimalDigitsInputFilter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity获得控件
 */
public abstract class BaseActivity extends Activity implements HandlerHelper.HandlerListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content view is added, so it comes
		// ahead of handleSetContentView; the Android framework throws once content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		GlobalDataHelper.getInstance().onRestoreInstanceState(savedInstanceState);
		// Saved state is applied before the layout is inflated and before intent extras, so an
		// HABundle field sharing a field with HAInstanceState ends up with the extras value.
		this.handleRestoreInstanceState(savedInstanceState);
		// Setting the content view here also triggers handleViews through the setContentView
		// overrides, so views are bound before init runs.
		handleSetContentView();
		handleCreate(getIntent().getExtras());
		HandlerHelper.getInstance().addHandleListener(this);
		// Runs last, so subclasses can rely on bound views, injected extras and restored state
		// here.
		init();

	}

	/**
	 * 可在子类中初始化对象
	 */
	protected void init() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate and onResume; after destroy this activity no
		// longer receives messages from HandlerHelper.
		HandlerHelper.getInstance().removeHandleListener(this);
	}

	@Override
	protected void onResume() {
		// Registers again on every resume, in addition to the registration made in onCreate.
		HandlerHelper.getInstance().addHandleListener(this);
		super.onResume();
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = res.getConfiguration();
		// Sets fontScale to 1.0 on the Configuration held by these Resources each time resources
		// are requested.
		config.fontScale = 1.0f;
		res.updateConfiguration(null, null);
		return res;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each overload re-runs the reflective binding, so a subclass that calls setContentView
		// itself still gets its annotated fields wired.
		handleViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		handleViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		handleViews();
	}

	/**
	 * 可以子类重写的方法，处理消息,isUIthread标识是否是主线程
	 * 
	 * @param msg
	 * @param isUIthread
	 *            处理在主线程的消息
	 */
	public void handleMessage(Message msg, boolean isUIthread) {

	}

	/**
	 * 加载控件监听器
	 * 
	 */
	private void handleViews() {
		// Fields are gathered by CommHelper from the runtime subclass, and each field passes
		// through all five handlers.
		List<Field> fieldList = new ArrayList<Field>();
		CommHelper.getField(fieldList, this.getClass());
		for (Field field : fieldList) {
			field.setAccessible(true);
			// View binding comes first because the filter and text handlers read the field's
			// current value and need the bound view in it.
			handleFindView(field);
			handleSetViewListener(field);
			handleEditeTextFilter(field);
			handleSystemService(field);
			handleTextViewSetValue(field);
		}
	}

	/**
	 * 处理TextView赋默认值
	 * 
	 * @param field
	 */
	private void handleTextViewSetValue(Field field) {
		HASetTextViewValue setValue = CommHelper.getAnnotation(field, HASetTextViewValue.class);
		if (setValue != null) {
			try {
				// If the field was not bound to a view, the cast or setText fails and the
				// exception is only printed, leaving the field as it was.
				TextView textView = (TextView) field.get(this);
				// A value stored in GlobalDataHelper under the annotation's key takes precedence
				// over the annotation's literal value; for example, a stored "Tom" under the key
				// is shown instead of the default text.
				if (GlobalDataHelper.getInstance().containKey(setValue.key())) {
					textView.setText(GlobalDataHelper.getInstance().getString(setValue.key()));
				} else {
					textView.setText(setValue.value());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理get系统服务
	 * 
	 * @param field
	 */
	private void handleSystemService(Field field) {
		HASystemService systemService = CommHelper.getAnnotation(field, HASystemService.class);
		if (systemService != null) {
			try {
				// Unlike the other branches, this one matches any field type that WindowManager
				// can be assigned to, not only WindowManager itself.
				if (field.getType().isAssignableFrom(WindowManager.class)) {
					field.set(this, getSystemService(WINDOW_SERVICE));
				} else if (field.getType() == ActivityManager.class) {
					field.set(this, getSystemService(ACTIVITY_SERVICE));
				} else if (field.getType() == AlarmManager.class) {
					field.set(this, getSystemService(ALARM_SERVICE));
				} else if (field.getType() == AudioManager.class) {
					field.set(this, getSystemService(AUDIO_SERVICE));
				} else if (field.getType() == DownloadManager.class) {
					field.set(this, getSystemService(DOWNLOAD_SERVICE));
				} else if (field.getType() == NotificationManager.class) {
					field.set(this, getSystemService(NOTIFICATION_SERVICE));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理EditText过滤器
	 * 
	 * @param field
	 */
	private void handleEditeTextFilter(Field field) {
		HAInputFilter filter = CommHelper.getAnnotation(field, HAInputFilter.class);
		if (filter != null) {
			// Only a field declared exactly as EditText qualifies; a field declared as a subclass
			// of EditText is skipped.
			if (field.getType() == EditText.class) {
				try {
					EditText editText = (EditText) field.get(this);
					// Replaces any filters already on the EditText with a single
					// DecimalDigitsInputFilter built from the annotation's beforeZero and
					// afterZero values.
					editText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(filter.beforeZero(), filter.afterZero()) });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 优先级最高，首先执行<br>
	 * 绑定View
	 * 
	 * @param field
	 */
	private void handleFindView(Field field) {
		HAFindView findView = CommHelper.getAnnotation(field, HAFindView.class);
		if (findView != null) {
			// When the id is not in the current layout, the field keeps its previous value.
			View view = findViewById(findView.Id());
			if (view != null) {
				try {
					field.set(this, view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 处理view的set方法监听器
	 * 
	 * @param field
	 */
	private void handleSetViewListener(Field field) {
		HASetListener setListeners = CommHelper.getAnnotation(field, HASetListener.class);
		if (setListeners != null) {
			View view = findViewById(setListeners.Id());
			if (view != null) {
				try {
					// The field is bound to the view before listeners are attached, so the field
					// is set even when the annotation lists no listeners.
					field.set(this, view);
					String[] listeners = setListeners.listeners();
					if (listeners == null || listeners.length == 0) {
						return;
					}
					// listeners and listenersClass are read by the same index, so listenersClass
					// needs at least as many entries; one try block covers the whole loop, so the
					// first failure skips the remaining listeners.
					for (int index = 0; index < listeners.length; index++) {
						Method method = CommHelper.getMethod(view.getClass(), listeners[index], setListeners.listenersClass()[index]);
						if (method != null) {
							// The activity itself is passed as the listener, so it must implement
							// the parameter type; for example, "setOnClickListener" with
							// View.OnClickListener.class calls view.setOnClickListener(this).
							method.invoke(view, this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 处理Bundle存取
	 * 
	 * @param bundle
	 */
	private void handleCreate(Bundle bundle) {
		if (bundle != null) {
			// getDeclaredFields returns only fields declared by the runtime subclass itself, so
			// HABundle fields inherited from an intermediate parent class are not filled.
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				HABundle bundleField = field.getAnnotation(HABundle.class);
				if (bundleField != null) {
					// A missing key leaves the field unchanged rather than resetting it to a
					// default.
					if (bundle.containsKey(bundleField.name())) {
						// Each field has its own try block, so one type mismatch is printed and
						// the remaining fields are still processed.
						try {
							field.setAccessible(true);
							switch (bundleField.type()) {
							case BUNDLE:
								field.set(this, bundle.getBundle(bundleField.name()));
								break;
							case BOOLEAN:
								field.setBoolean(this, bundle.getBoolean(bundleField.name(), false));
								break;
							case BOOLEAN_ARRAY:
								field.set(this, bundle.getBooleanArray(bundleField.name()));
								break;
							case BYTE:
								field.setByte(this, bundle.getByte(bundleField.name()));
								break;
							case BYTE_ARRAY:
								field.set(this, bundle.getByteArray(bundleField.name()));
								break;
							case CHAR:
								field.setChar(this, bundle.getChar(bundleField.name()));
								break;
							case CHAR_ARRAY:
								field.set(this, bundle.getCharArray(bundleField.name()));
								break;
							case DOUBLE:
								field.setDouble(this, bundle.getDouble(bundleField.name()));
								break;
							case DOUBLE_ARRAY:
								field.set(this, bundle.getDoubleArray(bundleField.name()));
								break;
							case FLOAT:
								field.setFloat(this, bundle.getFloat(bundleField.name()));
								break;
							case FLOAT_ARRAY:
								field.set(this, bundle.getFloatArray(bundleField.name()));
								break;
							case INT:
								field.setInt(this, bundle.getInt(bundleField.name()));
								break;
							case INT_ARRAY:
								field.set(this, bundle.getIntArray(bundleField.name()));
								break;
							case LONG:
								field.setLong(this, bundle.getLong(bundleField.name()));
								break;
							case LONG_ARRAY:
								field.set(this, bundle.getLongArray(bundleField.name()));
								break;
							case SHORT:
								field.setShort(this, bundle.getShort(bundleField.name()));
								break;
							case SHOR_ARRAY:
								field.set(this, bundle.getShortArray(bundleField.name()));
								break;
							case STRING:
								field.set(this, bundle.getString(bundleField.name()));
								break;
							case STRING_ARRAY:
								field.set(this, bundle.getStringArray(bundleField.name()));
								break;
							case JSONOBJECT:
								// JSON values travel as strings and are parsed here, matching how
								// handleSaveInstanceState stores them.
								field.set(this, new JSONObject(bundle.getString(bundleField.name())));
								break;
							case JSONARRAY:
								field.set(this, new JSONArray(bundle.getString(bundleField.name())));
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 处理get Bundle
	 * 
	 * @param bundle
	 */
	private void handleRestoreInstanceState(Bundle bundle) {
		if (bundle != null) {
			// Mirrors handleCreate, but uses HAInstanceState names; it runs from onCreate and
			// again from onRestoreInstanceState, so these fields are assigned twice on a restore.
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				HAInstanceState instance = field.getAnnotation(HAInstanceState.class);
				if (instance != null) {
					if (bundle.containsKey(instance.name())) {
						try {
							field.setAccessible(true);
							switch (instance.type()) {
							case BUNDLE:
								field.set(this, bundle.getBundle(instance.name()));
								break;
							case BOOLEAN:
								// Only the boolean case passes an explicit default; the other
								// getters use the Bundle's own defaults, which are reached only if
								// the stored value has another type.
								field.setBoolean(this, bundle.getBoolean(instance.name(), false));
								break;
							case BOOLEAN_ARRAY:
								field.set(this, bundle.getBooleanArray(instance.name()));
								break;
							case BYTE:
								field.setByte(this, bundle.getByte(instance.name()));
								break;
							case BYTE_ARRAY:
								field.set(this, bundle.getByteArray(instance.name()));
								break;
							case CHAR:
								field.setChar(this, bundle.getChar(instance.name()));
								break;
							case CHAR_ARRAY:
								field.set(this, bundle.getCharArray(instance.name()));
								break;
							case DOUBLE:
								field.setDouble(this, bundle.getDouble(instance.name()));
								break;
							case DOUBLE_ARRAY:
								field.set(this, bundle.getDoubleArray(instance.name()));
								break;
							case FLOAT:
								field.setFloat(this, bundle.getFloat(instance.name()));
								break;
							case FLOAT_ARRAY:
								field.set(this, bundle.getFloatArray(instance.name()));
								break;
							case INT:
								field.setInt(this, bundle.getInt(instance.name()));
								break;
							case INT_ARRAY:
								field.set(this, bundle.getIntArray(instance.name()));
								break;
							case LONG:
								field.setLong(this, bundle.getLong(instance.name()));
								break;
							case LONG_ARRAY:
								field.set(this, bundle.getLongArray(instance.name()));
								break;
							case SHORT:
								field.setShort(this, bundle.getShort(instance.name()));
								break;
							case SHOR_ARRAY:
								field.set(this, bundle.getShortArray(instance.name()));
								break;
							case STRING:
								field.set(this, bundle.getString(instance.name()));
								break;
							case STRING_ARRAY:
								field.set(this, bundle.getStringArray(instance.name()));
								break;
							case JSONOBJECT:
								field.set(this, new JSONObject(bundle.getString(instance.name())));
								break;
							case JSONARRAY:
								field.set(this, new JSONArray(bundle.getString(instance.name())));
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 处理保存Bundle
	 * 
	 * @param bundle
	 */
	private void handleSaveInstanceState(Bundle bundle) {
		if (bundle != null) {
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				HAInstanceState instance = field.getAnnotation(HAInstanceState.class);
				if (instance != null) {
					try {
						field.setAccessible(true);
						// Null fields are not written, so the restore leaves them unchanged;
						// primitive fields are boxed by get and are therefore always saved.
						if (field.get(this) != null) {
							switch (instance.type()) {
							case BUNDLE:
								bundle.putBundle(instance.name(), (Bundle) field.get(this));
								break;
							case BOOLEAN:
								bundle.putBoolean(instance.name(), field.getBoolean(this));
								break;
							case BOOLEAN_ARRAY:
								// Array cases copy element by element into a new primitive array
								// through java.lang.reflect.Array; for example, an int[] of {4, 7}
								// becomes a new int[2] holding 4 and 7.
								Object booleanArray = field.get(this);
								if (booleanArray != null && booleanArray.getClass().isArray()) {
									boolean array[] = new boolean[Array.getLength(booleanArray)];
									for (int index = 0; index < array.length; index++) {
										array[index] = Array.getBoolean(booleanArray, index);
									}
									bundle.putBooleanArray(instance.name(), array);
									break;
								}
								// This return ends the whole method, not just this case, so fields
								// later in the declared order are not written.
								return;
							case BYTE:
								bundle.putByte(instance.name(), field.getByte(this));
								break;
							case BYTE_ARRAY:
								Object byteArray = field.get(this);
								if (byteArray != null && byteArray.getClass().isArray()) {
									byte array[] = new byte[Array.getLength(byteArray)];
									for (int index = 0; index < array.length; index++) {
										array[index] = Array.getByte(byteArray, index);
									}
									bundle.putByteArray(instance.name(), array);
									break;
								}
								return;
							case CHAR:
								bundle.putChar(instance.name(), field.getChar(this));
								break;
							case CHAR_ARRAY:
								Object charArray = field.get(this);
								if (charArray != null && charArray.getClass().isArray()) {
									char array[] = new char[Array.getLength(charArray)];
									for (int index = 0; index < array.length; index++) {
										array[index] = Array.getChar(charArray, index);
									}
									bundle.putCharArray(instance.name(), array);
									break;
								}
								return;
							case DOUBLE:
								bundle.putDouble(instance.name(), field.getDouble(this));
								break;
							case DOUBLE_ARRAY:
								Object doubleArray = field.get(this);
								if (doubleArray != null && doubleArray.getClass().isArray()) {
									double array[] = new double[Array.getLength(doubleArray)];
									for (int index = 0; index < array.length; index++) {
										array[index] = Array.getDouble(doubleArray, index);
									}
									bundle.putDoubleArray(instance.name(), array);
									break;
								}
								return;
							case FLOAT:
								bundle.putFloat(instance.name(), field.getFloat(this));
								break;
							case FLOAT_ARRAY:
								Object floatArray = field.get(this);
								if (floatArray != null && floatArray.getClass().isArray()) {
									float array[] = new float[Array.getLength(floatArray)];
									for (int index = 0; index < array.length; index++) {
										array[index] = Array.getFloat(floatArray, index);
									}
									bundle.putFloatArray(instance.name(), array);
									break;
								}
								return;
							case INT:
								bundle.putInt(instance.name(), field.getInt(this));
								break;
							case INT_ARRAY:
								Object intArray = field.get(this);
								if (intArray != null && intArray.getClass().isArray()) {
									int array[] = new int[Array.getLength(intArray)];
									for (int index = 0; index < array.length; index++) {
										array[index] = Array.getInt(intArray, index);
									}
									bundle.putIntArray(instance.name(), array);
									break;
								}
								return;
							case LONG:
								bundle.putLong(instance.name(), field.getLong(this));
								break;
							case LONG_ARRAY:
								Object longArray = field.get(this);
								if (longArray != null && longArray.getClass().isArray()) {
									long array[] = new long[Array.getLength(longArray)];
									for (int index = 0; index < array.length; index++) {
										array[index] = Array.getLong(longArray, index);
									}
									bundle.putLongArray(instance.name(), array);
									break;
								}
								return;
							case SHORT:
								bundle.putShort(instance.name(), field.getShort(this));
								break;
							case SHOR_ARRAY:
								Object shortArray = field.get(this);
								if (shortArray != null && shortArray.getClass().isArray()) {
									short array[] = new short[Array.getLength(shortArray)];
									for (int index = 0; index < array.length; index++) {
										array[index] = Array.getShort(shortArray, index);
									}
									bundle.putShortArray(instance.name(), array);
									break;
								}
								return;
							case STRING:
								// toString lets a non-String value be stored as its text form.
								bundle.putString(instance.name(), field.get(this).toString());
								break;
							case STRING_ARRAY:
								Object stringArray = field.get(this);
								if (stringArray != null && stringArray.getClass().isArray()) {
									String array[] = new String[Array.getLength(stringArray)];
									for (int index = 0; index < array.length; index++) {
										// Every element is converted with toString, so a null
										// element throws and the exception is only printed.
										array[index] = Array.get(stringArray, index).toString();
									}
									bundle.putStringArray(instance.name(), array);
									break;
								}
								return;
							case JSONOBJECT:
								JSONObject jsonObject = (JSONObject) field.get(this);
								// Stored as text so that handleCreate and
								// handleRestoreInstanceState can parse it back with the JSONObject
								// constructor.
								bundle.putString(instance.name(), jsonObject.toString());
								break;
							case JSONARRAY:
								JSONArray jsonAarray = (JSONArray) field.get(this);
								bundle.putString(instance.name(), jsonAarray.toString());
								break;
							default:
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 设置ContentView
	 */
	private void handleSetContentView() {
		// A view returned by getView takes precedence over the HALayout annotation.
		View mView = getView();
		if (mView != null) {
			setContentView(mView);
		} else {
			HALayout layout = this.getClass().getAnnotation(HALayout.class);
			if (layout != null) {
				// If neither a view nor HALayout is present, no content is set and handleViews
				// does not run from onCreate.
				this.setContentView(layout.layout());
			}
		}

	}

	/**
	 * 当有View的时候，返回View，子类可以重写
	 */
	protected View getView() {
		// Returning null makes handleSetContentView fall back to the HALayout annotation on the
		// class.
		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Re-applies the new intent's extras to HABundle fields; keys missing from the new
			// extras keep their earlier values, and getIntent is not updated here.
			handleCreate(intent.getExtras());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Global data is restored before the annotated fields, matching the order used in
		// onCreate.
		GlobalDataHelper.getInstance().onRestoreInstanceState(savedInstanceState);
		this.handleRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The framework, GlobalDataHelper and the annotated fields all write into one bundle, so a
		// name reused among them is overwritten by the later write, which here is the fields'
		// value.
		GlobalDataHelper.getInstance().onSaveInstanceState(outState);
		this.handleSaveInstanceState(outState);
	}

}
