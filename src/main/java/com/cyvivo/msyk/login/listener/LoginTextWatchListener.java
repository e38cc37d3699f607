/*
 * Text watcher that keeps a clear icon in step with an auto-complete field's contents and lets a
 * click on the icon empty that field.
 */
package com.cyvivo.msyk.login.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

public class LoginTextWatchListener implements TextWatcher {
    private ImageView mImageView;
    private AutoCompleteTextView mAutoText;

    public LoginTextWatchListener(AutoCompleteTextView autoText, ImageView imageView) {
        this.mImageView = imageView;
        this.mAutoText = autoText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including the one the icon causes: a click sets "", which comes
        // back here with length 0 and hides the icon again.
        mImageView.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutoText.setText("");
            }
        });
    }
}
