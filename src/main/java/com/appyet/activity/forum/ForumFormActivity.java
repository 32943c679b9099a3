/*
 * Serves as the base for the forum's one-screen forms. onCreate asks the subclass for its field
 * hints and button label, builds an EditText for each hint, and reads the module id from
 * ARG_MODULE_ID. send collects the trimmed values in field order and calls submit on a background
 * task. Back on the main thread, it either calls done or shows the result's message, falling back
 * to a standard error text.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.forum.common.BackgroundTask;
import app.forum.service.ForumService;

import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;

/**
 * A forum form: one field for each hint, and a button that sends them to the forum off the main
 * thread; a failure shows the server's message.
 */
public abstract class ForumFormActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public long moduleId;
    /**
     * One field per hint, in the same order, so a subclass reads values[i] by the position of its
     * hint.
     */
    public EditText[] fields;

    /** The hint of each field, in order. */
    public abstract int[] hints();

    public abstract int submitLabel();

    /** Sends the values; runs off the main thread. */
    public abstract ForumService.ActionResult submit(String[] values);

    /** After a successful submit, on the main thread. */
    public abstract void done(String[] values);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        // Defaults to 0 when the starter gave no module id.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setContentView(R.layout.forum_form);
        LinearLayout form = findViewById(R.id.form_fields);
        int[] hints = hints();
        fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(hints[i]);
            // A field is masked when its hint is the password string, so any subclass gets masking
            // just by listing that hint.
            if (hints[i] == R.string.password) {
                fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Inserting at index i keeps the fields in hint order, ahead of any views the layout
            // already placed in that container.
            form.addView(fields[i], i);
        }
        Button submit = findViewById(R.id.form_submit);
        submit.setText(submitLabel());
        submit.setOnClickListener(v -> send());
    }

    public void send() {
        final String[] values = new String[fields.length];
        // Values are read from the views here on the main thread before the task starts, so submit
        // only ever sees plain strings.
        for (int i = 0; i < fields.length; i++) values[i] = fields[i].getText().toString().trim();
        new BackgroundTask<Void, Void, ForumService.ActionResult>() {
            @Override
            public ForumService.ActionResult doInBackground(Void... params) {
                return submit(values);
            }

            @Override
            public void onPostExecute(ForumService.ActionResult result) {
                // submit must return a result, never null, because its success flag is read here.
                if (result.success) {
                    done(values);
                } else {
                    Toast.makeText(ForumFormActivity.this, result.message != null ? result.message
                            : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
