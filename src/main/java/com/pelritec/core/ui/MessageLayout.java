/*
 * Banner with two faces from the message layout. Collapsed, it shows btnMoreInfo at the
 * height_default width. Expanded, it shows btnMessage at the panel_size width, with a status
 * label, icon, colour and background chosen by TYPE. setText expands it, while clear and the
 * private helpers return it to the collapsed face or fade it out. AnimatorController plays the
 * matching animators. The resource helpers map ERROR and WARNING to their own resources and reach
 * NOTIFY through their default branch.
 */
package com.pelritec.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelritec.core.R;
import com.prilevel.androidtools.controller.AnimatorController;

public class MessageLayout extends FrameLayout {
	public enum TYPE {
		NOTIFY,
		WARNING,
		ERROR
	}

	private View _btnMoreInfo;
	private View _btnMessage;
	private TextView _textStatus;
	private TextView _textMessage;

	public MessageLayout(Context context) {
		super(context);

		inflate(context);
	}

	public MessageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context);
	}

	public MessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		inflate(context);
	}

	public MessageLayout(Context context, AttributeSet attrs, int defStyleAttr,
						 int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		inflate(context);
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// One listener serves both buttons, so clicks reach it in either state; the view it
		// receives is the button that was clicked.
		_btnMoreInfo.setOnClickListener(onClickListener);
		_btnMessage.setOnClickListener(onClickListener);
	}

	public void setText(TYPE status, String text) {
		// The status label is the type's string resource followed by a colon.
		_textStatus.setText(getStatus(status) + ":");
		_textStatus.setTextColor(getColor(status));
		_textStatus.setCompoundDrawablesWithIntrinsicBounds(getStatusIcon(status), null, null, null);
		// text must not be null, since setMessage reads its length; an empty text hides the
		// message line with GONE.
		setMessage(text);
		setBackground(getBackground(status));

		// Read before the visibilities change, so the animation choice below knows whether the
		// panel was already open.
		boolean isMessageShown = _btnMessage.getVisibility() == VISIBLE;
		_btnMoreInfo.setVisibility(View.GONE);
		_btnMessage.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.panel_size);
		requestLayout();

		// A hidden layout fades in. A visible one plays show_message only when its message panel
		// was not open before this call.
		if (getVisibility() != VISIBLE) {
			AnimatorController.show(this, R.animator.fade_in);
		} else if (!isMessageShown) {
			AnimatorController.show(this, R.animator.show_message);
		}
	}

	public void setText(TYPE status, int textResId) {
		// Resolves the string resource and delegates, so both overloads share the same layout and
		// animation steps.
		setText(status, getResources().getString(textResId));
	}

	public void clear(boolean isShowing) {
		// Shows collapsed if hidden, fades out if it should hide, else collapses an open message
		// when it should show; a hidden banner that should hide stays hidden. INVISIBLE counts as
		// shown when hiding.
		if (getVisibility() != (isShowing ? VISIBLE : GONE)) {
			if (isShowing) {
				show();
			} else {
				hide();
			}
		} else if (isShowing) {
			hideMessage();
		}
	}

	private void setMessage(String message) {
		_textMessage.setText(message);

		_textMessage.setVisibility(message.length() > 0 ? VISIBLE : GONE);
	}

	private void show() {
		// Rebuilds the collapsed look only when it is not already showing: narrows to
		// height_default, swaps the buttons and resets colour, icon and background to NOTIFY.
		if (_btnMoreInfo.getVisibility() != VISIBLE) {
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.height_default);
			requestLayout();

			_btnMoreInfo.setVisibility(VISIBLE);
			_btnMessage.setVisibility(GONE);

			_textStatus.setTextColor(getColor(TYPE.NOTIFY));
			_textStatus.setCompoundDrawablesWithIntrinsicBounds(getStatusIcon(TYPE.NOTIFY), null,
					null, null);
			setBackground(getBackground(TYPE.NOTIFY));
		}

		// The texts are cleared on every call, and then the banner fades in.
		_textStatus.setText("");
		setMessage("");

		AnimatorController.show(this, R.animator.fade_in);
	}

	private void hide() {
		AnimatorController.hide(this, R.animator.fade_out);
	}

	private void hideMessage() {
		// Acts only while the message panel is open. hide_message runs with the layout kept
		// VISIBLE, and when it ends the layout is set GONE and show() collapses it and fades it
		// back in.
		if (_btnMoreInfo.getVisibility() != VISIBLE) {
			AnimatorController.OnAnimationEnd onAnimationEnd = new AnimatorController
					.OnAnimationEnd() {
				@Override
				public void onAnimationEnd() {
					MessageLayout.this.setVisibility(GONE);

					MessageLayout.this.show();
				}
			};

			AnimatorController.showAnimation(this, R.animator.hide_message, VISIBLE, null,
					onAnimationEnd);
		}
	}

	private void inflate(Context context) {
		// View.inflate with this as root attaches the layout, so the lookups below search this
		// view's own children.
		View view = inflate(context, R.layout.message, this);

		_btnMoreInfo = view.findViewById(R.id.btnMoreInfo);
		_btnMessage = view.findViewById(R.id.btnMessage);
		_textStatus = view.findViewById(R.id.textStatus);
		_textMessage = view.findViewById(R.id.textMessage);

		// Starts with the NOTIFY background before any message is set.
		setBackground(getBackground(TYPE.NOTIFY));
	}

	private int getColor(TYPE type) {
		int colorId;

		switch (type) {
			case ERROR:
				colorId = R.color.text_message_error;

				break;
			case WARNING:
				colorId = R.color.text_message_warning;

				break;
			default:
				colorId = R.color.text_message_notify;

				break;
		}

		return ContextCompat.getColor(getContext(), colorId);
	}

	private Drawable getBackground(TYPE type) {
		int drawableId;

		switch (type) {
			case ERROR:
				drawableId = R.drawable.text_message_error;

				break;
			case WARNING:
				drawableId = R.drawable.text_message_warning;

				break;
			default:
				drawableId = R.drawable.text_message_notify;

				break;
		}

		return getContext().getDrawable(drawableId);
	}

	private String getStatus(TYPE type) {
		int stringId;

		switch (type) {
			case ERROR:
				stringId = R.string.problem;

				break;
			case WARNING:
				stringId = R.string.warning;

				break;
			default:
				stringId = R.string.notify;

				break;
		}

		return getResources().getString(stringId);
	}

	private Drawable getStatusIcon(TYPE type) {
		int drawableId;

		switch (type) {
			case ERROR:
				drawableId = R.drawable.ic_error;

				break;
			case WARNING:
				drawableId = R.drawable.ic_warning;

				break;
			default:
				drawableId = R.drawable.ic_notify;

				break;
		}

		return getContext().getDrawable(drawableId);
	}
}
