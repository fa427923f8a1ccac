/*
 * Shows a custom-layout dialog with either an OK/Cancel pair or one full-width button, and routes
 * clicks to a DialogListener after dismissing. Whether both button texts are non-empty chooses the
 * layout: both give two buttons, otherwise one button that acts as OK if okStr is set, else as
 * Cancel.
 */
package com.cydedex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydedex.R;

/**
 * 对话框辅助类
 */
public class DialogHelper {

	/**
	 * These are reset on each showDialog call. The single-button listener uses copies of hasOkText
	 * and hasCancelText taken when its dialog is shown, so each open dialog keeps its own callback.
	 */
	boolean showOkAll = false;
	boolean hasOkText = false;
	boolean hasCancelText = false;
	
	/**
	 * 显示一个系统对话框
	 * @param context		上下文
	 * @param title		设置对话框标题
	 * @param msg		设置对话框消息内容
	 * @param okStr		设置确认按钮文字
	 * @param cancelStr	设置取消按钮文字
	 * @param listener	对话框按钮事件侦听器。
	 * @param canCancel	对话框是否可取消
	 */
	public Dialog showDialog(Context context, String title, String msg, String okStr, String cancelStr,
			final DialogListener listener,boolean canCancel) {
		// Inflated with no parent; the layout becomes the dialog window's content below.
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
		final Dialog dialog = new AlertDialog.Builder(context)
                .create();
        dialog.setCancelable(canCancel);
        // The layout goes on the window only after show(), so it replaces the content the
        // AlertDialog sets up when shown.
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(root);
        
        TextView titleTextView = (TextView)root.findViewById(R.id.dialog_title);
        // A null or empty title or message hides its view instead of showing a blank line.
        if(title == null || title.equals("")){
			titleTextView.setVisibility(View.GONE);
		}
		else{
			titleTextView.setText(title);
		}
		TextView msgTextView = (TextView)root.findViewById(R.id.dialog_msg);
		if(msg == null || msg.equals("")){
			msgTextView.setVisibility(View.GONE);
		}
		else{
			msgTextView.setText(msg);
		}
		
		showOkAll = false;
		hasOkText = false;
		hasCancelText = false;
		Button LineTwoButton = (Button)root.findViewById(R.id.line2);
		Button dialog_ok_all = (Button)root.findViewById(R.id.dialog_ok_all);
		Button dialog_okButton = (Button)root.findViewById(R.id.dialog_ok);//OK
		Button dialog_cancelButton = (Button)root.findViewById(R.id.dialog_cancel);//cancel
		if(AppState.isNotEmpty(okStr)){
			hasOkText = true;
		}
		if(AppState.isNotEmpty(cancelStr)){
			hasCancelText = true;
		}
		// Two buttons need both texts. For example okStr "OK" with cancelStr null gives one "OK"
		// button calling onOk; with both empty the single button gets no text and calls neither
		// method.
		if(hasOkText && hasCancelText){
			showOkAll = false;
		}else{
			showOkAll = true;
		}
		
		if(!showOkAll){
			dialog_okButton.setText(okStr);
	        dialog_okButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	if(listener != null)
	            		listener.onOk();
	            }
	        });
	        dialog_cancelButton.setText(cancelStr);
	        dialog_cancelButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	if(listener != null)
	            		listener.onCancel();
	            }
	        });
		}else{
			// The divider and pair buttons are hidden so only the full-width button remains.
			LineTwoButton.setVisibility(View.GONE);
			dialog_okButton.setVisibility(View.GONE);
			dialog_cancelButton.setVisibility(View.GONE);
			dialog_ok_all.setVisibility(View.VISIBLE);
			final boolean okText = hasOkText;
			final boolean cancelText = hasCancelText;
			
			if(hasOkText){
				dialog_ok_all.setText(okStr);
			}else if(hasCancelText){
				dialog_ok_all.setText(cancelStr);
			}
			dialog_ok_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(listener != null)
						if(okText)
							listener.onOk();
						else if(cancelText)
							listener.onCancel();
				}
			});
			
			
		}
        
	        
	    // Returned already showing, so callers can dismiss it.
	    return dialog;
	}
	
	
	/**
	 * Implemented by callers; each button click dismisses the dialog before calling one of these.
	 */
	public interface DialogListener {
		public void onOk();
		public void onCancel();
	}
}
