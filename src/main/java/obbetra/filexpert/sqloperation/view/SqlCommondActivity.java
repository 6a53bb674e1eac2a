package obbetra.filexpert.sqloperation.view;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.sqloperation.SqlDatabaseManager;
import obbetra.filexpert.sqloperation.controller.PurchaseResultHandler;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class SqlCommondActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {

    private TextView clearButton;
    /**
     * Set in onCreate to one third of the display height.
     */
    private int dialogHeight ;
    /**
     * Taken from the "table_name" intent extra; null when the extra is absent.
     */
    private String tableName;
    private PurchaseResultHandler resultHandler;

    private Toolbar toolbar;
    private LinearLayout resultLayout;
    private TextView resultText;
    private Button executeButton ;
    private EditText sqlInput;
    private void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void executeSql( String sql)
    {
        hideKeyboard(SqlCommondActivity.this, sqlInput);
        resultLayout.setVisibility(View.VISIBLE);
        // The WITH check is a case-insensitive match on the first four characters, so "with t AS
        // (...) SELECT ..." is treated as a query. It relies on the input being trimmed first,
        // since leading spaces would defeat it.
        int statementType = DatabaseUtils.getSqlStatementType(sql);
        if(statementType == DatabaseUtils.STATEMENT_SELECT
                || statementType == DatabaseUtils.STATEMENT_PRAGMA
                || sql.regionMatches(true, 0, "WITH", 0, 4)){
            openResults(sql);
        }
        else
        {
            try {
                // Any exception from the update is caught below, so a bad statement never crashes
                // the screen.
                int res =SqlDatabaseManager.getInstance().executeUpdate(sql);
                resultText.setText(""+res);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A null exception message leaves the result text empty.
                resultText.setText(e.getMessage());
            }
        }

    }
    private void loadTableName() {
        Intent intent = getIntent();
        tableName = intent.getStringExtra("table_name");
    }

    private void openResults(String sql)
    {
        // The SQL text goes to the result screen along with the mode value 1.
        startActivity(SqlTabDatasActivity.createIntent(SqlCommondActivity.this, 1, sql));
    }
    private void bindViews()
    {
        clearButton  =(TextView) findViewById(R.id.vw);
        sqlInput = (EditText) findViewById(R.id.vv);
        resultLayout = (LinearLayout) findViewById(R.id.vx);
        resultText = (TextView) findViewById(R.id.vz);
        toolbar     = (Toolbar) findViewById(R.id.ek);
        executeButton = (Button) findViewById(R.id.fz);

        // The button is made visible here because the layout does not assume it is shown.
        executeButton.setVisibility(View.VISIBLE);
        executeButton.setText(getResources().getString(R.string.ss));
        // Must run after the toolbar lookup above, because setupToolbar does nothing while toolbar
        // is null.
        setupToolbar();
    }
    private void setupListeners() {
        // Created here rather than in the constructor, so results that arrive earlier are skipped
        // by the null check in onActivityResult.
        resultHandler = new PurchaseResultHandler(this);
        sqlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button shows only while the input has focus and is not empty.
                if(sqlInput.isFocused()&&s.length()>0) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides the clear
                // button again.
                sqlInput.setText(null);
            }
        });
        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming matters: the WITH prefix check in executeSql compares from offset 0.
                executeSql(sqlInput.getText().toString().trim());
                StatsCollector.countEvent(1870);
            }
        });
    }

    private void computeDialogHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        // Integer division, so a display 1920 px tall gives 640.
        dialogHeight = display.getHeight() / 3;
    }
    protected void setupToolbar() {
        if (this.toolbar != null) {
            this.toolbar.setTitleTextAppearance(this, R.style.co);
            this.toolbar.setTitle(getResources().getString(R.string.st));

            this.toolbar.setNavigationIcon(R.drawable.h2);
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SqlCommondActivity.this.finish();
                }
            });
            this.toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
            this.toolbar.setSubtitleTextColor(getResources().getColor(R.color.ci));
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, and it is then passed on for purchase checks.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultHandler != null) {
            resultHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        ThemeHelper.applySkinTheme(this);

        setContentView(R.layout.f2);
        // bindViews must run before setupListeners, which attaches listeners to the views it looks
        // up.
        bindViews();
        loadTableName();
        setupListeners();
        computeDialogHeight();
    }
}
