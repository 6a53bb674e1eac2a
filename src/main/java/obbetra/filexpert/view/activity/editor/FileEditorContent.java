/*
 * Serves the editor's text as a single page backed by one file, which is resolved from a path
 * through ModelProvider. readAll reads the whole file with the given charset and remembers that
 * charset; save writes the text back with it. The paging methods report one page at index 0 and do
 * nothing else, and readPage returns null.
 */
package obbetra.filexpert.view.activity.editor;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import obbetra.filexpert.util2.PathUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileItem;

public class FileEditorContent implements TextSource
{
    private FileItem fileModel;
    
    /**
     * Set by readAll and null until the first read; save uses it to pick the writer's charset.
     */
    private Charset readEncoding;
    
    public FileEditorContent(String path)
    {
        
        fileModel = ModelProvider.resolveByName(path);
    }
    
    @Override
    public int getPageCount()
    {
        return 1;
    }
    
    @Override
    public int getCurrentPage()
    {
        return 0;
    }
    
    @Override
    public void writePage(String text, int pageIndex)
    {
        
    }
    
    @Override
    public void mergePages()
    {
        
    }
    
    @Override
    public void deletePages()
    {
        
    }
    
    @Override
    public String readAll(Charset encoding)
    {
        
        // The content starts as a single space, and that space is returned if reading throws an
        // IOException.
        String content = " ";
        readEncoding = encoding;
        try
        {
            content = PathUtils.readText(fileModel.getInputStream(),
                    encoding.displayName());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return content;
    }
    
    @Override
    public String readPage(int pageIndex, Charset encoding)
    {
        return null;
    }
    
    @Override
    public void save(String text)
    {
        // The charset used by the last read is reused; without one the writer uses the platform default charset.
        OutputStreamWriter osw = readEncoding == null
                ? new OutputStreamWriter(fileModel.getOutputStream())
                : new OutputStreamWriter(fileModel.getOutputStream(), readEncoding);
        try
        {
            osw.write(text, 0, text.length());
            // Closing the writer flushes its buffered characters to the file's output stream.
            osw.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
    }
    
}
