/*
 * Mutable description of one table column: its name, type, not-null and primary-key flags, default
 * value, a current column value and an autoincrement flag.
 */
package obbetra.filexpert.sqloperation.model;

public class ColumnField {
    private String fieldName;
    private String fieldType;
    /**
     * Stored as an int, not a boolean; the number is kept as given.
     */
    private int notNull;

    /**
     * Also an int; callers set and read it without conversion.
     */
    private int pk;
    private String defaultValue;

    /**
     * Holds a value for this column, separate from its declared default.
     */
    private String columnValue;

    private boolean autoIncr;

    public ColumnField() {}

    /**
     * Copies every field, so a template column can be cloned and given its own value. The argument
     * must not be null. String fields are shared references, which is harmless because Java
     * strings are immutable.
     */
    public ColumnField(ColumnField field) {
        this.fieldName = field.getFieldName();
        this.fieldType = field.getFieldType();
        this.notNull = field.getNotNull();
        this.pk = field.getPk();
        this.defaultValue = field.getDefaultValue();
        this.columnValue = field.getColumnValue();
        this.autoIncr = field.isAutoIncr();
    }

    public void setNotNull(int notNull) {
        this.notNull = notNull;
    }

    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }

    public void setAutoIncr(boolean autoIncr) {
        this.autoIncr = autoIncr;
    }

    public boolean isAutoIncr() {
        return autoIncr;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldType() {
        return fieldType;
    }

    public int getNotNull() {
        return notNull;
    }

    public int getPk() {
        return pk;
    }

    @Override
    public String toString() {
        // The default value is printed under the label "def". Null fields print as the text null.
        return "ColumnField{" +
                "fieldName='" + fieldName + '\'' +
                ", fieldType='" + fieldType + '\'' +
                ", notNull=" + notNull +
                ", pk=" + pk +
                ", def='" + defaultValue + '\'' +
                ", columnValue='" + columnValue + '\'' +
                ", isAutoIncr=" + autoIncr +
                '}';
    }
}
