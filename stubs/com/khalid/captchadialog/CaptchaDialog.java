// Stand-in for the captcha dialog library: not the real library. Asks the sum of two random digits; the right
// answer calls captchaMatched(true) and closes, a wrong one asks a new sum, cancel closes.
package com.khalid.captchadialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class CaptchaDialog extends Dialog {
    private final Random random = new Random();
    private final TextView questionView;
    private final EditText inputView;
    private final Button okButton;
    private int answer;

    public interface CapchaDialogInterface {
        void captchaMatched(boolean matched);
    }

    public CaptchaDialog(Context context, final CapchaDialogInterface listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        questionView = new TextView(getContext());
        inputView = new EditText(getContext());
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        okButton = new Button(getContext());
        okButton.setText(android.R.string.ok);
        Button cancelButton = new Button(getContext());
        cancelButton.setId(R.id.cancel_button);
        cancelButton.setText(android.R.string.cancel);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(questionView);
        root.addView(inputView);
        root.addView(buttons);
        setContentView(root);

        newQuestion();
        okButton.setOnClickListener(v -> {
            if (inputView.getText().toString().trim().equals(String.valueOf(answer))) {
                dismiss();
                listener.captchaMatched(true);
            } else {
                newQuestion();
            }
        });
        cancelButton.setOnClickListener(v -> dismiss());
    }

    private void newQuestion() {
        int a = random.nextInt(10);
        int b = random.nextInt(10);
        answer = a + b;
        questionView.setText(a + " + " + b + " = ?");
        inputView.setText("");
    }

    /** The question, "a + b = ?". */
    public TextView getQuestionView() {
        return questionView;
    }

    public EditText getInputView() {
        return inputView;
    }

    public Button getOkButton() {
        return okButton;
    }
}
