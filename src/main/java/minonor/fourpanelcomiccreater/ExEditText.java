/*
 * Text field that copies every edit into the shared comic text and redraws the linked
 * EditTextImageView, so its text box follows typing. setCommon must be called before the first
 * edit, because afterTextChanged uses both common and et.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class ExEditText extends EditText implements TextWatcher {
    private Common common;
    private EditTextImageView et;

    public ExEditText(Context context) {
        super(context);
        initView(context);
    }

    public ExEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setCommon(Common common, EditTextImageView et) {
        this.common = common;
        this.et = et;
    }

    private void initView(Context context) {
        // The field listens to its own changes; only afterTextChanged acts, and the other two
        // callbacks just log.
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("TextChange", "before");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("TextChange", "change");
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("TextChange", "after");
        // invalidate leads to onDraw, which reads comicText to rebuild the text box.
        common.comicCreater.comicText = s.toString();
        et.invalidate();
    }
}
