/*
 * Generated ButterKnife binding that fills IrImageActivity's three annotated view fields and later
 * clears them. The one-argument constructor searches the window's decor view. The two-argument
 * constructor looks up each id in the given source and requires it to exist with the declared
 * type. unbind sets the fields back to null and may run only once.
 */
package com.taltatix.eclients.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

public class IrImageActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and used as the marker for whether the bindings are
     * still active.
     */
    private IrImageActivity target;

    @UiThread
    public IrImageActivity_ViewBinding(IrImageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IrImageActivity_ViewBinding(IrImageActivity target, View source) {
        this.target = target;
        target.imageDetails = Utils.findRequiredViewAsType(source, R.id.tv_image_detail, "field 'imageDetails'", TextView.class);
        target.contractName = Utils.findRequiredViewAsType(source, R.id.tv_contract_name, "field 'contractName'", TextView.class);
        target.btnControl = Utils.findRequiredViewAsType(source, R.id.btn_control, "field 'btnControl'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IrImageActivity target = this.target;
        // A second unbind finds the target already cleared and fails here instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.imageDetails = null;
        target.contractName = null;
        target.btnControl = null;
    }
}
