/*
 * Local search engine backed by the in-memory files table. indexFiles walks a directory tree
 * breadth-first and stores one row of concatenated child names per non-empty directory, which the
 * two getSearchResult methods then query through DAOFiles, by name fragment or by suffix. onstart
 * clears the table before indexing, addFile and updataFile refresh single rows, and stopSearch
 * clears the table and asks SQLite to release memory. One instance is shared through getInstance.
 */
package obbetra.filexpert.search_engine.engines.local.sql;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.search_engine.SearchEngine;
import obbetra.filexpert.search_engine.engines.local.LocalEngineBase;

/**
 * 说明
 * 基于内存数据库的本地搜索引擎
 */
public class SQLEngine extends LocalEngineBase implements SearchEngine {

    private static SQLEngine Instance = null;

    private SQLEngine() {

    }

    public static SQLEngine getInstance() {
        if (Instance == null) {
            Instance = new SQLEngine();
        }
        return Instance;
    }

    @Override
    public void indexFiles(File rootFile) throws Exception {
        if (rootFile.exists()) {
            File[] files;
            HashMap<String, String> filesMap = new HashMap<String, String>();
            StringBuffer sb = new StringBuffer();
            File par;
            // Work queue: the root is added here and every later entry can arrive only through
            // isQualified, which receives the queue; remove takes from the head, giving
            // breadth-first order.
            LinkedList<File> list = new LinkedList<File>();
            list.addFirst(rootFile);
            while (!list.isEmpty()) {
                par = list.remove();
                if (par != null) {
                    files = par.listFiles();

                    // The builder is reused, so it is emptied for each directory before that
                    // directory's names are gathered.
                    sb.delete(0, sb.length());

                    // Unreadable or empty directories get no row at all.
                    if (files == null || files.length == 0) {
                        continue;
                    }
                    // 每轮处理4个文件，剩余的单独处理
                    int turn = files.length >> 2;
                    // turn counts whole groups of four and index counts the leftovers: 10 files
                    // give turn 2, covering positions 0 to 7, and index 2, covering 8 and 9.
                    int index = files.length % 4;
                    for (int i = 0, j = 0; j < turn; j++, i += 4) {
                        if (isQualified(files[i], list))
                            sb.append(files[i].getName());

                        if (isQualified(files[i + 1], list))
                            sb.append(files[i + 1].getName());

                        if (isQualified(files[i + 2], list))
                            sb.append(files[i + 2].getName());

                        if (isQualified(files[i + 3], list))
                            sb.append(files[i + 3].getName());

                    }
                    if (index > 0) {
                        for (int i = files.length - index; i < files.length; i++) {
                            if (isQualified(files[i], list))
                                sb.append(files[i].getName());
                        }
                    }

                    // Keyed by path, so a directory reached twice keeps only its last names
                    // string.
                    filesMap.put(par.getPath(), new String(sb));
                }
            }
            // Everything is written once, after the walk, in a single transaction.
            addToDb(filesMap);
        }
    }

    private static void addToDb(HashMap<String, String> vos) {
        DAOFiles.insert(vos);
        // Empties the caller's map once its rows have been written.
        vos.clear();
    }

    @Override
    public List<FeLogicFile> getSearchResult(FeLogicFile baseFile, String keyword) throws Exception {
        // 模糊查询
        return  DAOFiles.queryKeyWord(keyword, baseFile.getPath());
    }

    @Override
    public List<FeLogicFile> getSearchResult(String[] keywords) throws Exception {
        // 精确查询
        List<FeLogicFile> out =  DAOFiles.querySuffix(keywords);
        return out ;
    }

    @Override
    public void stopSearch() throws Exception {
        DAOFiles.deleteFiles();
        DAOFiles.releaseMemory();
    }

    @Override
    public void onstart() throws Exception {
        DAOFiles.deleteFiles();
    }

    @Override
    public void addFile(String filePath) throws Exception {
        DAOFiles.update(filePath);
    }

    @Override
    public void updataFile(String oldPath, String newPath) throws Exception {
        DAOFiles.update(oldPath, newPath);
    }
}
