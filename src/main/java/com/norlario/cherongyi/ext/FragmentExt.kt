package com.norlario.cherongyi.ext

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's root view, as onCreateView returned it; throws once the view is gone.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
