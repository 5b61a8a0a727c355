package app.text.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import app.core.common.AppContextProvider;
import com.netease.hearthstoneapp.R;

/**
 * Watches an EditText and cuts input back once the text seen before an edit is longer than
 * maxLength.
 */
public class TextLengthLimitWatcher implements TextWatcher {

    private EditText editText;
    private int maxLength;
    private CharSequence previousText;
    private int selectionStart, selectionEnd;

    public TextLengthLimitWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        previousText = charSequence;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Over the limit, the char before the cursor and any selection are deleted, the text is
        // re-set and the cursor moves to the end; with the cursor at the start only the toast shows.
        selectionStart = editText.getSelectionStart();
        selectionEnd = editText.getSelectionEnd();
        if (previousText.length() > maxLength) {
            Toast.makeText(AppContextProvider.getContext(), R.string.edittext_length_tips, Toast.LENGTH_SHORT).show();
            if (selectionStart > 0) {
                editable.delete(selectionStart - 1, selectionEnd);
                editText.setText(editable);
                editText.setSelection(editText.length());
            }
        }
    }
}
