package obbetra.filexpert.sqloperation.view;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.sqloperation.SqlDatabaseManager;
import obbetra.filexpert.sqloperation.adapter.SqlListAdapter;

/**
 * The tables of the database that SqlHelper.selectDatabase opened (extras db_path, db_name). A
 * table opens its rows; the button opens the SQL command screen.
 */
public class DbTablesActivity extends BaseToolbarActivity {
    private String databasePath;
    private String databaseName;
    private SqlListAdapter adapter;
    private List tableNames;

    @Override
    String getTitleText() {
        return databaseName;
    }

    @Override
    int getMenuResId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sql_tables;
    }

    @Override
    protected void handleIntent(Intent intent) {
        databasePath = intent.getStringExtra("db_path");
        databaseName = intent.getStringExtra("db_name");
    }

    @Override
    void initContent() {
        RecyclerView list = (RecyclerView) findViewById(R.id.sql_tables);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SqlListAdapter(this);
        adapter.setClickListener(new SqlListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                startActivity(SqlTabDatasActivity.createIntent(DbTablesActivity.this, 2, (String) tableNames.get(position)));
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        toolbar.setSubtitle(databasePath);
        showFab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, since a statement run in the command screen may have added
        // or dropped tables.
        tableNames = SqlDatabaseManager.getInstance().getTableNames();
        adapter.setItems(tableNames);
    }

    @Override
    protected void onFabClick() {
        startActivity(new Intent(this, SqlCommondActivity.class));
    }
}
