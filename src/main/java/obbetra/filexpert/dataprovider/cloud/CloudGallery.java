/*
 * getAllPicsDir returns logic files for the provider's picture directories.
 */
package obbetra.filexpert.dataprovider.cloud;

import obbetra.filexpert.dataprovider.FeLogicFile;

/**
 * 所有支持画廊模式的云数据提供者必须实现本接口
 *
 */

public interface CloudGallery {
	public FeLogicFile[] getAllPicsDir();
}
