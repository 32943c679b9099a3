/*
 * Serves as the base for read-only forum lists. onCreate reads the module id, sets the list layout
 * and starts a background task that calls the subclass's load. Back on the main thread, the empty
 * view shows for a failure or an empty payload. A failure also shows the server's message or a
 * standard error. Otherwise each row is drawn with the subclass's title and text.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.forum.common.BackgroundTask;
import app.forum.service.ForumService;

import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;

import java.util.List;

/**
 * A plain list of what one forum call returns, each row showing a title and a text.
 */
public abstract class ForumListActivity<T> extends AppCompatActivity {
    public ApplicationContext appContext;
    public long moduleId;
    public ListView listView;

    /** Loads the rows; runs off the main thread. */
    public abstract ForumService.ApiResult<List<T>> load();

    public abstract String title(T row);

    public abstract String text(T row);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        // The conversation box layout supplies both the list view and the empty view that these
        // ids name.
        setContentView(R.layout.forum_conversation_box);
        listView = findViewById(R.id.list);
        new BackgroundTask<Void, Void, ForumService.ApiResult<List<T>>>() {
            @Override
            public ForumService.ApiResult<List<T>> doInBackground(Void... params) {
                return load();
            }

            @Override
            public void onPostExecute(ForumService.ApiResult<List<T>> result) {
                // Short-circuit evaluation means payload is read only when success is true; on
                // success it must not be null.
                boolean empty = !result.success || result.payload.isEmpty();
                findViewById(R.id.empty).setVisibility(empty ? View.VISIBLE : View.GONE);
                if (!result.success) {
                    Toast.makeText(ForumListActivity.this, result.message != null ? result.message
                            : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                    return;
                }
                // simple_list_item_2 has two text lines. ArrayAdapter fills text1 with toString,
                // and the override below then sets both lines from title and text, so T needs no
                // useful toString.
                listView.setAdapter(new ArrayAdapter<T>(ForumListActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, result.payload) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row = super.getView(position, convertView, parent);
                        ((TextView) row.findViewById(android.R.id.text1)).setText(title(getItem(position)));
                        ((TextView) row.findViewById(android.R.id.text2)).setText(text(getItem(position)));
                        return row;
                    }
                });
            }
        }.execute();
    }
}
