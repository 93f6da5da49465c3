/*
 * Base activity that wires itself up from annotations on its fields and keeps chosen fields across
 * recreation and new intents. onCreate hides the title bar and restores GlobalDataHelper and
 * HAInstanceState fields from the saved bundle. It then sets the HALayout content view and copies
 * HABundle values from the launch intent's extras. Every setContentView overload then binds
 * HAFindView and HASetListener views, applies HAInputFilter limits and fills HASystemService
 * fields. onSaveInstanceState writes HAInstanceState fields back under their annotation names, and
 * HandlerHelper registration follows onCreate, onResume, onPause and onDestroy.
 */
package com.symetor.ecpmobilecore;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HAInputFilter;
import com.symetor.ecpmobilecore.annotation.HAInstanceState;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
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
 * 封装了通用方法的FragmentActivity.另外,所有非View的成员注解都应该在此类中处理
 * 
 */
public class BaseFragmentActivity extends FragmentActivity implements
		HandlerHelper.HandlerListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Saved state is restored before intent extras are read, so a field fed by both keeps the
		// extras value for now. onRestoreInstanceState later applies the saved value again.
		GlobalDataHelper.getInstance().onRestoreInstanceState(savedInstanceState);
		handleRestoreInstanceState(savedInstanceState);
		// The window feature request above has to come first, since a feature cannot be requested
		// once content has been added.
		handleSetContentView();

		// A null extras bundle returns at once without touching any field.
		handleCreate(getIntent().getExtras());
		// onPause removes the listener and onResume adds it back, so messages arrive while the
		// activity is resumed and between onCreate and the first pause.
		HandlerHelper.getInstance().addHandleListener(this);

	}

	@Override
	protected void onPause() {
		HandlerHelper.getInstance().removeHandleListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerHelper.getInstance().removeHandleListener(this);
	}

	@Override
	protected void onResume() {
		HandlerHelper.getInstance().addHandleListener(this);
		super.onResume();
	}

	/**
	 * 禁止系统字体大小的变化
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Each call forces the configuration's font scale back to 1.0 and asks the resources to
		// refresh, so sp-sized text ignores the system font size setting; the reset is repeated on
		// every access.
		res.getConfiguration().fontScale = 1.0f;
		res.updateConfiguration(null, null);
		return res;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Each overload binds views right after content is set, so annotated fields are ready when
		// setContentView returns; the HALayout path from onCreate goes through here too.
		super.setContentView(layoutResID);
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

	@Override
	public void handleMessage(Message msg, boolean mainThread) {

	}

	private void handleViews() {
		// Only one class level is scanned: the concrete class's own fields, or the direct
		// superclass's fields when the concrete class declares none. Fields of deeper superclasses
		// are not scanned here.
		Field[] fields = getClass().getDeclaredFields();
		if (fields == null || fields.length == 0) {
			fields = getClass().getSuperclass().getDeclaredFields();
		}

		for (Field field : fields) {
			field.setAccessible(true);
			// Within each field, both binding steps run before the filter step, which reads the
			// bound EditText.
			handleFindView(field);
			handleSetViewListener(field);
			handleEditeTextFilter(field);
			handleSystemService(field);
		}
	}

	/**
	 * 处理系统服务.
	 * 
	 * 
	 * <p>
	 * 给所有加了{@link HASystemService}注解的成员变量赋值
	 * 
	 * </p>
	 * 
	 */
	private void handleSystemService(Field field) {
		HASystemService systemService = field
				.getAnnotation(HASystemService.class);
		if (systemService == null) {
			return;
		}

		try {
			// isAssignableFrom matches a field declared as WindowManager or as any supertype of
			// it, so this branch is tested first. Every other branch needs the exact type, and
			// unlisted types leave the field unchanged.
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

	/**
	 * 处理{@link EditText}的输入限制.
	 * 
	 * 
	 * <p>
	 * 处理所有加了{@link HAInputFilter}注解的{@link EditText}
	 * 
	 * </p>
	 * 
	 * @param field
	 *            注解在{@link EditText}的成员上
	 */
	private void handleEditeTextFilter(Field field) {
		HAInputFilter filer = field.getAnnotation(HAInputFilter.class);
		if (filer == null) {
			return;
		}
		// Exact EditText fields only; the decimal filter replaces existing filters, and a field
		// still null throws inside the try and is printed.
		if (field.getType() == EditText.class) {
			try {
				EditText view = (EditText) field.get(this);
				DecimalDigitsInputFilter digitsInputFilter = new DecimalDigitsInputFilter(
						filer.beforeZero(), filer.afterZero());
				view.setFilters(new InputFilter[] { digitsInputFilter });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理findview.
	 * 
	 * 
	 * <p>
	 * 查找所有{@link HAFindView}对应的控件并绑定
	 * 
	 * </p>
	 * 
	 * @param field
	 *            注解在成员上
	 */
	private void handleFindView(Field field) {
		HAFindView annotation = field.getAnnotation(HAFindView.class);
		if (annotation == null) {
			return;
		}
		// Searches the activity's current content; an id that is not found leaves the field
		// unchanged.
		View findViewById = findViewById(annotation.Id());
		if (findViewById != null) {
			try {
				field.set(this, findViewById);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 处理设置监听
	 * 
	 * @param field
	 *            注解在成员上
	 */
	private void handleSetViewListener(Field field) {

		HASetListener annotation = field.getAnnotation(HASetListener.class);
		if (annotation == null) {
			return;
		}
		View tempView = findViewById(annotation.Id());
		if (tempView != null) {
			try {
				// The field is bound first, then each listener name is resolved with the
				// listenersClass entry at the same index and invoked with this activity as its
				// argument. A shorter listenersClass throws after the earlier listeners were
				// attached.
				field.set(this, tempView);
				String[] listeners = annotation.listeners();
				if (listeners == null || listeners.length == 0) {
					return;
				}
				for (int i = 0; i < listeners.length; i++) {
					Method method = CommHelper.getMethod(tempView.getClass(),
							listeners[i], annotation.listenersClass()[i]);
					if (method != null) {
						method.invoke(tempView, this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 处理{@link HABundle}.
	 * 
	 * 
	 * <p>
	 * 界面创建时，如果加了{@link HABundle}注解的成员，将这个成员赋值为Bundle中的相应对象
	 * 
	 * </p>
	 * 
	 */
	private void handleCreate(Bundle extras) {

		if (extras == null) {
			return;
		}
		List<Field> fields = new ArrayList<Field>();
		// Field collection goes through CommHelper.getField, while state restore and save read
		// only the concrete class's declared fields.
		CommHelper.getField(fields, getClass());
		for (Field field : fields) {
			HABundle annotation = CommHelper.getAnnotation(field,
					HABundle.class);
			if (annotation == null) {
				continue;
			}
			// A key missing from extras leaves the field's current value. A key present but
			// holding another type makes the Bundle getter return its default, for example 0 for
			// INT or null for an array.
			if (extras.containsKey(annotation.name())) {
				try {
					field.setAccessible(true);
					switch (annotation.type()) {
					case BUNDLE:
						field.set(this,
								extras
										.getBundle(annotation.name()));
						break;
					case BOOLEAN:
						field.setBoolean(
								this,
								extras.getBoolean(annotation.name(),
										false));
						break;
					case BOOLEAN_ARRAY:
						field.set(this,
								extras
										.getBooleanArray(annotation.name()));
						break;
					case BYTE:
						field.setByte(this,
								extras.getByte(annotation.name()));
						break;
					case BYTE_ARRAY:
						field.set(this,
								extras.getByteArray(annotation
										.name()));
						break;
					case CHAR:
						field.setChar(this,
								extras.getChar(annotation.name()));
						break;
					case CHAR_ARRAY:
						field.set(this,
								extras.getCharArray(annotation
										.name()));
						break;
					case DOUBLE:
						field.setDouble(this,
								extras.getDouble(annotation.name()));
						break;
					case DOUBLE_ARRAY:
						field.set(this,
								extras
										.getDoubleArray(annotation.name()));
						break;
					case FLOAT:
						field.setFloat(this,
								extras.getFloat(annotation.name()));
						break;
					case FLOAT_ARRAY:
						field.set(this,
								extras
										.getFloatArray(annotation.name()));
						break;
					case INT:
						field.setInt(this,
								extras.getInt(annotation.name()));
						break;
					case INT_ARRAY:
						field.set(this,
								extras
										.getIntArray(annotation.name()));
						break;
					case LONG:
						field.setLong(this,
								extras.getLong(annotation.name()));
						break;
					case LONG_ARRAY:
						field.set(this,
								extras
										.getLongArray(annotation.name()));
						break;
					case SHORT:
						field.setShort(this,
								extras.getShort(annotation.name()));
						break;
					case SHOR_ARRAY:
						field.set(this,
								extras.getShortArray(annotation
										.name()));
						break;
					case STRING:
						field.set(this,
								extras.getString(annotation.name()));
						break;
					case STRING_ARRAY:
						field.set(this,
								extras
										.getStringArray(annotation.name()));
						break;
					case JSONOBJECT:
						// The JSON cases expect the value stored as a string and build the object
						// from it; if construction throws, the catch prints it and the field keeps
						// its value.
						field.set(
								this,
								new JSONObject(extras.getString(annotation
										.name())));
						break;
					case JSONARRAY:
						field.set(
								this,
								new JSONArray(extras.getString(annotation
										.name())));
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// A failing field does not stop the loop; the remaining annotated fields are
					// still processed.
					e.printStackTrace();
				}

			}
		}

	}

	private void handleRestoreInstanceState(Bundle savedInstanceState) {
		// Runs from both onCreate and onRestoreInstanceState with the same bundle. The second pass
		// comes after onStart and overwrites any HABundle value copied into the same field in
		// onCreate.
		if (savedInstanceState == null) {
			return;
		}
		// Only the concrete class's own declared fields are used, so annotated fields in
		// superclasses are neither restored nor saved.
		Field[] declaredFields = (getClass()).getDeclaredFields();
		for (Field field : declaredFields) {
			HAInstanceState annotation = field
					.getAnnotation(HAInstanceState.class);
			if (annotation == null) {
				continue;
			}

			if (savedInstanceState.containsKey(annotation.name())) {

				try {
					field.setAccessible(true);
					switch (annotation.type()) {
					case BUNDLE:
						field.set(this,
								savedInstanceState
										.getBundle(annotation.name()));
						break;
					case BOOLEAN:
						field.setBoolean(
								this,
								savedInstanceState.getBoolean(annotation.name(),
										false));
						break;
					case BOOLEAN_ARRAY:
						field.set(this,
								savedInstanceState
										.getBooleanArray(annotation.name()));
						break;
					case BYTE:
						field.setByte(this,
								savedInstanceState.getByte(annotation.name()));
						break;
					case BYTE_ARRAY:
						field.set(this,
								savedInstanceState.getByteArray(annotation
										.name()));
						break;
					case CHAR:
						field.setChar(this,
								savedInstanceState.getChar(annotation.name()));
						break;
					case CHAR_ARRAY:
						field.set(this,
								savedInstanceState.getCharArray(annotation
										.name()));
						break;
					case DOUBLE:
						field.setDouble(this,
								savedInstanceState.getDouble(annotation.name()));
						break;
					case DOUBLE_ARRAY:
						field.set(this,
								savedInstanceState
										.getDoubleArray(annotation.name()));
						break;
					case FLOAT:
						field.setFloat(this,
								savedInstanceState.getFloat(annotation.name()));
						break;
					case FLOAT_ARRAY:
						field.set(this,
								savedInstanceState
										.getFloatArray(annotation.name()));
						break;
					case INT:
						field.setInt(this,
								savedInstanceState.getInt(annotation.name()));
						break;
					case INT_ARRAY:
						field.set(this,
								savedInstanceState
										.getIntArray(annotation.name()));
						break;
					case LONG:
						field.setLong(this,
								savedInstanceState.getLong(annotation.name()));
						break;
					case LONG_ARRAY:
						field.set(this,
								savedInstanceState
										.getLongArray(annotation.name()));
						break;
					case SHORT:
						field.setShort(this,
								savedInstanceState.getShort(annotation.name()));
						break;
					case SHOR_ARRAY:
						field.set(this,
								savedInstanceState.getShortArray(annotation
										.name()));
						break;
					case STRING:
						field.set(this,
								savedInstanceState.getString(annotation.name()));
						break;
					case STRING_ARRAY:
						field.set(this,
								savedInstanceState
										.getStringArray(annotation.name()));
						break;
					case JSONOBJECT:
						field.set(
								this,
								new JSONObject(savedInstanceState.getString(annotation
										.name())));
						break;
					case JSONARRAY:
						field.set(
								this,
								new JSONArray(savedInstanceState.getString(annotation
										.name())));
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

	/**
	 * 处理{@link HAInstanceState}.
	 * 
	 * 
	 * <p>
	 * 界面交给系统销毁时，会调用该方法
	 * 
	 * </p>
	 * 
	 */
	private void handleSaveInstanceState(Bundle outState) {

		if (outState == null) {
			return;
		}
		// Uses the same field set and the annotation name as the key, so each value is read back
		// on restore under the type it was written with.
		Field[] declaredFields = (getClass()).getDeclaredFields();
		for (Field field : declaredFields) {

			HAInstanceState annotation = field
					.getAnnotation(HAInstanceState.class);
			if (annotation == null) {
				continue;
			}

			try {
				field.setAccessible(true);
				// Primitive cases use the typed Field getters, which throw when the declared type
				// cannot be widened to the target. The catch prints the error and that key is not
				// written.
				switch (annotation.type()) {

				case BUNDLE:
					outState.putBundle(annotation.name(),
							(Bundle) field.get(this));
					break;
				case BOOLEAN:
					outState.putBoolean(annotation.name(),
							field.getBoolean(this));
					break;
				case BOOLEAN_ARRAY:
					// Array cases copy element by element through java.lang.reflect.Array into a
					// new primitive array, so widening is allowed: a short[] {3, 7} field saved as
					// INT_ARRAY becomes int[] {3, 7}. A null or non-array value writes nothing.
					Object fieldValue = field.get(this);
					if (fieldValue == null || !fieldValue.getClass().isArray()) {
						break;
					}
					int length = Array.getLength(fieldValue);
					boolean[] array = new boolean[length];
					for (int i = 0; i < length; i++) {
						array[i] = Array.getBoolean(fieldValue, i);
					}
					outState.putBooleanArray(annotation.name(), array);
					break;
				case BYTE:
					outState.putByte(annotation.name(), field.getByte(this));
					break;
				case BYTE_ARRAY:
					fieldValue = field.get(this);
					if (fieldValue == null || !fieldValue.getClass().isArray()) {
						break;
					}
					length = Array.getLength(fieldValue);
					byte[] bytearray = new byte[length];
					for (int i = 0; i < length; i++) {
						bytearray[i] = Array.getByte(fieldValue, i);
					}
					outState.putByteArray(annotation.name(), bytearray);
					break;
				case CHAR:
					outState.putChar(annotation.name(), field.getChar(this));
					break;
				case CHAR_ARRAY:
					fieldValue = field.get(this);
					if (fieldValue == null || !fieldValue.getClass().isArray()) {
						break;
					}
					length = Array.getLength(fieldValue);
					char[] charArray = new char[length];
					for (int i = 0; i < length; i++) {
						charArray[i] = Array.getChar(fieldValue, i);
					}
					outState.putCharArray(annotation.name(), charArray);
					break;
				case DOUBLE:
					outState.putDouble(annotation.name(), field.getDouble(this));
					break;
				case DOUBLE_ARRAY:
					fieldValue = field.get(this);
					if (fieldValue == null || !fieldValue.getClass().isArray()) {
						break;
					}
					length = Array.getLength(fieldValue);
					double[] doubleArray = new double[length];
					for (int i = 0; i < length; i++) {
						doubleArray[i] = Array.getDouble(fieldValue, i);
					}
					outState.putDoubleArray(annotation.name(), doubleArray);
					break;
				case FLOAT:
					outState.putFloat(annotation.name(), field.getFloat(this));
					break;
				case FLOAT_ARRAY:
					fieldValue = field.get(this);
					if (fieldValue == null || !fieldValue.getClass().isArray()) {
						break;
					}
					length = Array.getLength(fieldValue);
					float[] floatArray = new float[length];
					for (int i = 0; i < length; i++) {
						floatArray[i] = Array.getFloat(fieldValue, i);
					}
					outState.putFloatArray(annotation.name(), floatArray);
					break;
				case INT:
					outState.putInt(annotation.name(), field.getInt(this));
					break;
				case INT_ARRAY:
					fieldValue = field.get(this);
					if (fieldValue == null || !fieldValue.getClass().isArray()) {
						break;
					}
					length = Array.getLength(fieldValue);
					int[] intArray = new int[length];
					for (int i = 0; i < length; i++) {
						intArray[i] = Array.getInt(fieldValue, i);
					}
					outState.putIntArray(annotation.name(), intArray);
					break;
				case LONG:
					outState.putLong(annotation.name(), field.getLong(this));
					break;
				case LONG_ARRAY:
					fieldValue = field.get(this);
					if (fieldValue == null || !fieldValue.getClass().isArray()) {
						break;
					}
					length = Array.getLength(fieldValue);
					long[] longArray = new long[length];
					for (int i = 0; i < length; i++) {
						longArray[i] = Array.getLong(fieldValue, i);
					}
					outState.putLongArray(annotation.name(), longArray);
					break;
				case SHORT:
					outState.putShort(annotation.name(), field.getShort(this));
					break;
				case SHOR_ARRAY:
					fieldValue = field.get(this);
					if (fieldValue == null || !fieldValue.getClass().isArray()) {
						break;
					}
					length = Array.getLength(fieldValue);
					short[] shortArray = new short[length];
					for (int i = 0; i < length; i++) {
						shortArray[i] = Array.getShort(fieldValue, i);
					}
					outState.putShortArray(annotation.name(), shortArray);
					break;
				case STRING:
					// Stores the value's toString; a null field throws NullPointerException, which
					// is printed, and the key is left out of outState.
					outState.putString(annotation.name(), field.get(this)
							.toString());
					break;
				case STRING_ARRAY:
					fieldValue = field.get(this);
					if (fieldValue == null || !fieldValue.getClass().isArray()) {
						break;
					}
					length = Array.getLength(fieldValue);
					String[] stringArray = new String[length];
					for (int i = 0; i < length; i++) {
						// A null element throws, so no key is written for the whole array.
						stringArray[i] = Array.get(fieldValue, i).toString();
					}
					outState.putStringArray(annotation.name(), stringArray);
					break;
				case JSONOBJECT:
					// JSON fields are saved as their text and parsed back on restore; a null field
					// throws inside the try and no key is written.
					JSONObject jsonobject = (JSONObject) field.get(this);
					outState.putString(annotation.name(), jsonobject.toString());
					break;
				case JSONARRAY:
					JSONArray jsonarray = (JSONArray) field.get(this);
					outState.putString(annotation.name(), jsonarray.toString());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 处理setContentView.
	 * 
	 * 
	 * <p>
	 * 给这个界面setContentView
	 * 
	 * </p>
	 * 
	 */
	private void handleSetContentView() {

		HALayout annotation = getClass().getAnnotation(HALayout.class);
		if (annotation == null) {
			return;
		}
		// Goes through the overridden setContentView, so view binding runs here as well.
		setContentView(annotation.layout());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Copies HABundle fields from the new intent's extras; getIntent still returns the
			// original intent, since setIntent is not called.
			handleCreate(intent.getExtras());

		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Repeats the two restore steps from onCreate in the framework's later callback.
		GlobalDataHelper.getInstance().onRestoreInstanceState(savedInstanceState);

		handleRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// super runs first, so the framework's own state is already in outState before
		// GlobalDataHelper and the annotated fields add their keys. An annotation name equal to an
		// existing key would overwrite it.
		super.onSaveInstanceState(outState);

		GlobalDataHelper.getInstance().onSaveInstanceState(outState);

		handleSaveInstanceState(outState);

	}

}
