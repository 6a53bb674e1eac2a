package obbetra.filexpert;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Reads each META-INF/vfs-providers.xml once (registered in robolectric.properties): Robolectric's class loader lists
 * every classpath resource twice (its own and its parent's), and commons-vfs2 refuses the second registration of the
 * SMB provider stand-in's scheme, so no VFS manager could be made under test.
 */
@Implements(className = "org.apache.commons.vfs2.impl.StandardFileSystemManager", isInAndroidSdk = false)
public class VfsPluginListShadow {

	@Implementation
	protected Enumeration<URL> loadResources(String name) throws IOException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Collections.enumeration(new LinkedHashSet<URL>(Collections.list(loader.getResources(name))));
	}
}
