/*
 * Wires the cancel and OK text views of a CheckAppPopupActivity into its fields, and later clears
 * them. A binding can be unbound only once.
 */
package kr.co.bralenor.hyundaiev.Popup;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.co.bralenor.hyundaiev.R;

public class CheckAppPopupActivity_ViewBinding implements Unbinder {
  private CheckAppPopupActivity target;

  public CheckAppPopupActivity_ViewBinding(CheckAppPopupActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set or the required-view lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public CheckAppPopupActivity_ViewBinding(CheckAppPopupActivity target, View source) {
    this.target = target;

    target.mTextViewCancel = Utils.findRequiredViewAsType(source, R.id.textViewCancel, "field 'mTextViewCancel'", TextView.class);
    target.mTextViewOk = Utils.findRequiredViewAsType(source, R.id.textViewOk, "field 'mTextViewOk'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckAppPopupActivity target = this.target;
    // A second unbind finds the target already cleared and fails loudly rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewCancel = null;
    target.mTextViewOk = null;
  }
}
