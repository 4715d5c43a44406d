/*
 * Wires ImageSelectActivity's recyclerView and titleView fields to the views with the same ids in
 * the given source, and clears both again on unbind.
 */
package com.norlario.cherongyi.active.pub.selectimage;

import android.view.View;

import butterknife.ButterKnife;

import com.norlario.cherongyi.R;

public class ImageSelectActivity$$ViewBinder<T extends com.norlario.cherongyi.active.pub.selectimage.ImageSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.titleView, "field 'titleView'");
  }

  /**
   * Nulls both fields so the activity no longer holds the views once unbound.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.titleView = null;
  }
}
