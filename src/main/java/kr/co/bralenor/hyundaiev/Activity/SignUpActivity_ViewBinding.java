/*
 * Binds the sign-up screen's views to the activity and routes its two taps to it. The constructor
 * looks up four text fields and two check boxes inside the source view and stores them on the
 * activity. It also attaches click listeners that call the activity's back and registration
 * handlers. Calling unbind releases those references exactly once.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.co.bralenor.hyundaiev.R;

public class SignUpActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so it also marks whether the bindings are still live.
   */
  private SignUpActivity target;

  /**
   * Kept only so unbind can detach the listener attached to this view.
   */
  private View linearLayoutBackView;

  private View textViewRegistrationView;

  public SignUpActivity_ViewBinding(SignUpActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.mEditTextName = Utils.findRequiredViewAsType(source, R.id.editTextName, "field 'mEditTextName'", EditText.class);
    target.mEditTextPhoneNumber = Utils.findRequiredViewAsType(source, R.id.editTextPhoneNumber, "field 'mEditTextPhoneNumber'", EditText.class);
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.editTextEmail, "field 'mEditTextEmail'", EditText.class);
    target.mEditTextBirth = Utils.findRequiredViewAsType(source, R.id.editTextBirth, "field 'mEditTextBirth'", EditText.class);
    target.mCheckBoxMale = Utils.findRequiredViewAsType(source, R.id.checkBoxMale, "field 'mCheckBoxMale'", CheckBox.class);
    target.mCheckBoxFemale = Utils.findRequiredViewAsType(source, R.id.checkBoxFemale, "field 'mCheckBoxFemale'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.linearLayoutBack, "method 'onClickBack'");
    linearLayoutBackView = view;
    // The debouncing listener drops a second tap that arrives before the first is handled, so the
    // handler does not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewRegistration, "method 'onClickRegistration'");
    textViewRegistrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRegistration();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextName = null;
    target.mEditTextPhoneNumber = null;
    target.mEditTextEmail = null;
    target.mEditTextBirth = null;
    target.mCheckBoxMale = null;
    target.mCheckBoxFemale = null;

    // Removing the listeners drops the anonymous classes that still hold the activity.
    linearLayoutBackView.setOnClickListener(null);
    linearLayoutBackView = null;
    textViewRegistrationView.setOnClickListener(null);
    textViewRegistrationView = null;
  }
}
