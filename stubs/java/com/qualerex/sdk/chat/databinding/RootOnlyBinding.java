// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the base of the stand-in's
// bindings of the SDK layouts that nothing in the app shows (see DataBinderMapperImpl): each
// binds only its layout's root, which has no variables.
package com.qualerex.sdk.chat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

abstract class RootOnlyBinding extends ViewDataBinding {
    RootOnlyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
