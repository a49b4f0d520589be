/*
 * Shows an optional image, an optional text and up to two buttons, each set by a resource id where
 * 0 hides that view. newInstance packs the four ids into the arguments; onCreateView finds the
 * views, wires both buttons to the ConfirmationListener and then feeds the ids through the same
 * setters a caller can use later. The setters store each id in a field before touching the view,
 * and onSaveInstanceState writes those fields back under the same keys. A recreated view therefore
 * shows the last values rather than the originals, but the listener is not saved and has to be set
 * again.
 */
package com.taltenor.apps.carexs.fragment.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;

public class ConfirmationFragment extends Fragment {

	/**
	 * Each key is the canonical class name followed by the constant name, and the same keys serve
	 * both the arguments and the saved state bundles.
	 */
	public final static String INFO_IMAGE_RES_ID = ConfirmationFragment.class.getCanonicalName() + "INFO_IMAGE_RES_ID";
	public final static String INFO_TEXT_RES_ID = ConfirmationFragment.class.getCanonicalName() + "INFO_TEXT_RES_ID";
	public final static String FIRST_BUTTON_TEXT_RES_ID = ConfirmationFragment.class.getCanonicalName() + "FIRST_BUTTON_TEXT_RES_ID";
	public final static String SECOND_BUTTON_TEXT_RES_ID = ConfirmationFragment.class.getCanonicalName() + "SECOND_BUTTON_TEXT_RES_ID";

	private int imageResId;
	private int textResId;
	private int firstButtonTextResId;
	private int secondButtonTextResId;

	private ImageView imageView;
	private TextView textView;
	private Button firstButton;
	private Button secondButton;
	private ConfirmationListener buttonListener;

	public static ConfirmationFragment newInstance(int imageResId, int textResId, int firstButtonTextResId, int secondButtonTextResId) {
		Bundle args = new Bundle();
		args.putInt(INFO_IMAGE_RES_ID, imageResId);
		args.putInt(INFO_TEXT_RES_ID, textResId);
		args.putInt(FIRST_BUTTON_TEXT_RES_ID, firstButtonTextResId);
		args.putInt(SECOND_BUTTON_TEXT_RES_ID, secondButtonTextResId);

		ConfirmationFragment fragment = new ConfirmationFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public static ConfirmationFragment newInstanceWithText(int textResId) {
		// Uses a checkmark image, the given text and the continue label on the first button, and
		// passes 0 for the second, which setButtonTexts turns into a hidden second button.
		return newInstance(R.drawable.icon_checkmark_light, textResId, R.string.continue_button_text, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_information_with_buttons, container, false);

		imageView = (ImageView) view.findViewById(R.id.infoImageView);
		textView = (TextView) view.findViewById(R.id.infoTextView);
		firstButton = (Button) view.findViewById(R.id.firstButton);
		secondButton = (Button) view.findViewById(R.id.secondButton);

		firstButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before setButtonListener, or after recreation until it is called again,
				// do nothing.
				if (buttonListener != null) {
					buttonListener.onFirstButtonClick();
				}
			}
		});
		secondButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener != null) {
					buttonListener.onSecondButtonClick();
				}
			}
		});

		// Saved state takes precedence over the arguments because it holds ids changed through the
		// setters after creation; on a first creation only the arguments exist.
		if (savedInstanceState != null) {
			setImageResource(savedInstanceState.getInt(INFO_IMAGE_RES_ID));
			setTextResource(savedInstanceState.getInt(INFO_TEXT_RES_ID));
			setButtonTexts(savedInstanceState.getInt(FIRST_BUTTON_TEXT_RES_ID), savedInstanceState.getInt(SECOND_BUTTON_TEXT_RES_ID));
		} else {
			setImageResource(getArguments().getInt(INFO_IMAGE_RES_ID));
			setTextResource(getArguments().getInt(INFO_TEXT_RES_ID));
			setButtonTexts(getArguments().getInt(FIRST_BUTTON_TEXT_RES_ID), getArguments().getInt(SECOND_BUTTON_TEXT_RES_ID));
		}

		return view;
	}

	/**
	 * The ids are stored even when the buttons do not exist yet, so onSaveInstanceState() always saves the latest
	 * values. The views are only updated once they exist.
	 */
	public void setButtonTexts(int firstButtonTextResId, int secondButtonTextResId) {
		this.firstButtonTextResId = firstButtonTextResId;
		this.secondButtonTextResId = secondButtonTextResId;

		if (firstButton != null) {
			// 0 means no button: the button is GONE and keeps whatever text it had, while any
			// other id shows the button with that string.
			firstButton.setVisibility(firstButtonTextResId != 0 ? Button.VISIBLE : Button.GONE);
			if (firstButtonTextResId != 0) {
				firstButton.setText(firstButtonTextResId);
			}
		}
		if (secondButton != null) {
			secondButton.setVisibility(secondButtonTextResId != 0 ? Button.VISIBLE : Button.GONE);
			if (secondButtonTextResId != 0) {
				secondButton.setText(secondButtonTextResId);
			}
		}
	}

	public void setButtonListener(ConfirmationListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void setImageResource(int imageResId) {
		this.imageResId = imageResId;

		// The image is applied only when both imageView and getContext() are non-null; the id is stored in
		// any case.
		if (imageView != null && getContext() != null) {
			imageView.setVisibility(imageResId != 0 ? ImageView.VISIBLE : ImageView.GONE);
			if (imageResId != 0) {
				imageView.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), imageResId));
			}
		}
	}

	public void setTextResource(int textResId) {
		this.textResId = textResId;

		// Follows the same rule as the buttons: with textResId 0 the text view is GONE, otherwise
		// it shows that string; before onCreateView only the id is kept.
		if (textView != null) {
			textView.setVisibility(textResId != 0 ? TextView.VISIBLE : TextView.GONE);
			if (textResId != 0) {
				textView.setText(this.textResId);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Written under the same keys newInstance uses, so onCreateView can read either bundle
		// with the same code.
		outState.putInt(INFO_IMAGE_RES_ID, imageResId);
		outState.putInt(INFO_TEXT_RES_ID, textResId);
		outState.putInt(FIRST_BUTTON_TEXT_RES_ID, firstButtonTextResId);
		outState.putInt(SECOND_BUTTON_TEXT_RES_ID, secondButtonTextResId);
	}

	/**
	 * Callbacks for the first and second button; the fragment calls them only while a listener is
	 * set.
	 */
	public interface ConfirmationListener {
		void onFirstButtonClick();
		void onSecondButtonClick();
	}
}
