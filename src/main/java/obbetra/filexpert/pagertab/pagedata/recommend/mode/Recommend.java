/*
 * Mutable data holder for one recommended item, filled through public fields. ContentAdapter reads
 * name, price, star, downloadCount, packageName and iconUrl from it.
 */
package obbetra.filexpert.pagertab.pagedata.recommend.mode;

public class Recommend {

	public enum RecommendEnum{
		APP,
		GAME,
		APLUG
	}
	/**
	 *  推荐内容ID
	 */
	public int     id              ;
	/**
	 *  推荐内容名称
	 */
	public String  name            ;
	/**
	 *  推荐内容开发者
	 */	
	public String  author          ;
	/**
	 *  推荐内容安装包URL
	 */
	public String  apkUrl          ;
	/**
	 *  推荐内容图标URL
	 */
	public String  iconUrl         ;
	/**
	 *  推荐内容最新版本
	 */
	public String  versionNumber   ;
	/**
	 *  推荐内容包名
	 */
	public String  packageName     ;
	/**
	 *  推荐内容安装包大小
	 */
	public String  size            ;
	/**
	 *  是否直接安装
	 */
	public String  install         ;
	
	public int	   downloadCount;
	public int	   openMarket;
	
	public float   price;
	public float   star;
	
	public String  appWebURLDesc;
	
	/**
	 * A non-static inner class, so each Topn needs an enclosing Recommend instance, and it also
	 * inherits every Recommend field.
	 */
	public class Topn extends Recommend
	{
		public String topimg;
	}
	
}
