/*
 * Binds a list of ColumnField items to rows that each hold a label and an edit box. Each box is
 * filled from the item's own column value or, when that is null, from the TableDataField that
 * valueMap holds for the field name. Names listed in skippedNames show a fixed resource string in
 * a disabled editor. Every bound row gets a TextWatcher that writes the trimmed text back into its
 * ColumnField and posts an isEditTableItem event, so items carries the edited values from then on.
 */
package obbetra.filexpert.sqloperation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.sqloperation.model.ColumnField;
import obbetra.filexpert.sqloperation.model.TableDataField;

/**
 * 可编辑条目适配器
 */
public class EditableItemAdapter extends RecyclerView.Adapter<EditableItemAdapter.EditableViewHolder>{
    private Context context;
    /**
     * Elements are cast to ColumnField in onBindViewHolder and in the watcher, so every entry must
     * be one.
     */
    private List items;
    /**是否可编辑*/
    private boolean editable = true;

    /**
     * Keyed by field name, with values cast to TableDataField; it may be null, and then only
     * column values are shown.
     */
    private Map valueMap;
    /**
     * itemValue, itemName and storedValue are overwritten on every bind, so they hold only the
     * last bound row's values.
     */
    private String itemValue;
    private String itemName;
    private String storedValue;
    /**
     * Field names that are shown as a fixed read-only string instead of their data.
     */
    private List skippedNames;

    public EditableItemAdapter(Context context, List items, boolean editable, Map valueMap, List skippedNames){
        this.context = context;
        this.items = items;
        this.editable = editable;
        this.valueMap = valueMap;
        this.skippedNames = skippedNames;
    }

    @Override
    public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return new EditableViewHolder(LayoutInflater.from(context).
                inflate(R.layout.ac, null));
    }

    @Override
    public void onBindViewHolder(final EditableViewHolder holder, final int position){
        // The old watcher must be detached before the editor is cleared and refilled; otherwise
        // the recycled row's previous watcher would write this row's text into another position's
        // ColumnField and post spurious events.
        if(holder.watcher != null){
            holder.editor.removeTextChangedListener(holder.watcher);
        }
        holder.editor.setText("");
        itemName = ((ColumnField)items.get(position)).getFieldName();
        holder.label.setText(itemName);
        // Both branches pick the text the same way: the column value first, then the valueMap
        // entry when the column value is null and valueMap exists. In both, a non-skipped editor
        // ends up focusable and enabled.
        if(editable){
            if(skippedNames.contains(itemName)){
                holder.editor.setText(context.getResources().getString(R.string.sp));
                holder.editor.setFocusable(false);
                holder.editor.setEnabled(false);
            }else{
                if(valueMap == null){
                    itemValue = ((ColumnField)items.get(position)).getColumnValue();
                    if(itemValue != null){
                        holder.editor.setText(itemValue);
                        // Puts the cursor after the last character, e.g. index 3 for "abc".
                        holder.editor.setSelection(itemValue.length());
                    }
                    holder.editor.setFocusable(true);
                    holder.editor.setEnabled(true);
                }else{
                    itemValue = ((ColumnField)items.get(position)).getColumnValue();
                    if(itemValue != null){
                        holder.editor.setText(itemValue);
                        holder.editor.setSelection(itemValue.length());
                    }else{
                        // valueMap is only consulted when the column value is null, and the entry
                        // is dereferenced directly, so each such field name needs an entry in the
                        // map.
                        storedValue = ((TableDataField)valueMap.
                                get(itemName)).getFieldData();

                        if(storedValue != null){
                            holder.editor.setText(storedValue);
                            holder.editor.setSelection(storedValue.length());
                        }
                    }
                    holder.editor.setFocusable(true);
                    holder.editor.setEnabled(true);
                }
            }
        }else{
            if(skippedNames.contains(itemName)){
                holder.editor.setText(context.getResources().getString(R.string.sp));
                holder.editor.setFocusable(false);
                holder.editor.setEnabled(false);
            }else{
                itemValue = ((ColumnField)items.get(position)).getColumnValue();
                if(itemValue != null){
                    holder.editor.setText(itemValue);
                    holder.editor.setSelection(itemValue.length());
                }else if( valueMap != null){
                    storedValue = ((TableDataField)valueMap.
                            get(itemName)).getFieldData();

                    if(storedValue != null){
                        holder.editor.setText(storedValue);
                        holder.editor.setSelection(storedValue.length());
                    }
                }
                holder.editor.setFocusable(true);
                holder.editor.setEnabled(true);
            }

        }

        // Each edit writes the trimmed text back into the ColumnField at this position, so items
        // also holds the edited result. A UiCommandEvent with isEditTableItem and no data then
        // goes to EventBus.getDefault().post.
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((ColumnField)items.get(position)).setColumnValue(s.toString().trim());
                EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.
                        isEditTableItem, null));
            }
        };
        // The watcher is attached only after the text is set, so the initial fill does not write
        // back or post an event; it keeps the position from this bind.
        holder.editor.addTextChangedListener(holder.watcher);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder keeps its watcher so that the next bind can detach it before reusing the editor.
     */
    public class EditableViewHolder extends RecyclerView.ViewHolder{
        /**编辑框标签*/
        public TextView label;
        /**编辑框*/
        public MaterialEditText editor;
        public TextWatcher watcher;

        public EditableViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView)itemView.findViewById(R.id.g6);
            this.editor = (MaterialEditText)itemView.findViewById(R.id.g7);
        }
    }



}
