/*
 * Follows ButterKnife's Unbinder contract for the add-tenant popup. The constructor looks up four
 * views by id and assigns them to the activity's fields, and unbind nulls those fields again.
 */
package kr.co.bralenor.hyundaiev.Popup;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.co.bralenor.hyundaiev.R;

public class AddTenantPopupActivity_ViewBinding implements Unbinder {
  private AddTenantPopupActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must be set
   * before this runs or the required lookups fail.
   */
  public AddTenantPopupActivity_ViewBinding(AddTenantPopupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddTenantPopupActivity_ViewBinding(AddTenantPopupActivity target, View source) {
    this.target = target;

    target.mEditTextName = Utils.findRequiredViewAsType(source, R.id.editTextName, "field 'mEditTextName'", EditText.class);
    target.mEditTextPhoneNumber = Utils.findRequiredViewAsType(source, R.id.editTextNumber, "field 'mEditTextPhoneNumber'", EditText.class);
    target.mTextViewOk = Utils.findRequiredViewAsType(source, R.id.textViewOk, "field 'mTextViewOk'", TextView.class);
    target.mTextViewCancel = Utils.findRequiredViewAsType(source, R.id.textViewCancel, "field 'mTextViewCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    AddTenantPopupActivity target = this.target;
    // target is cleared before the fields, so a second unbind call hits this check and throws
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextName = null;
    target.mEditTextPhoneNumber = null;
    target.mTextViewOk = null;
    target.mTextViewCancel = null;
  }
}
