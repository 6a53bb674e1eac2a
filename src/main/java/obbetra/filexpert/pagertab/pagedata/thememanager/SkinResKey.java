/*
 * Names the two property files in a skin package's assets and the keys read from them. SkinUtil
 * implements this interface, so it uses these constants unqualified. initColorPro opens
 * SKIN_CLR_PRO from the skin's assets. getColor looks each ColorKeys value up in that file and
 * falls back to its own default table. Fields of an interface are implicitly public, static and
 * final, so every constant here is a compile-time string.
 */
package obbetra.filexpert.pagertab.pagedata.thememanager;

/**
 * 皮肤资源键名
 */
public interface SkinResKey{

	/**
	 * The keys expected in this file are listed in SkinInfoKeys.
	 */
	public static final String SKIN_INFO_PRO = "skin_info.properties";
	/**
	 * Opened through the skin package context's AssetManager. If a skin lacks it, SkinUtil.init
	 * abandons that skin and returns to the default theme.
	 */
	public static final String  SKIN_CLR_PRO = "skin_clrs.properties";
	
	
	/**
	 * Property names inside SKIN_INFO_PRO.
	 */
	public interface SkinInfoKeys{
		static final String name = "Name";
		static final String ui_version = "uiVersion";
	}
	
	/**
	 * Each value is a property name in SKIN_CLR_PRO. Matching is exact and case-sensitive, so a
	 * skin file must spell the key exactly as the string on the right, not as the constant name.
	 */
	public interface ColorKeys{
		  
		// main header
		static final String main_space_text_info = "mainSpaceTextInfo"; 
		static final String main_search_editText_content = "mainSearchEditTextContent"; 
		static final String main_title_button_text_content = "mainTitleButtonTextContent" ;
		/**
		 * SkinUtil's default table has no entry for this key, so getColor returns null when the
		 * skin does not define it.
		 */
		static final String pad_main_text_content = "padMainTitleContent";
		
		
		//common  
		static final String title_text = "titleText"; 
		static final String title_button_text = "titleButtonText";
		static final String content_big_text = "contentBigText"; 
		static final String content_little_text = "contentLittleText";
		static final String menu_text = "menuText";
		static final String clear_title_text = "clearTitleText";
		
		
		//page content button
		static final String page_content_button_text = "pageContentButtonText"; 
		
		
		//Smb
		static final String smbText = "smbTextSize"; 
		/**
		 * Key strings in this group end in "Size" even though they sit among the color keys; the
		 * skin file must use these exact strings.
		 */
		static final String smbEditText = "smbEditTextSize"; 
		static final String smbEditTextDefault = "smbEditTextDefault";
		
		 
		//tab
		static final String tab_text_normal_color =  "tabTextNormalColor";
		/**
		 * Paired with tab_text_normal_color; both default to values in SkinUtil.
		 */
		static final String tab_text_press_color =  "tabTextPressColor";
		
		 
		
		//page space
		static final String mainSpaceColorPic = "mainSpaceColorPic"; 
		/**
		 * The five main-space keys each have their own default color in SkinUtil.
		 */
		static final String mainSpaceColorVid = "mainSpaceColorVid";
		static final String mainSpaceColorMus = "mainSpaceColorMus";
		static final String mainSpaceColorOth = "mainSpaceColorOth";
		static final String mainSpaceColorFre = "mainSpaceColorFre";
				
		
		//webPc
		static final String web_net_text_setting = "webNetTextSetting"; 
		/**
		 * Three of these four web keys share the defaults "#999899" or "#000000".
		 */
		static final String web_net_text_title = "webNetTextTitle";
		static final String web_net_text_content = "webNetTextContent";
		static final String web_net_text_describ = "webNetTextDescrib";
		/**
		 * No default exists in SkinUtil for this key, so getColor gives null unless the skin
		 * supplies it.
		 */
		static final String webpc_edit_text_color = "webpcEditTextColor";
		
		
		//feedback
		static final String feedbackEditText = "feedbackEditText";
		
		
		static final String menuLineColor = "menuLineColor";
		
		/**
		 * The property name is all lowercase, unlike the camel-case keys around it.
		 */
		static final String SAFEBOXTEXTCOLOR = "safeboxtextcolor";
		
		
		//dialog
		static final String dialog_title_text_color = "dialogTitleTextColor"; 
		/**
		 * The shadow colors default separately from the text colors they accompany.
		 */
		static final String dialog_title_shadow_color= "dialogTitleShadowColor";
		static final String dialog_content_text_color = "dialogContentTextColor"; 
		static final String dialog_content_shadow_color = "dialogContentShadowColor";
		static final String dialog_bottom_btn_text_color = "dialogBottomBtnTextColor";
		
		
		//ToolBar
		static final String toolbar_text_color = "toolbarTextColor";
		/**
		 * Despite sitting among colors, this key's default is an ordinary color string, "#eeeded".
		 */
		static final String toolbar_pressd_bg = "toolbarPressdBg";
		static final String toolbar_line = "toolbarLine";
		
		/**
		 * The four vdisk login keys each have a default; the checkbox one carries an alpha byte.
		 */
		static final String vdisk_login_checkbox_text_color = "vdiskLoginCheckboxTextColor"; 
		static final String vdisk_login_text_color = "vdiskLoginTextColor"; 
		static final String vdisk_login_title_text_color = "vdiskLoginTitleTextColor"; 
		static final String vdisk_login_button_text_color = "vdiskLoginButtonTextColor"; 
	}
}
