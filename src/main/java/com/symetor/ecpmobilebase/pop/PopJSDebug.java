/*
 * A popup console covering a parent view: the execute button hands the typed text to a listener,
 * output is set or appended in a scrolling result area, and the listener hears when the popup
 * closes. Its size is copied from the parent once, at construction.
 */
package com.symetor.ecpmobilebase.pop;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.R;
import com.symetor.ecpmobilecore.util.CommHelper;

public class PopJSDebug extends PopupWindow implements OnClickListener {

    public interface OnExeJSCommandListener{
        void onPreExeJsCommandListener(String command);
        void onExeJsFinish();
    }

    private TextView result;
	private EditText input;
	private View parentView;

	private OnExeJSCommandListener listener;
	
	public PopJSDebug(Context context,View parentView) {// 解析布局
		this.parentView = parentView;
		setWidth(parentView.getWidth());
		setHeight(parentView.getHeight());
        View pop = LayoutInflater.from(context).inflate(
                R.layout.pop_jsdebug, null);

        setContentView(pop);
        pop.findViewById(R.id.clean).setOnClickListener(this);
        pop.findViewById(R.id.close).setOnClickListener(this);
        pop.findViewById(R.id.exe).setOnClickListener(this);
        result = (TextView) pop.findViewById(R.id.result);
        input = (EditText) pop.findViewById(R.id.input);

		// Focusable lets the input field take keyboard input.
		setFocusable(true);
		setTouchable(true);
    }

    public void show(){
		// Only the input is reset on each show; earlier results stay.
		input.setText("");
		showAtLocation(parentView, Gravity.TOP, 0, 0);
	}
    
    public void setShowText(String html){
        result.setText(html);
        // Lets the result text scroll once it outgrows its area.
        result.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void addShowText(String html){
        String tt = result.getText().toString();
        // Appends to the current text, so repeated calls build up a running log.
        result.setText(tt + html);
        result.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void clearText(){
    	result.setText("");
    }
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.close){
			this.dismiss();
		}else if(v.getId() == R.id.clean){
			clearText();
		}else if(v.getId() == R.id.exe){
			String exeJsCommand = input.getText().toString();
			// Commands that checkNull flags are dropped, as is any command when no listener is
			// set.
			if(!CommHelper.checkNull(exeJsCommand)){
				if(listener != null)
					listener.onPreExeJsCommandListener(exeJsCommand);
			}
		}
	}

    public void setListener(OnExeJSCommandListener listener){
        this.listener = listener;
    }

    @Override
    public void dismiss(){
    	// Every dismissal, including the close button's, tells the listener before the window
    	// closes.
    	if(listener != null)
    		listener.onExeJsFinish();
        super.dismiss();
    }
}
