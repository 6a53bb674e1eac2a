/*
 * Names the keys a skin package supplies: SkinInfoKeys and ColorKeys hold property keys, and the
 * two constants name the asset files holding skin info and colors.
 */
package obbetra.filexpert.skin;

public interface SkinResKey {
	public interface SkinInfoKeys {
		String name = "Name";
		String ui_version = "uiVersion";
	}
	
	/**
	 * SkinUtil has fallback colors for all but alert_dlg_title_bg, alert_dlg_content_bg and
	 * toolbar_cust_main_view_bg, so getColor gives null for those three unless the skin sets them.
	 */
	public interface ColorKeys {
		String list_item_text = "listItemText";
		String list_info_text = "listInfoText";
		String popup_list_item_text = "popupListItemText";
		String toolbar_btn_text_normal = "toolbarBtnTextNormal";
		String toolbar_btn_text_pressed = "toolbarBtnTextPressed";
		String tab_text_normal = "tabTextNormal";
		String tab_text_selected = "tabTextSelected";
		String alert_dlg_title_text = "alertDlgTitleText";
		String alert_dlg_title_bg = "alertDlgTitleBackground";
		String alert_dlg_content_bg = "alertDlgContentBackground";
		String alert_dlg_content_text_color = "alertDlgContentTextColor";
		String add_bar_text = "addBarText";
		String toolbar_cust_main_view_text = "toolbarCustMainViewText";
		String toolbar_cust_main_view_bg = "toolbarCustMainViewBackground";
		String auto_loading_data_text = "autoLoading_data_text";
	}
	
	String SKIN_INFO_PRO = "skin_info.properties";
	/**
	 * SkinUtil.initColorPro opens this asset from the skin's context and loads it into its color
	 * table.
	 */
	String SKIN_CLR_PRO = "skin_clrs.properties";
}
