/*
 * Focus listener that shows a field's clear icon only while the field has focus and holds text,
 * and lets a click on the icon empty the paired text view.
 */
package com.cyvivo.msyk.login.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LoginFocusChangeListener implements View.OnFocusChangeListener {
    private ImageView mImageView;
    private TextView mTextView;

    public LoginFocusChangeListener(TextView textView, ImageView imageView) {
        this.mTextView = textView;
        this.mImageView = imageView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Visibility is judged from the text at the moment focus arrives, and the clearing
            // click handler is installed again on each focus gain.
            mImageView.setVisibility(mTextView.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTextView.setText("");

                }
            });
        } else {
            mImageView.setVisibility(View.INVISIBLE);
        }
    }

}
