/*
 * An EditText that tells an OnDeleteListener about backspace presses. Its input connection is
 * wrapped so that both ways a keyboard can report backspace, a one-character deleteSurroundingText
 * or a DEL key event, call the listener before the normal handling.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class PinDigitEditText extends AppCompatEditText
    {

  public interface OnDeleteListener
      {

    public void onDelete(PinDigitEditText view);

  }


  public PinDigitEditText(final Context context)
      {

    super(context);

  }


  public PinDigitEditText(final Context context, final AttributeSet attrs)
      {

    super(context, attrs);

  }


  public PinDigitEditText(final Context context, final AttributeSet attrs, final int style)
      {

    super(context, attrs, style);

  }


  @Override
  public InputConnection onCreateInputConnection(final EditorInfo outAttrs)
      {

    // The wrapper is built as mutable around the connection from AppCompatEditText, and every call
    // still reaches that connection.
    return new DeleteAwareConnection(super.onCreateInputConnection(outAttrs), true);

  }


  private OnDeleteListener deleteListener;


  public void setDeleteTextListener(final OnDeleteListener detectListener)
      {

    deleteListener = detectListener;

  }


  // Reports backspace presses to the delete listener
  private class DeleteAwareConnection extends InputConnectionWrapper
      {

    private DeleteAwareConnection(final InputConnection target, final boolean mutable)
        {

      super(target, mutable);

    }


    @Override
    public boolean deleteSurroundingText(final int beforeLength, final int afterLength)
        {

      // Only a deletion of exactly one character before the cursor counts as a backspace press.
      if (beforeLength == 1 && afterLength == 0 && deleteListener != null)
          {
        deleteListener.onDelete(PinDigitEditText.this);
      }
      // The delete still goes ahead after the listener is called.
      return super.deleteSurroundingText(beforeLength, afterLength);

    }


    @Override
    public boolean sendKeyEvent(final KeyEvent event)
        {

      // Only ACTION_DOWN is checked, so one key press calls the listener once rather than again on
      // release.
      if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && deleteListener != null)
          {
        deleteListener.onDelete(PinDigitEditText.this);
      }
      return super.sendKeyEvent(event);

    }

  }

}
