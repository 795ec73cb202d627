// Stand-in for the material design widget library, which no registry serves: a confirmation
// dialog with a title, a message, an accept button and an optional cancel button.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {
	private final TextView titleTextView;
	private final TextView messageTextView;
	private final LinearLayout buttons;
	private View.OnClickListener acceptListener;

	public Dialog(Context context, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		titleTextView = new TextView(context);
		titleTextView.setText(title);
		messageTextView = new TextView(context);
		messageTextView.setText(message);
		buttons = new LinearLayout(context);
		Button accept = new Button(context);
		accept.setText("Accept");
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (acceptListener != null) acceptListener.onClick(v);
			}
		});
		buttons.addView(accept);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(32, 32, 32, 16);
		content.addView(titleTextView);
		content.addView(messageTextView);
		content.addView(buttons);
		setContentView(content);
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
		acceptListener = listener;
	}

	public void addCancelButton(String text, View.OnClickListener listener) {
		Button cancel = new Button(getContext());
		cancel.setText(text);
		cancel.setOnClickListener(listener);
		buttons.addView(cancel, 0);
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public TextView getMessageTextView() {
		return messageTextView;
	}
}
