/*
 * Connects RegistrationTenantActivity's views and clicks. The constructor puts the apartment
 * spinner and the dong and ho edit texts into the activity's fields. It binds the back layout and
 * the apply text to onClickBack and onClickApply through debounced listeners. unbind reverses this
 * by nulling the fields and removing the listeners, and must run only once.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.co.bralenor.hyundaiev.R;

public class RegistrationTenantActivity_ViewBinding implements Unbinder {
  private RegistrationTenantActivity target;

  private View linearLayoutBackView;

  private View textViewApplyView;

  public RegistrationTenantActivity_ViewBinding(RegistrationTenantActivity target) {
    // The decor view is the lookup root, so setContentView must have run first. A missing id or a
    // wrong type makes the required lookup throw, with the quoted field or method name in its
    // message.
    this(target, target.getWindow().getDecorView());
  }

  public RegistrationTenantActivity_ViewBinding(final RegistrationTenantActivity target, View source) {
    this.target = target;

    View view;
    target.mSpinnerApartment = Utils.findRequiredViewAsType(source, R.id.spinnerApartment, "field 'mSpinnerApartment'", Spinner.class);
    target.mEditTextDong = Utils.findRequiredViewAsType(source, R.id.editTextDong, "field 'mEditTextDong'", EditText.class);
    target.mEditTextHo = Utils.findRequiredViewAsType(source, R.id.editTextHo, "field 'mEditTextHo'", EditText.class);
    view = Utils.findRequiredView(source, R.id.linearLayoutBack, "method 'onClickBack'");
    linearLayoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewApply, "method 'onClickApply'");
    textViewApplyView = view;
    // Debouncing keeps quick repeated taps from all reaching onClickApply, each call of which can
    // send a post.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickApply();
      }
    });
  }

  @Override
  public void unbind() {
    RegistrationTenantActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of touching views that are already
    // null.
    this.target = null;

    target.mSpinnerApartment = null;
    target.mEditTextDong = null;
    target.mEditTextHo = null;

    linearLayoutBackView.setOnClickListener(null);
    linearLayoutBackView = null;
    textViewApplyView.setOnClickListener(null);
    textViewApplyView = null;
  }
}
