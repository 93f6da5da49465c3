/*
 * Binds a fragment's views from field annotations by reflection and registers the fragment with
 * the shared HandlerHelper for messages. onCreateView takes the root view from the HFLayout
 * annotation, or from getView when there is none. It then walks the fields declared from the
 * concrete subclass up through BaseFragment, binding HFFindView and HFSetListener views and
 * applying HFInputFilter limits, and calls init last. The fragment is registered from view
 * creation until onDestroyView or onDetach removes it. mActivity is set in onAttach, which runs
 * before onCreateView.
 */
package com.symetor.ecpmobilecore;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFInputFilter;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.annotation.HFSetListener;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.DecimalDigitsInputFilter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类.提供一些通用的Fragment方法
 * 
 */

public abstract class BaseFragment extends Fragment implements HandlerHelper.HandlerListener {

	/**
	 * Set in onAttach; nothing in this class clears it again.
	 */
	protected Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The annotated layout wins, and getView is consulted only when the class has no HFLayout.
		// If both give null, handleViews still runs with a null root, so any HFFindView or
		// HFSetListener field would make findViewById throw.
		View view = findlayoutView(inflater);
		if (view == null) {
			view = getView(inflater);
		}
		handleViews(view);
		// Registration comes after binding, so a message handled by this fragment finds its
		// annotated view fields already set.
		HandlerHelper.getInstance().addHandleListener(this);
		// init runs last, so subclasses can rely on every bound view and applied input filter.
		init();
		return view;
	}

	/**
	 * 初始化.
	 * 
	 * 
	 * <p>
	 * 通常只需要完成界面上某项功能除findview以外的其他初始化功能
	 * 
	 * </p>
	 * 
	 */
	public void init() {

	}

	@Override
	public void handleMessage(Message msg, boolean mainThread) {

	}

	@Override
	public void onDestroyView() {
		// Stops message delivery once the view hierarchy is torn down; onDetach repeats the
		// removal.
		HandlerHelper.getInstance().removeHandleListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		HandlerHelper.getInstance().removeHandleListener(this);
		super.onDetach();
	}

	/**
	 * 获取当前页面的布局.
	 * 
	 * 
	 * <p>
	 * 仅在没有{@link HFLayout}注解时调用,默认返回null
	 * 
	 * </p>
	 * 
	 * @return 页面布局
	 */
	public View getView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	private View findlayoutView(LayoutInflater inflater) {
		HFLayout annotation = getClass().getAnnotation(HFLayout.class);
		if (annotation != null) {
			// Passing a null parent means the root's layout parameters from XML are not resolved
			// against the container.
			return inflater.inflate(annotation.layout(), null);
		}
		return null;
	}

	/**
	 * 处理{@link EditText}的输入限制.
	 * 
	 * 
	 * <p>
	 * 处理所有加了{@link HFInputFilter}注解的{@link EditText}
	 * 
	 * </p>
	 * 
	 * @param field
	 *            注解在{@link EditText}的成员上
	 */
	private void handleEditeTextFilter(Field field) {
		HFInputFilter filer = CommHelper.getAnnotation(field,
				HFInputFilter.class);
		if (filer == null) {
			return;
		}
		// Only fields declared exactly as EditText get the filter, not subclasses of it. The field
		// must already hold a view, which is why handleViews runs the binding steps first; a null
		// field makes setFilters throw, and the catch prints it.
		if (field.getType() == EditText.class) {
			try {
				EditText view = (EditText) field.get(this);
				DecimalDigitsInputFilter digitsInputFilter = new DecimalDigitsInputFilter(
						filer.beforeZero(), filer.afterZero());
				// Replaces any filters the EditText already had with one decimal-digits filter
				// sized by beforeZero and afterZero.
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
	 * 查找所有{@link HFFindView}对应的控件并绑定
	 * 
	 * </p>
	 * 
	 * @param view
	 *            查找的根节点
	 * @param field
	 *            注解在成员上
	 */
	private void handleFindView(View view, Field field) {
		HFFindView annotation = CommHelper.getAnnotation(field,
				HFFindView.class);
		if (annotation == null) {
			return;
		}
		// Looks the id up under the given root; an id that is not found leaves the field at its
		// previous value instead of clearing it.
		View findViewById = view.findViewById(annotation.Id());
		if (findViewById != null) {
			try {
				field.set(this, findViewById);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleViews(View view) {
		List<Field> fields = new ArrayList<Field>();
		getField(fields, getClass());
		for (Field field : fields) {
			// Lets the binding steps read and write private fields in subclasses.
			field.setAccessible(true);
			// Order matters: both binding steps must run before the filter step, which reads the
			// field's current value.
			handleFindView(view, field);
			handleSetViewListener(view, field);
			handleEditeTextFilter(field);
		}
	}

	/**
	 * Collects the declared fields of clazz and then of each superclass, stopping before Fragment,
	 * so BaseFragment's own fields such as mActivity are included and subclass fields come first.
	 */
	private void getField(List<Field> fields, Class<?> clazz) {
		Field[] declaredFields = clazz.getDeclaredFields();
		for (Field field : declaredFields) {
			fields.add(field);
		}

		if (clazz.getSuperclass() != Fragment.class) {
			getField(fields, clazz.getSuperclass());
		}
	}

	/**
	 * 处理设置监听
	 * 
	 * @param parentView
	 *            查找的根节点
	 * @param field
	 *            注解在成员上
	 */
	private void handleSetViewListener(View parentView, Field field) {

		HFSetListener annotation = CommHelper.getAnnotation(field,
				HFSetListener.class);
		if (annotation == null) {
			return;
		}
		View tempView = parentView.findViewById(annotation.Id());
		if (tempView != null) {
			try {
				// The field is bound before any listener is attached. listeners and listenersClass
				// are paired by index. If listenersClass is shorter, an index exception is caught
				// after the earlier listeners were attached.
				field.set(this, tempView);
				String[] listeners = annotation.listeners();
				if (listeners == null || listeners.length == 0) {
					return;
				}
				for (int i = 0; i < listeners.length; i++) {
					Method method = CommHelper.getMethod(tempView.getClass(),
							listeners[i], annotation.listenersClass()[i]);
					if (method != null) {
						// Each resolved method is invoked with this fragment as its single
						// argument; a null lookup skips that listener only.
						method.invoke(tempView, this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
