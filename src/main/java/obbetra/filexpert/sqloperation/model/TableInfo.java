/*
 * Mutable bean describing one database table or view: its name, row count, type, defining SQL,
 * alias, comment and flags such as system, hidden, view, temporary, read-only, editable and
 * selected. It performs no checks; each setter stores its value as given. String fields start as
 * null, booleans as false and rowCount as 0.
 */
package obbetra.filexpert.sqloperation.model;

public class TableInfo {
    /**
     * The explicit null matches Java's default; a table with no name set returns null from
     * getTableName.
     */
    private String  tableName	= null;
    /**
     * Long rather than int, so counts above 2,147,483,647 rows still fit.
     */
    private long    rowCount;
    private String  tableType	= null;
    private boolean system;
    private boolean hidden;
    private boolean view;
    private boolean temporary;
    private boolean readOnly;
    /**
     * Holds the table's defining SQL text exactly as it was set.
     */
    private String  tableSql	= null;
    private String  alias	= null;
    private String  comment	= null;
    private boolean editable;
    /**
     * Selection state is kept on the model, so it stays with the table object rather than with any
     * list row view.
     */
    private boolean selected;

    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableSql(String tableSql) {
        this.tableSql = tableSql;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTableSql() {
        return tableSql;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isView() {
        return view;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getAlias() {
        return alias;
    }

    public String getComment() {
        return comment;
    }

    public boolean isSelected() {
        return selected;
    }
}
