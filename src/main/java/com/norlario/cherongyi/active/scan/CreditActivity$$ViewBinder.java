/*
 * Binds CreditActivity's three text views, image view and three button layouts to the views with
 * the same ids, and routes clicks on the three buttons to its onViewClicked. Unbind clears every
 * field bind set, while the click listeners stay attached to the views.
 */
package com.norlario.cherongyi.active.scan;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norlario.cherongyi.R;

public class CreditActivity$$ViewBinder<T extends com.norlario.cherongyi.active.scan.CreditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails with its description string when the layout lacks that id.
   * castView then casts the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textCredit, "field 'textCredit'");
    target.textCredit = finder.castView(view, R.id.textCredit, "field 'textCredit'");
    view = finder.findRequiredView(source, R.id.textTime, "field 'textTime'");
    target.textTime = finder.castView(view, R.id.textTime, "field 'textTime'");
    view = finder.findRequiredView(source, R.id.textDesc, "field 'textDesc'");
    target.textDesc = finder.castView(view, R.id.textDesc, "field 'textDesc'");
    // The description names both the field and the method, so the error for a missing view says
    // what needed it.
    view = finder.findRequiredView(source, R.id.buttonXinche, "field 'buttonXinche' and method 'onViewClicked'");
    target.buttonXinche = finder.castView(view, R.id.buttonXinche, "field 'buttonXinche'");
    // A debouncing listener ignores a repeat click that arrives right after one it just handled.
    // p0 is the clicked view, which onViewClicked switches on by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buttonErshouche, "field 'buttonErshouche' and method 'onViewClicked'");
    target.buttonErshouche = finder.castView(view, R.id.buttonErshouche, "field 'buttonErshouche'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buttonZuche, "field 'buttonZuche' and method 'onViewClicked'");
    target.buttonZuche = finder.castView(view, R.id.buttonZuche, "field 'buttonZuche'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.imageCredit, "field 'imageCredit'");
    target.imageCredit = finder.castView(view, R.id.imageCredit, "field 'imageCredit'");
  }

  @Override public void unbind(T target) {
    target.textCredit = null;
    target.textTime = null;
    target.textDesc = null;
    target.buttonXinche = null;
    target.buttonErshouche = null;
    target.buttonZuche = null;
    target.imageCredit = null;
  }
}
