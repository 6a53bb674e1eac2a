/*
 * Plain holder for a file's read, write and exec bits for user, group and others, all false by
 * default, plus its permission string, group, user and type, which are null until set.
 */
package obbetra.filexpert;

public class FeFilePermission {
    public boolean other_exec = false;
    public boolean other_write = false;
    public boolean other_read = false;
    public boolean group_exec = false;
    public boolean group_write = false;
    public boolean group_read = false;
    public boolean user_exec = false;
    public boolean user_write = false;
    public boolean user_read = false;
    public String permission_string = null;
    public String group = null;
    public String user = null;
    public String type = null;

}
