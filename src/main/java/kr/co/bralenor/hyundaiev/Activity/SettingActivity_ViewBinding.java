/*
 * Binds a SettingActivity to the views of its layout. Each required view is found by resource id,
 * typed references are stored in the activity's fields, and click listeners are attached that
 * forward taps to the activity's handler methods. All binding happens in the constructor, and
 * unbind() reverses it: it clears the activity's fields, detaches every listener and drops the
 * stored views. The target field is the shared state between the two, set once at construction and
 * cleared by the first unbind.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xw.repo.BubbleSeekBar;

import kr.co.bralenor.hyundaiev.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the bindings. It is non-null from construction until unbind(), and
   * null afterwards marks the bindings as cleared.
   */
  private SettingActivity target;

  /**
   * One of these view fields exists for each view that gets a click listener, so unbind() can
   * detach it later. This includes views the activity itself keeps no field for.
   */
  private View view2131165322;

  private View view2131165321;

  private View view2131165325;

  private View view2131165324;

  private View view2131165328;

  private View view2131165327;

  private View view2131165331;

  private View view2131165330;

  private View view2131165337;

  private View view2131165332;

  private View view2131165333;

  private View view2131165436;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the lookup root, so ids are searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A required view that is absent from source makes the lookup throw, and the description string
   * tells which field or method needed it. The anonymous listeners capture target, which is why it
   * is final.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Menu 1-3 rows and the menu 6 row need both a field and a click handler. They are fetched
    // once into the local view, then cast into the field and stored for unbinding.
    view = Utils.findRequiredView(source, R.id.layoutMenu1Normal, "field 'mLayoutMenu1Normal' and method 'onClickMenu1'");
    target.mLayoutMenu1Normal = Utils.castView(view, R.id.layoutMenu1Normal, "field 'mLayoutMenu1Normal'", LinearLayout.class);
    view2131165322 = view;
    // The debouncing listener drops further clicks until the current one has been handled, so a
    // quick double tap calls onClickMenu1 once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu1();
      }
    });
    // These detail containers are bound as fields only, with no listener, so no view field is kept
    // for them.
    target.mLayoutMenu1Detail = Utils.findRequiredViewAsType(source, R.id.layoutMenu1Detail, "field 'mLayoutMenu1Detail'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutMenu1DetailTitle, "field 'mLayoutMenu1DetailTitle' and method 'onClickMenu1Detail'");
    target.mLayoutMenu1DetailTitle = Utils.castView(view, R.id.layoutMenu1DetailTitle, "field 'mLayoutMenu1DetailTitle'", LinearLayout.class);
    view2131165321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu1Detail();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutMenu2Normal, "field 'mLayoutMenu2Normal' and method 'onClickMenu2'");
    target.mLayoutMenu2Normal = Utils.castView(view, R.id.layoutMenu2Normal, "field 'mLayoutMenu2Normal'", LinearLayout.class);
    view2131165325 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu2();
      }
    });
    target.mLayoutMenu2Detail = Utils.findRequiredViewAsType(source, R.id.layoutMenu2Detail, "field 'mLayoutMenu2Detail'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutMenu2DetailTitle, "field 'mLayoutMenu2DetailTitle' and method 'onClickMenu2Detail'");
    target.mLayoutMenu2DetailTitle = Utils.castView(view, R.id.layoutMenu2DetailTitle, "field 'mLayoutMenu2DetailTitle'", LinearLayout.class);
    view2131165324 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu2Detail();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutMenu3Normal, "field 'mLayoutMenu3Normal' and method 'onClickMenu3'");
    target.mLayoutMenu3Normal = Utils.castView(view, R.id.layoutMenu3Normal, "field 'mLayoutMenu3Normal'", LinearLayout.class);
    view2131165328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu3();
      }
    });
    target.mLayoutMenu3Detail = Utils.findRequiredViewAsType(source, R.id.layoutMenu3Detail, "field 'mLayoutMenu3Detail'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutMenu3DetailTitle, "field 'mLayoutMenu3DetailTitle' and method 'onClickMenu3Detail'");
    target.mLayoutMenu3DetailTitle = Utils.castView(view, R.id.layoutMenu3DetailTitle, "field 'mLayoutMenu3DetailTitle'", LinearLayout.class);
    view2131165327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu3Detail();
      }
    });
    // Menu 6 differs from menus 1-3: its detail title is bound further down with a click handler
    // but no activity field.
    view = Utils.findRequiredView(source, R.id.layoutMenu6Normal, "field 'mLayoutMenu6Normal' and method 'onClickMenu6'");
    target.mLayoutMenu6Normal = Utils.castView(view, R.id.layoutMenu6Normal, "field 'mLayoutMenu6Normal'", LinearLayout.class);
    view2131165331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu6();
      }
    });
    target.mLayoutMenu6Detail = Utils.findRequiredViewAsType(source, R.id.layoutMenu6Detail, "field 'mLayoutMenu6Detail'", LinearLayout.class);
    // The two floor inputs, the open-time label and both seek bars are bound as fields only. The
    // activity reads or updates them but does not receive clicks from them.
    target.mEditTextFloor = Utils.findRequiredViewAsType(source, R.id.editTextFloor, "field 'mEditTextFloor'", EditText.class);
    target.mEditTextTargetFloor = Utils.findRequiredViewAsType(source, R.id.editTextTargetFloor, "field 'mEditTextTargetFloor'", EditText.class);
    target.mTextViewOpenTime = Utils.findRequiredViewAsType(source, R.id.textViewOpenTime, "field 'mTextViewOpenTime'", TextView.class);
    target.mSeekBarTime = Utils.findRequiredViewAsType(source, R.id.seekBarTime, "field 'mSeekBarTime'", BubbleSeekBar.class);
    target.mSeekBarRssi = Utils.findRequiredViewAsType(source, R.id.seekBarRssi, "field 'mSeekBarRssi'", BubbleSeekBar.class);
    // Back, menu 6 detail title, check app, delete app and save only trigger methods. Their views
    // are held solely by this object so the listeners can be removed in unbind().
    view = Utils.findRequiredView(source, R.id.linearLayoutBack, "method 'onClickBack'");
    view2131165337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutMenu6DetailTitle, "method 'onClickMenu6Detail'");
    view2131165330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu6Detail();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutMenuCheckApp, "method 'onClickCheckApp'");
    view2131165332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutMenuDeleteApp, "method 'onClickDeleteApp'");
    view2131165333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeleteApp();
      }
    });
    // Save is the last binding. Any handler may run once the constructor returns, so the activity
    // should expect clicks as soon as binding finishes.
    view = Utils.findRequiredView(source, R.id.textViewSave, "method 'onClickSave'");
    view2131165436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local before this.target is cleared, so the remaining steps can
    // still reach the activity's fields.
    SettingActivity target = this.target;
    // A second unbind() throws instead of silently doing nothing, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields stops it from holding views after unbind.
    target.mLayoutMenu1Normal = null;
    target.mLayoutMenu1Detail = null;
    target.mLayoutMenu1DetailTitle = null;
    target.mLayoutMenu2Normal = null;
    target.mLayoutMenu2Detail = null;
    target.mLayoutMenu2DetailTitle = null;
    target.mLayoutMenu3Normal = null;
    target.mLayoutMenu3Detail = null;
    target.mLayoutMenu3DetailTitle = null;
    target.mLayoutMenu6Normal = null;
    target.mLayoutMenu6Detail = null;
    target.mEditTextFloor = null;
    target.mEditTextTargetFloor = null;
    target.mTextViewOpenTime = null;
    target.mSeekBarTime = null;
    target.mSeekBarRssi = null;

    // Each listener captured the activity. Removing it stops a late tap from calling into the
    // activity, and nulling the field releases the view. The pairs follow the same order as the
    // constructor, with back moved before the other listener-only views.
    view2131165322.setOnClickListener(null);
    view2131165322 = null;
    view2131165321.setOnClickListener(null);
    view2131165321 = null;
    view2131165325.setOnClickListener(null);
    view2131165325 = null;
    view2131165324.setOnClickListener(null);
    view2131165324 = null;
    view2131165328.setOnClickListener(null);
    view2131165328 = null;
    view2131165327.setOnClickListener(null);
    view2131165327 = null;
    view2131165331.setOnClickListener(null);
    view2131165331 = null;
    view2131165337.setOnClickListener(null);
    view2131165337 = null;
    view2131165330.setOnClickListener(null);
    view2131165330 = null;
    view2131165332.setOnClickListener(null);
    view2131165332 = null;
    view2131165333.setOnClickListener(null);
    view2131165333 = null;
    view2131165436.setOnClickListener(null);
    view2131165436 = null;
  }
}
