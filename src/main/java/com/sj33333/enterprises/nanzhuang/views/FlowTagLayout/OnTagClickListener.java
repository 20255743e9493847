/*
 * Callback for a tapped tag, giving its layout, view and adapter position.
 */
package com.sj33333.enterprises.nanzhuang.views.FlowTagLayout;

import android.view.View;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
