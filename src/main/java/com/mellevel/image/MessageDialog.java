/*
 * Builds a dialog from the dialog_message layout. The Builder collects the title, message, loading
 * flag, cancelability and two optional buttons. create() then writes them into the views of a
 * fresh MessageDialog, wiring each button through setButton. setShownMessage can replace the
 * message after the dialog is created.
 */
package com.mellevel.image;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The app's own dialog: a title, a message with an optional progress view, and up to two buttons.
 * A button whose text is null is hidden; a click calls that button's listener, when there is one,
 * then dismisses the dialog.
 */
public class MessageDialog extends Dialog {

	private TextView messageText;

	public MessageDialog(Context context) {
		super(context);
		// requestWindowFeature must run before setContentView, or the platform throws; without the
		// window title, the layout's own title view is the only title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		// Kept so setShownMessage can replace the text without another view lookup.
		messageText = (TextView) findViewById(R.id.message_text);
	}

	public void setShownMessage(String message) {
		messageText.setText(message);
	}

	/**
	 * which is the DialogInterface button constant handed back to the listener, so one listener
	 * can tell the positive click from the negative one.
	 */
	private void setButton(int id, final CharSequence text,
			final DialogInterface.OnClickListener listener, final int which) {
		Button button = (Button) findViewById(id);
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(MessageDialog.this, which);
				}
				// Runs after the listener, so the dialog also closes when no listener was given.
				dismiss();
			}
		});
	}

	public static class Builder {

		private Context context;
		private String title;
		private String message;
		/**
		 * By default the dialog can be cancelled with the back key and the progress view is
		 * hidden.
		 */
		private boolean cancelable = true;
		private boolean isLoading = false;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setIsLoading(boolean isLoading) {
			this.isLoading = isLoading;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog from the current fields, so one Builder can make several
		 * dialogs; an unset title or message reaches setText as null, which TextView shows as
		 * empty text.
		 */
		public MessageDialog create() {
			MessageDialog dialog = new MessageDialog(context);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			dialog.setShownMessage(message);
			// loading_view is shown only after setIsLoading(true); otherwise it is GONE and takes
			// no space.
			dialog.findViewById(R.id.loading_view).setVisibility(isLoading ? View.VISIBLE : View.GONE);
			// BUTTON_POSITIVE and BUTTON_NEGATIVE are DialogInterface constants that Dialog
			// inherits.
			dialog.setButton(R.id.confirm_btn, positiveText, positiveListener, BUTTON_POSITIVE);
			dialog.setButton(R.id.cancel_btn, negativeText, negativeListener, BUTTON_NEGATIVE);
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
