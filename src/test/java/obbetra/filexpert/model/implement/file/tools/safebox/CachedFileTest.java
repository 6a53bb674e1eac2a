package obbetra.filexpert.model.implement.file.tools.safebox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A file put in the safe box is stored encrypted, listed under its folder and read back whole. */
@RunWith(RobolectricTestRunner.class)
public class CachedFileTest {

    @Test
    public void fileIsStoredEncryptedAndReadBack() throws Exception {
        FileModel box = ModelProvider.getCachedModel(17408, 0, 17408);
        CachedFile file = (CachedFile) box.getItemByPath("/notes.txt");
        assertEquals(1, file.countChildren(false)); // FileInfo's create
        byte[] text = "secret notes, longer than one cipher block".getBytes(StandardCharsets.UTF_8);
        OutputStream out = file.openOutputStream();
        out.write(text);
        out.close();

        byte[] stored = Files.readAllBytes(new File(file.getSafeBox().getLocalPath()).toPath());
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("secret"));
        InputStream in = ((CachedFile) box.getItemByPath("/notes.txt")).openInputStream();
        assertEquals(new String(text, StandardCharsets.UTF_8), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();

        List<FileInfo> root = ((CachedFile) box.getItemByPath("/")).listChildren(true);
        assertEquals(1, root.size());
        assertEquals("notes.txt", root.get(0).getName());
    }
}
