/*
 * Pairs a field name with its data as strings. The fields are package-private, and the name is
 * read only by toString.
 */
package obbetra.filexpert.sqloperation.model;

public class TableDataField {
    String fieldName;
    String fieldData;

    public String getFieldData() {
        return fieldData;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldData(String fieldData) {
        this.fieldData = fieldData;
    }

    @Override
    public String toString() {
        return "TableDataField{" +
                "fieldName='" + fieldName + '\'' +
                ", fieldData='" + this.fieldData + '\'' +
                '}';
    }
}
