/*
 * Builds a centred dialog from the dialog_not_card_citic layout, and lets callers attach a click
 * listener only to its change_card_number button.
 */
package com.bellelin.coral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bellelin.coral.R;

public class NotCardCITICDialog extends Dialog {
	private Button mChangeCard;
	
	public NotCardCITICDialog(Context context) {
		this(context,R.style.LogDialog);
	}
	
	public NotCardCITICDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.dialog_not_card_citic, null);
		setContentView(root);
		WindowManager.LayoutParams at = getWindow().getAttributes();
		at.gravity = Gravity.CENTER;
		getWindow().setAttributes(at);
		
		// Kept so setChangeCardListener can attach a listener later; that method does nothing if
		// this lookup found no button.
		mChangeCard = (Button) root.findViewById(R.id.change_card_number);
	}
	
	public void setChangeCardListener(View.OnClickListener clickListener) {
		if (null != mChangeCard) {
			mChangeCard.setOnClickListener(clickListener);
		}
	}
}
