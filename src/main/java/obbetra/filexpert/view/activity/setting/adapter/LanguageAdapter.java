/*
 * Lists languages as string resource ids from ResourceMaps.getTitleStringIds() and checks the one
 * equal to the "setting_language" preference. That value is read once at construction and defaults
 * to R.string.lg. A tap shows the check, saves the chosen id, sets the "change_language" flag and
 * relaunches the app through its launch intent. On Android N and above it also kills the current
 * process.
 */
package obbetra.filexpert.view.activity.setting.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.util.ResourceMaps;
import obbetra.filexpert.util2.PreferenceUtils;

public class LanguageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private ArrayList languages;
    /**
     * Snapshot taken at construction and never updated by onClick. After a tap,
     * notifyDataSetChanged alone does not move the check, and the relaunch shows the new choice.
     */
    private int currentLanguage;

    public LanguageAdapter(Context context) {
        this.context = context;
        languages = ResourceMaps.getTitleStringIds();
        currentLanguage = PreferenceUtils.getInt2("setting_language", R.string.lg);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LanguageHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onClick(View v) {
        LanguageHolder holder = (LanguageHolder) v.getTag();
        // Shown directly because the rebind below still compares against the old currentLanguage.
        holder.checkIcon.setVisibility(View.VISIBLE);
        // The holder keeps no position, so the layout position is used to index languages.
        int position = holder.getLayoutPosition();
        // Saves the string resource id, not the list index, and bindHolder compares against the
        // same kind of value.
        PreferenceUtils.putInt2("setting_language", (Integer) languages.get(position));
        notifyDataSetChanged();
        restartApp();
    }

    public LanguageHolder createHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ar, null);
        return new LanguageHolder(view, this);
    }

    public void bindHolder(LanguageHolder holder, int position) {

        int languageId = (Integer) languages.get(position);
        // setText with an int resolves the id to the localized language name.
        holder.nameText.setText(languageId);
        if (languageId == currentLanguage) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView nameText;
        private ImageView checkIcon;

        public LanguageHolder(View view, View.OnClickListener l) {
            super(view);
            RelativeLayout leftContainer = (RelativeLayout) view.findViewById(R.id.h7);
            leftContainer.setVisibility(View.GONE);
            container = (RelativeLayout) view.findViewById(R.id.h8);
            nameText = (TextView) view.findViewById(R.id.h9);
            checkIcon = (ImageView) view.findViewById(R.id.h_);
            container.setOnClickListener(l);
            container.setTag(this);
        }
    }

    /**
     * 重启当前应用
     *
     */
    public void restartApp() {
        // Set before relaunching so the new launch can find the flag.
        PreferenceUtils.putBoolean2("change_language", true);
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context
                .getPackageName());
        // Launches the app's launcher activity with the clear-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // On N and above the process is killed after the launch is requested, so the app comes
        // back in a fresh process. On older versions the current process keeps running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }
}
