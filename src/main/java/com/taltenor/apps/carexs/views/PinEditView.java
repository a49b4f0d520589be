/*
 * Five single-digit fields form a PIN entry that moves focus forward as each digit is typed and
 * back on delete, with only the active field focusable by touch. Each field's position is stored
 * as its tag, and the text watcher and onDelete read it to find the neighbouring field. When the
 * last field receives text, the registered PinCompleteListener is notified, and getTextString
 * joins all fields into the PIN. showError either clears the fields at once, or shakes and
 * recolours them and then restores the colours and clears the fields once the shake has run.
 * Digits are shown through a transformation that replaces each character with one mask symbol.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;

import java.util.ArrayList;

/**
 * Registers itself as every field's delete listener, so onDelete can step focus back.
 */
public class PinEditView extends LinearLayout implements PinDigitEditText.OnDeleteListener {

	/**
	 * Fields in left-to-right order; a field's list position equals the tag set on it, and both
	 * the watcher and onDelete rely on that match.
	 */
	private ArrayList<PinDigitEditText> editTexts;

	private PinCompleteListener pinCompleteListener;

	public PinEditView(Context context) {
		super(context);
		initViews();
	}

	public PinEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PinEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public PinEditView(Context context, AttributeSet attrs, int defStyle, int i) {
		super(context, attrs, defStyle, i);
		initViews();
	}

	/**
	 * Stops a field from taking touch focus, so the user can only tap the field that is currently
	 * active.
	 */
	private void disableFocusAt(int ix) {
		editTexts.get(ix).setFocusableInTouchMode(false);
	}

	private void initViews() {
		// Inflates the layout into this view; the five lookups below need those IDs to exist in
		// it.
		inflate(getContext(), R.layout.view_pin_edit, this);

		editTexts = new ArrayList<>();
		editTexts.add((PinDigitEditText) findViewById(R.id.editText1));
		editTexts.add((PinDigitEditText) findViewById(R.id.editText2));
		editTexts.add((PinDigitEditText) findViewById(R.id.editText3));
		editTexts.add((PinDigitEditText) findViewById(R.id.editText4));
		editTexts.add((PinDigitEditText) findViewById(R.id.editText5));

		// Consumes Next or Done while the field is empty, so the keyboard cannot skip an unfilled
		// digit; in a filled field the action passes through.
		final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				return view.getText().length() == 0 && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE);
			}
		};

		for (int ix = 0; ix < editTexts.size(); ix++) {
			final PinDigitEditText editText = editTexts.get(ix);

			editText.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			// Because the whole text is selected on focus, typing into a filled field replaces its
			// digit instead of appending to it.
			editText.setSelectAllOnFocus(true);
			editText.setTag(ix);
			editText.setOnEditorActionListener(editorActionListener);
			editText.setDeleteTextListener(this);

			// Only the first field starts out touch-focusable; focusDigit unlocks the others one
			// at a time.
			if (ix > 0) editText.setFocusableInTouchMode(false);

			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int ix = (Integer) editText.getTag();
					// Only a non-empty field advances, because clearing a field is handled by
					// onDelete. For example, typing in field 2 focuses field 3 and then locks
					// field 2, while typing in field 4, the last one, fires onPinComplete instead.
					if (s.length() > 0) {
						if (ix < editTexts.size() - 1) {
							focusDigit(ix + 1);
							disableFocusAt(ix);
						} else {
							if (pinCompleteListener != null) pinCompleteListener.onPinComplete();
						}
					}
				}
			});

			// Masks the digits on screen while getText still returns the real characters, which
			// getTextString reads.
			editText.setTransformationMethod(new PinMaskTransformation());
		}
	}

	/**
	 * The field is made touch-focusable before requestFocus, because in touch mode a field without
	 * focusableInTouchMode does not take focus.
	 */
	private void focusDigit(int ix) {
		editTexts.get(ix).setFocusableInTouchMode(true);
		editTexts.get(ix).requestFocus();
	}

	/**
	 * Focuses the leftmost empty field and opens the keyboard for it; if all five fields hold a
	 * digit, nothing happens.
	 */
	public void focusFirstEmpty() {
		EditText firstEmpty = null;
		for (EditText editText : editTexts) {
			if (editText.getText().length() == 0) {
				firstEmpty = editText;
				break;
			}
		}
		if (firstEmpty != null) {
			focusDigit((Integer) firstEmpty.getTag());
			KeyboardUtils.showKeyboard(firstEmpty);
		}
	}

	@Override
	public void onDelete(PinDigitEditText editText) {
		// Steps back one field and locks the current one; at index 0 there is no earlier field, so
		// nothing changes.
		int ix = (int) editText.getTag();
		if (ix > 0) {
			focusDigit(ix - 1);
			disableFocusAt(ix);
		}
	}

	/**
	 * If clearPinOnError is false, every field is emptied at once and only the first stays
	 * touch-focusable. If it is true, the fields turn the error colour and shake, and the same
	 * reset runs after the shake through postDelayed. focusFirst decides whether focus and the
	 * keyboard then go to the first field.
	 */
	public void showError(boolean clearPinOnError, final boolean focusFirst) {
		if (!clearPinOnError) {
			for (EditText editText : editTexts) {
				editText.getText().clear();
				// Compares by reference, so only the first field stays touch-focusable.
				editText.setFocusableInTouchMode(editText == editTexts.get(0));
			}
			if (focusFirst) {
				focusDigit(0);
				KeyboardUtils.showKeyboard(editTexts.get(0));
			}
		} else {
			final Animation animation = MainApplication.getInstance().loadShakeAnimation();
			// Each field's colour is saved by index so the delayed task can put it back.
			final int[] colors = new int[editTexts.size()];
			for (int ix = 0; ix < editTexts.size(); ix++) {
				EditText et = editTexts.get(ix);
				colors[ix] = et.getCurrentTextColor();
				et.setTextColor(ContextCompat.getColor(getContext(), R.color.colorNotOK));
				et.startAnimation(animation);
			}
			// Shake length is the first run plus repeats, times duration, e.g. (1 + 3) × 100 ms =
			// 400 ms. Colours and digits are restored or cleared only after that.
			final long delay = (animation.getRepeatCount() + 1) * animation.getDuration();
			postDelayed(new Runnable() {
				@Override
				public void run() {

					for (int ix = 0; ix < editTexts.size(); ix++) {
						EditText editText = editTexts.get(ix);
						editText.setTextColor(colors[ix]);
						editText.getText().clear();
						editText.setFocusableInTouchMode(ix == 0);
					}
					if (focusFirst) {
						focusDigit(0);
						KeyboardUtils.showKeyboard(editTexts.get(0));
					}
				}
			}, delay);
		}
	}

	/**
	 * Joins the fields in order; an empty field adds nothing, so a partial PIN gives fewer than
	 * five characters.
	 */
	public String getTextString() {
		StringBuilder sb = new StringBuilder();
		for (EditText editText : editTexts) {
			sb.append(editText.getText());
		}
		return sb.toString();
	}

	public void setPinEditListener(PinCompleteListener l) {
		this.pinCompleteListener = l;
	}

	/**
	 * Presents every position as the same mask symbol while keeping the source's length.
	 */
	private static class MaskedCharSequence implements CharSequence {

		private CharSequence source;

		private MaskedCharSequence(CharSequence source) {
			this.source = source;
		}

		@Override
		public char charAt(int index) {
			return '\u25CF';
		}

		@Override
		public int length() {
			return source.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// Unlike charAt, this returns the unmasked source text.
			return source.subSequence(start, end);
		}
	}

	/**
	 * Swaps the password transformation's output for a MaskedCharSequence, so each character is
	 * displayed as the mask symbol.
	 */
	private static class PinMaskTransformation extends PasswordTransformationMethod {

		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new MaskedCharSequence(source);
		}
	}

	/**
	 * Notified each time the last field receives text.
	 */
	public interface PinCompleteListener {
		public void onPinComplete();
	}

}
