/*
 * Binds stored measurements to rows of a RecyclerView list and handles their deletion. An empty
 * list still reports one row, which bindItem turns into the empty-state text. Each bound row
 * stores its record id in the holder. The holder's delete button asks for confirmation, then
 * deletes that record from the database, removes it from the shared list and notifies the adapter
 * at the same position.
 */
package app.heartrate.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.heartrate.DialogUtils;
import database.DatabaseHelper;
import java.util.List;
import model.MeasurementRecord;
import com.solvarix.healthwatcher.R;

public class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * Stored as passed, not copied, so deletions here also change the caller's list.
     */
    private List items;
    private boolean empty;
    private Activity activity;

    public HistoryAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
        empty = items.isEmpty();
    }

    /**
     * The record is looked up through holder.getAdapterPosition(), not through the position argument.
     */
    public void bindItem(HistoryViewHolder holder, int position) {
        // An empty list reaches here only as the single placeholder row counted by getItemCount.
        if (!items.isEmpty()) {
            MeasurementRecord item = (MeasurementRecord) items.get(holder.getAdapterPosition());
            // A null note and an empty note both hide the note line.
            if (item.getNote() != null && !item.getNote().isEmpty()) {
                holder.noteText.setText(Html.fromHtml(activity.getString(R.string.note_format, DialogUtils.mapStoreName(item.getNote(), activity))));
                holder.noteText.setVisibility(View.VISIBLE);
            } else {
                holder.noteText.setVisibility(View.GONE);
            }

            int bpm = item.getBpm();
            holder.bpmText.setText(String.valueOf(bpm));
            holder.valueLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DialogUtils.getBpmDrawable(bpm, activity), null, null, null);
            // Level and trend icons are set only when the label map has an entry for the value.
            if (HistoryFragment.buildLabelMap(activity).get(item.getLevel()) != null) {
                holder.levelIconLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        androidx.core.content.ContextCompat.getDrawable(activity, (Integer) HistoryFragment.buildLabelMap(activity).get(item.getLevel())), null);
            }

            if (HistoryFragment.buildLabelMap(activity).get(item.getTrend()) != null) {
                holder.trendIconLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        androidx.core.content.ContextCompat.getDrawable(activity, (Integer) HistoryFragment.buildLabelMap(activity).get(item.getTrend())), null);
            }
            holder.valueLabel.setText(DialogUtils.getBpmLabel(bpm, activity));
            holder.timeText.setText(item.getDateLabel());
            // Read by the delete click, so it must match the record the holder currently shows.
            holder.recordId = item.getId();
        } else {
            holder.contentContainer.setVisibility(View.GONE);
            holder.emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);
        return new HistoryAdapter.HistoryViewHolder(v, this.activity);
    }

    @Override
    public int getItemCount() {
        // Never 0: an empty list gives one placeholder row, while 3 records give 3 rows.
        return items.isEmpty() ? 1 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView noteText;
        public TextView trendIconLabel;
        public TextView bpmText;
        public TextView levelIconLabel;
        public TextView timeText;
        public ImageView deleteButton;
        public TextView valueLabel;
        public int recordId;
        private TextView emptyText;
        private LinearLayout contentContainer;

        public HistoryViewHolder(View view, Context context) {
            super(view);
            noteText = view.findViewById(R.id.note_text);
            trendIconLabel = view.findViewById(R.id.trend_label);
            bpmText = view.findViewById(R.id.bpm_text);
            levelIconLabel = view.findViewById(R.id.level_label);
            timeText = view.findViewById(R.id.time_text);
            deleteButton = view.findViewById(R.id.delete_button);
            valueLabel = view.findViewById(R.id.bpm_label);
            emptyText = view.findViewById(R.id.empty_text);
            contentContainer = view.findViewById(R.id.item_content);
            // Set once per holder. At click time it reads recordId and getAdapterPosition(), so it acts on
            // whichever record the holder shows then.
            deleteButton.setOnClickListener(v -> onDeleteClicked(v));
        }

        /**
         * Not cancelable, so only the two buttons close it; id and position were captured when the
         * delete button was pressed.
         */
        private void showDeleteConfirm(int id, int position) {
            (new AlertDialog.Builder(activity))
                    .setCancelable(false)
                    .setIcon(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.ic_delete))
                    .setTitle(activity.getString(R.string.delete_title))
                    .setPositiveButton(
                            activity.getString(R.string.yes),
                            (dialog, which) -> deleteItem(position, id, dialog, which)
                    ).setNegativeButton(
                            activity.getString(R.string.cancel),
                            (dialog, which) -> dismissDialog(dialog, which)
                    ).create().show();
        }

        /**
         * The record is deleted from the database first, then from the list, then notifyItemRemoved(position) is
         * called with the same position.
         */
        private void deleteItem(int position, int id, DialogInterface dialog, int which) {
            Log.i("REPORT","before delete item : " + position + "--" + items.size() + "==" + id);
            new DatabaseHelper(activity).deleteRecord(id);
            // position is an int, so this removes by index rather than by object.
            items.remove(position);
            // After the last record is removed, getItemCount still returns 1 for the placeholder,
            // so that row is changed instead of removed and rebinds as the empty text.
            if (items.isEmpty()) {
                HistoryAdapter.this.notifyItemChanged(position);
            } else {
                HistoryAdapter.this.notifyItemRemoved(position);
            }
            dialog.dismiss();
        }

        /**
         * Cancel only closes the dialog; nothing is deleted.
         */
        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private void onDeleteClicked(View v) {
            int id = recordId;
            // The live position is used because earlier deletions may have shifted rows since this
            // holder was bound.
            int position = getAdapterPosition();
            // A row that is being laid out again has no position yet.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            showDeleteConfirm(id, position);
        }
    }
}
