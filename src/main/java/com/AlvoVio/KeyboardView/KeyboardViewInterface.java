/*
 * Callback contract that CustomKeyboardView invokes when digit or clear keys are released.
 */
package com.AlvoVio.KeyboardView;

public interface KeyboardViewInterface {
    public interface OnClickListener{
        public void onKeyClick(int keypadNumber);
        
        public void onClearKeyClick();
    }
}
