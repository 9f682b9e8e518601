/*
 * Wires AddTenantActivity's layout to its fields and click handlers. The constructor looks up each
 * view under the source root, assigns the search box and the tenant list to the activity, and
 * attaches debounced listeners that call onClickSetting and onClickBack. unbind undoes all of it
 * and may run only once per binding.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.co.bralenor.hyundaiev.R;

public class AddTenantActivity_ViewBinding implements Unbinder {
  private AddTenantActivity target;

  private View imageViewSettingView;

  private View imageViewBackView;

  public AddTenantActivity_ViewBinding(AddTenantActivity target) {
    // Uses the window's decor view as the root, so the activity's content must already be set when
    // this runs, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public AddTenantActivity_ViewBinding(final AddTenantActivity target, View source) {
    this.target = target;

    View view;
    target.mEditTextSearch = Utils.findRequiredViewAsType(source, R.id.editTextSearch, "field 'mEditTextSearch'", EditText.class);
    target.mRecyclerViewTenant = Utils.findRequiredViewAsType(source, R.id.recyclerViewTenant, "field 'mRecyclerViewTenant'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.imageViewSetting, "method 'onClickSetting'");
    // The view is kept so that unbind can detach its listener later.
    imageViewSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewBack, "method 'onClickBack'");
    imageViewBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    AddTenantActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must call it exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextSearch = null;
    target.mRecyclerViewTenant = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reach the activity.
    imageViewSettingView.setOnClickListener(null);
    imageViewSettingView = null;
    imageViewBackView.setOnClickListener(null);
    imageViewBackView = null;
  }
}
