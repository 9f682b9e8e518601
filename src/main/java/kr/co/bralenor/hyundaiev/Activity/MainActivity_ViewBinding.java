/*
 * Connects a MainActivity to its layout. The constructor looks up three text views and stores them
 * in the activity's fields. It then finds three clickable views and attaches listeners that call
 * the activity's click handlers. Those clickable views are kept in fields so that unbind can
 * detach their listeners later. unbind can succeed only once for each binding.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.co.bralenor.hyundaiev.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View imageViewSettingView;

  private View textViewTenantRegistrationView;

  private View textViewTenantAddView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the field if the id is missing or the view
    // is not a TextView.
    target.mTextViewApartmentName = Utils.findRequiredViewAsType(source, R.id.textViewApartmentName, "field 'mTextViewApartmentName'", TextView.class);
    target.mTextViewDongHo = Utils.findRequiredViewAsType(source, R.id.textViewDongHo, "field 'mTextViewDongHo'", TextView.class);
    target.mTextViewOpenState = Utils.findRequiredViewAsType(source, R.id.textViewOpenState, "field 'mTextViewOpenState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imageViewSetting, "method 'onClickSetting'");
    imageViewSettingView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so onClickSetting is not run
    // twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewTenantRegistration, "method 'onClickTenantRegistration'");
    textViewTenantRegistrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTenantRegistration();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewTenantAdd, "method 'onClickTenantAdd'");
    textViewTenantAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTenantAdd();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is cleared before anything else, so a second call throws here instead of touching
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewApartmentName = null;
    target.mTextViewDongHo = null;
    target.mTextViewOpenState = null;

    // Removing each listener drops the anonymous class's reference to the activity, so the views
    // no longer keep the activity reachable.
    imageViewSettingView.setOnClickListener(null);
    imageViewSettingView = null;
    textViewTenantRegistrationView.setOnClickListener(null);
    textViewTenantRegistrationView = null;
    textViewTenantAddView.setOnClickListener(null);
    textViewTenantAddView = null;
  }
}
