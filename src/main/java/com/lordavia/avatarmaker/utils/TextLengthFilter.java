/*
 * Caps an edit field's length. For each edit it computes the room left after the replaced range,
 * truncates the incoming text to fit, and shows a toast when input is cut.
 */
package com.lordavia.avatarmaker.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * text限制输入字数
 */
public class TextLengthFilter implements InputFilter {
    private int maxLength;
    private Context context;
     public TextLengthFilter(int mMaxLength, Context context){
         super();
         maxLength = mMaxLength;
         this.context = context;
     }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //获得剩余字数
        int leftLength = maxLength - (dest.length()- (dend -dstart));
        //获得即将输入字符的长度
        int textLength = end - start;

        // Example: max 10, current length 8, replacing 2 characters leaves 4. Pasting 6 characters
        // then shows the toast and keeps the first 4.
        if(leftLength < textLength){
            showToast("最多只能输入"+maxLength+"个字",context);
        }

        // A deletion has textLength 0, so it raises no toast. Returning "" here still lets it
        // through, because its replacement is empty anyway. A null return accepts the input
        // unchanged.
        if(leftLength <=0){
            //如果字符已经达到上限,则不允许输入
            return "";
        }else if(leftLength < textLength){
            //如果剩余字数,小于即将输入的字符的长度,则很抱歉,没有空间停靠了.
            return source.subSequence(start, start+leftLength);
        }else {
            //其他情况,则接受所有输入
            return null;
        }
    }

    /**
     * 显示Toast
     */
    private void showToast(String content, Context context) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
