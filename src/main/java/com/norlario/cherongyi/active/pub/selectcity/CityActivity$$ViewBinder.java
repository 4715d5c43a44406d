/*
 * Butter Knife binder for CityActivity. bind looks up textLocationCity and stores it in the
 * activity's field, then routes buttonLocation clicks to onButtonLocation through a debouncing
 * listener. unbind clears only the text field; the click listener stays on the button.
 */
package com.norlario.cherongyi.active.pub.selectcity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norlario.cherongyi.R;

public class CityActivity$$ViewBinder<T extends CityActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks this id, rather than leaving the
    // field null.
    view = finder.findRequiredView(source, R.id.textLocationCity, "field 'textLocationCity'");
    target.textLocationCity = finder.castView(view, R.id.textLocationCity, "field 'textLocationCity'");
    view = finder.findRequiredView(source, R.id.buttonLocation, "method 'onButtonLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onButtonLocation();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.textLocationCity = null;
  }
}
