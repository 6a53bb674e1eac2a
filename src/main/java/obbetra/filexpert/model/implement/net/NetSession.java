/*
 * A file model with a level that can be set and read, and logout by account.
 */
package obbetra.filexpert.model.implement.net;

import obbetra.filexpert.model.implement.FileModel;

public interface NetSession extends FileModel {

    void setLevel(int level);
    void logout(String account);
    int getLevel();
}
