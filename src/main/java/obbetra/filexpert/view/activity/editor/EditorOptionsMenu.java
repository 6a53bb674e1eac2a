/*
 * Builds the text editor's option panels: an exit prompt, a main menu, an encoding list and a
 * font-size slider, each shown through DialogManager. Both lists share one adapter, which is
 * switched by a flag between two lists of string resource IDs. Each row's tag holds its ID, and
 * clicks are dispatched on that ID. The chosen encoding and font size are persisted through
 * PreferenceUtils under "txt_encode" and "font_size". release() sets the activity reference to
 * null, so no menu or dialog may be shown after it.
 */
package obbetra.filexpert.view.activity.editor;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.dialog.FeAlertDialog.AlertDialogBuilder;
import obbetra.filexpert.view.customview.popup.DialogManager;
import obbetra.filexpert.view.operation.dialog.OperationDialog.Builder;
import obbetra.filexpert.view.operation.dialog.OperationDialog2;

public class EditorOptionsMenu
{
    /**
     * Shared by every dialog and by the adapter's binding and clicks; it is set by the constructor
     * and nulled by release().
     */
    private FeEditorActivity activity;
    /**
     * String resource IDs of the main menu rows, in display order; each ID is both the row's label
     * and the key that onClick switches on.
     */
    private ArrayList mainOptionIds;
    /**
     * String resource IDs of the encoding rows; the chosen ID itself is stored as the "txt_encode"
     * preference and passed to reloadWithEncoding.
     */
    private ArrayList encodingOptionIds;
    
    public EditorOptionsMenu(FeEditorActivity activity)
    {
        this.activity = (activity);
        
        // Fields are still null when the constructor runs, so both lists are always built here.
        if (mainOptionIds == null)
        {
            mainOptionIds = new ArrayList();
            mainOptionIds.add(R.string.c9);
            mainOptionIds.add(R.string.up);
            mainOptionIds.add(R.string.hy);
        }
        
        if (encodingOptionIds == null)
        {
            encodingOptionIds = new ArrayList();
            encodingOptionIds.add(R.string.za);
            encodingOptionIds.add(R.string.z9);
            encodingOptionIds.add(R.string.z_);
            encodingOptionIds.add(R.string.z8);
            encodingOptionIds.add(R.string.z7);
        }
        
    }
    
    public void release()
    {
        activity = (null);
    }
    
    /**
     * The negative button closes the editor without saving; the positive button saves and then
     * closes. Both then dismiss the dialog through DialogManager.
     */
    public void showExitDialog()
    {
        AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
        builder.setMessage(R.string.g8);
        builder.setNegativeButton(R.string.c4, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                activity.finish();
                DialogManager.dismiss();
            }
        });
        
        builder.setPositiveButton(R.string.mz, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Saving runs before finish, so the text is written before the activity is closed.
                activity.save();
                activity.finish();
                DialogManager.dismiss();
            }
        });
        DialogManager.show(builder.create());
    }
    
    /**
     * The panel is inflated with the passed activity, while the adapter's binding and clicks use
     * the field set in the constructor.
     */
    public void showMainMenu(FeEditorActivity activity)
    {
        View mainView = View.inflate(activity, R.layout.ah, null);
        RecyclerView listView = (RecyclerView) mainView.findViewById(R.id.gj);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        OptionAdapter adapter = new OptionAdapter(false);
        // Panel height is 48dp per row plus 20dp; with the three main options this is 3*48+20 =
        // 164dp, converted to pixels.
        int height = this.mainOptionIds.size() * DensityUtils.dpToPx(48) + DensityUtils.dpToPx(20);
        DialogManager.showPanel(activity, mainView, true, height);
        listView.setAdapter(adapter);
        listView.setOnClickListener(adapter);
    }
    
    public void showEncodingMenu()
    {
        View mainView = View.inflate(this.activity, R.layout.ah, null);
        // The tab view is hidden here, and the title is set on the dialog builder instead.
        TextView tabView = (TextView) mainView.findViewById(R.id.gh);
        tabView.setVisibility(View.GONE);
        RecyclerView listView = (RecyclerView) mainView.findViewById(R.id.gj);
        listView.setLayoutManager(new LinearLayoutManager(this.activity));
        OptionAdapter adapter = new OptionAdapter(true);
        listView.setAdapter(adapter);
        listView.setOnClickListener(adapter);
        Builder builder = new Builder(activity);
        builder.setTitle(R.string.up);
        builder.setView(mainView);
        // With five encodings this is 5*48+64 = 304dp; the extra 64dp, against 20dp in the main
        // menu, covers the space outside the rows in the builder-made dialog.
        int height = encodingOptionIds.size() * DensityUtils.dpToPx(48) + DensityUtils.dpToPx(64);
        DialogManager.showPanel(this.activity, builder.create(), true, height);
    }
    
    /**
     * A drag previews the new size on the activity without storing it. Cancel reapplies the stored
     * size, and OK stores the slider's progress.
     */
    public void showFontSizeDialog()
    {
        View langView = View.inflate(this.activity, R.layout.bn, null);
        final DiscreteSeekBar seekBar = (DiscreteSeekBar) langView.findViewById(R.id.jj);
        // progress is stored as font size minus 12
        seekBar.setMax(54);
        // An unset preference gives progress 6, which is font size 18.
        seekBar.setProgress(PreferenceUtils.getInt(this.activity, "font_size", 6));
        int size = 12 + PreferenceUtils.getInt(this.activity, "font_size", 6);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener()
        {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
            {
            }
            
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar)
            {
            }
            
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar)
            {
                int size = 12 + seekBar.getProgress();
                activity.setFontSize(size);
                
            }
        });
        
        Builder builder = new Builder(activity);
        builder.setView(langView);
        builder.setNegativeButton(R.string.c4, new OperationDialog2.OnClickListener()
        {
            @Override
            public void onClick(OperationDialog2 dialog, int which)
            {
                // Reapplying the stored size undoes any size previewed by dragging.
                int size = 12 + PreferenceUtils.getInt(activity, "font_size", 6);
                activity.setFontSize(size);
                DialogManager.dismiss();
            }
        });
        
        builder.setPositiveButton(R.string.mz, new OperationDialog2.OnClickListener()
        {
            @Override
            public void onClick(OperationDialog2 dialog, int which)
            {
                // The raw progress is stored, not the size, matching the +12 applied wherever
                // "font_size" is read; the size itself was already applied when the drag ended.
                PreferenceUtils.putInt(activity, "font_size", seekBar.getProgress());
                DialogManager.dismiss();
            }
        });
        
        DialogManager.showPanel(this.activity, builder.create(), true);
        
    }
    
    /**
     * The encodingMode flag is fixed at construction and picks the list used for the count, the
     * binding and the click handling.
     */
    private class OptionAdapter extends RecyclerView.Adapter implements
            View.OnClickListener
    {
        private boolean encodingMode;
        
        public OptionAdapter(boolean encodingMode)
        {
            super();
            this.encodingMode = encodingMode;
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = View.inflate(activity, R.layout.ap, null);
            // Every row shares this adapter as its click listener; the tag set in onBindViewHolder
            // tells which option was clicked.
            itemView.setOnClickListener(this);
            return new OptionHolder(itemView);
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            OptionHolder optionHolder = (OptionHolder) holder;
            if (encodingMode)
            {
                Integer id = (Integer) encodingOptionIds.get(position);
                // The default is the first encoding ID, so that row is checked while no encoding
                // has been saved.
                int currentId = PreferenceUtils.getInt(activity,
                        "txt_encode", R.string.za);
                // id is unboxed to int here, so the comparison is by value, not by reference.
                if (id == currentId)
                {
                    optionHolder.checkView.setVisibility(View.VISIBLE);
                }
                else
                {
                    optionHolder.checkView.setVisibility(View.INVISIBLE);
                }
                
                optionHolder.titleView
                        .setText(activity.getResources().getString(id));
                // The tag is the resource ID that onClick reads back from the clicked view.
                optionHolder.rootView.setTag(id);
            }
            else
            {
                // Main menu rows never show the check mark.
                optionHolder.checkView.setVisibility(View.INVISIBLE);
                Integer id = (Integer) mainOptionIds.get(position);
                optionHolder.titleView
                        .setText(activity.getResources().getString(id));
                optionHolder.rootView.setTag(id);
            }
        }
        
        @Override
        public int getItemCount()
        {
            return encodingMode ? encodingOptionIds.size() : mainOptionIds
                    .size();
        }
        
        @Override
        public void onClick(View view)
        {
            if (encodingMode)
            {
                Integer titleId = (Integer) view.getTag();
                // Each case assigns the same ID it matched, so the value stored and reloaded is
                // the row's tag unchanged.
                switch (titleId)
                {
                    case R.string.za:
                        titleId = R.string.za;
                        break;
                    case R.string.z9:
                        titleId = R.string.z9;
                        break;
                    case R.string.z_:
                        titleId = R.string.z_;
                        break;
                    case R.string.z8:
                        titleId = R.string.z8;
                        break;
                    case R.string.z7:
                        titleId = R.string.z7;
                        break;
                    default:
                        break;
                }
                
                // The choice is stored first, so the rebind from notifyDataSetChanged moves the
                // check mark to the new ID. The file is then reloaded with that encoding, and the
                // panel is dismissed.
                PreferenceUtils.putInt(activity, "txt_encode", titleId);
                notifyDataSetChanged();
                activity.reloadWithEncoding(titleId);
                DialogManager.dismiss();
            }
            else
            {
                Integer titleId = (Integer) view.getTag();
                // For the encoding and font-size rows the current panel is dismissed before the
                // next dialog is shown. Night mode is toggled and then the panel is dismissed.
                switch (titleId)
                {
                    case R.string.c9:
                        activity.toggleNightMode();
                        DialogManager.dismiss();
                        break;
                    case R.string.up:
                        DialogManager.dismiss();
                        showEncodingMenu();
                        break;
                    case R.string.hy:
                        DialogManager.dismiss();
                        showFontSizeDialog();
                    default:
                        break;
                }
                
            }
        }
        
    }
    
    private class OptionHolder extends RecyclerView.ViewHolder
    {
        private View rootView;
        private TextView titleView;
        private ImageView checkView;
        
        public OptionHolder(View itemView)
        {
            super(itemView);
            // rootView is the item view that holds the click listener, so the tag set on it is the
            // one view.getTag() returns in onClick.
            this.rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.h4);
            checkView = (ImageView) itemView.findViewById(R.id.h5);
        }
        
    }
    
}
