/*
 * Static helpers for the billing flow. They keep two encoded, "&&"-joined caches in preferences,
 * one for purchase records and one for company records, and map product ids to plans, billing
 * periods and tiers. They also build the JSON sent for a purchase, write per-product purchased
 * flags plus an int level under "fessl", and show the dialogs that lead to the store or to a
 * payment. Product ids tie most methods together: getPlanItem picks an id's ProductInfo,
 * getProductPayType and getProductTier classify the same ids, and setProductPurchased writes a
 * flag and then passes the tier to updateFesslState. The reset methods put the flags back to false
 * and "fessl" back to 1.
 */
package obbetra.filexpert.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.pay.order.OrderPayManager;
import obbetra.filexpert.pay.WxPayManager;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.activity.store.ProductInfo;
import obbetra.filexpert.view.activity.store.StoreActivity;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.dialog.DialogView;

/**
 * All members are static and the class has no fields. Shared state lives only in PreferenceUtils
 * keys such as "pcacheData", "cmcacheData", "fessl" and the per-product flags, so every method
 * reads and writes the same stored values.
 */
public class PurchaseUtils {

    /**
     * 追加购买缓存
     */
    public static void appendPurchaseCache(String json) {
        // Each record is encoded on its own before joining, so the reader can split on the
        // separator and decode segment by segment.
        String encrypted = StreamUtils.encode(json);
        try {
            String cacheData = PreferenceUtils.getString2("pcacheData", "");
            // An empty cache makes this record the first segment; otherwise "&&" plus the new
            // segment is appended, so "E1" becomes "E1&&E2". Splitting recovers the records
            // correctly only if encoded text never contains "&&". Exceptions from the preference
            // calls are swallowed, so the caller gets no signal that the append failed.
            PreferenceUtils.putString2("pcacheData", TextUtils.isEmpty(cacheData) ? encrypted : cacheData + "&&" + encrypted);
        } catch (Exception e) {
        }
    }

    /**
     * 保存购买缓存
     */
    public static void setPurchaseCache(String encrypted) {
        // Replaces the whole cache with the given string as it is, without encoding, so the caller
        // must pass text that is already encoded and "&&"-joined. Null is stored as "", which
        // buildCachedPurchaseJson reads as no cache and answers with null.
        PreferenceUtils.putString2("pcacheData", encrypted != null ? encrypted : "");
    }

    /**
     * 从购买缓存中解析数据
     */
    public static JSONObject buildCachedPurchaseJson(Context context) {
        // Returns null at each stage that leaves nothing to send: no cache, no non-empty segment,
        // or no segment that parses as JSON.
        String cacheData = PreferenceUtils.getString2("pcacheData", "");
        if (TextUtils.isEmpty(cacheData)) {
            return null;
        }
        if (!cacheData.contains("&&")) {
            cacheData = cacheData + "&&";
        }
        // split drops trailing empty strings and the loop below skips inner ones. For example,
        // "E1&&&&E2" yields two decoded segments and "E1&&" yields one.
        String[] segments = cacheData.split("&&");
        ArrayList<String> segmentList = new ArrayList<>();
        for (String segment : segments) {
            if (!TextUtils.isEmpty(segment)) {
                segmentList.add(StreamUtils.decode(segment));
            }
        }
        if (segmentList.isEmpty()) {
            return null;
        }
        JSONArray dataArray = new JSONArray();
        String account = "";
        String token = "";
        // Each record becomes a flat entry. Paytype from the record's Data is renamed to Market
        // and St is read from inside Data, while FunName, Account and Token come from the record's
        // top level.
        for (String segment : segmentList) {
            try {
                JSONObject item = new JSONObject(segment);
                JSONObject data = item.optJSONObject("Data");
                JSONObject entry = new JSONObject();
                entry.put("EndDate", data.optString("EndDate"));
                entry.put("ServerNO", data.optString("ServerNO"));
                entry.put("ServerOther", data.optString("ServerOther"));
                entry.put("ProductID", data.optString("ProductID"));
                entry.put("St", data.optString("St"));
                entry.put("Market", data.optString("Paytype"));
                entry.put("FunName", item.optString("FunName"));
                // Account and Token are overwritten on every record that parses, so the root
                // carries the values of the last such record.
                account = item.optString("Account");
                token = item.optString("Token");
                dataArray.put(entry);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        if (dataArray.length() <= 0) {
            return null;
        }
        try {
            // The root wraps all entries with the channel, the machine code, the fixed PID "fe"
            // and the account pair. If building it throws, null is returned rather than a partial
            // object.
            JSONObject root = new JSONObject();
            root.put("Data", dataArray);
            root.put("Channel", StreamUtils.getChannel(context));
            root.put("Mcode", StreamUtils.getMachineCode(context));
            root.put("PID", "fe");
            root.put("Account", account);
            root.put("Token", token);
            return root;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 生成本地临时ID
     */
    public static String createTempId() {
        // The "Tmp_" prefix marks ids created locally. buildBuyRequest calls this once for Account
        // and once more for Token when no cached account exists.
        return "Tmp_" + StreamUtils.generateId();
    }

    /**
     * 根据plan名称和周期获取购买项
     */
    public static ProductInfo getPlanItem(Map products, boolean isMonthly, String planName) {
        ProductInfo result = null;
        // A null or empty map gives null before planName is looked at. Past this point planName
        // must be non-null, because it is lowercased.
        if (products == null || products.isEmpty()) {
            return null;
        }
        // Matching ignores case. Any name other than personal or professional, including unknown
        // names, falls into the ultimate lists.
        switch (planName.toLowerCase()) {
            case "personal": {
                // The checks run in order and each hit overwrites result, so the last key present
                // wins. A monthly map holding both google_subs_personal_account and
                // google_discount8_personal_account returns the discount8 item. Yearly lookups use
                // the same keys with a "_y" suffix.
                if (isMonthly) {
                    if (products.get("google_subs_personal_account") != null) {
                        result = (ProductInfo) products.get("google_subs_personal_account");
                    }
                    if (products.get("google_discount5_personal_account") != null) {
                        result = (ProductInfo) products.get("google_discount5_personal_account");
                    }
                    if (products.get("google_discount8_personal_account") != null) {
                        result = (ProductInfo) products.get("google_discount8_personal_account");
                    }
                } else {
                    if (products.get("google_subs_personal_account_y") != null) {
                        result = (ProductInfo) products.get("google_subs_personal_account_y");
                    }
                    if (products.get("google_discount5_personal_account_y") != null) {
                        result = (ProductInfo) products.get("google_discount5_personal_account_y");
                    }
                    if (products.get("google_discount8_personal_account_y") != null) {
                        result = (ProductInfo) products.get("google_discount8_personal_account_y");
                    }
                }
                break;
            }
            // Professional has seven keys per period. The hd_google_advanced_account key is
            // checked last, so it takes precedence whenever it is present.
            case "professional": {
                if (isMonthly) {
                    if (products.get("google_subs_advanced_account") != null) {
                        result = (ProductInfo) products.get("google_subs_advanced_account");
                    }
                    if (products.get("google_discount5_advanced_account") != null) {
                        result = (ProductInfo) products.get("google_discount5_advanced_account");
                    }
                    if (products.get("google_discount8_advanced_account") != null) {
                        result = (ProductInfo) products.get("google_discount8_advanced_account");
                    }
                    if (products.get("google_subscribe_pro") != null) {
                        result = (ProductInfo) products.get("google_subscribe_pro");
                    }
                    if (products.get("hd_google_subscribe_pro") != null) {
                        result = (ProductInfo) products.get("hd_google_subscribe_pro");
                    }
                    if (products.get("google_advanced_account") != null) {
                        result = (ProductInfo) products.get("google_advanced_account");
                    }
                    if (products.get("hd_google_advanced_account") != null) {
                        result = (ProductInfo) products.get("hd_google_advanced_account");
                    }
                } else {
                    if (products.get("google_subs_advanced_account_y") != null) {
                        result = (ProductInfo) products.get("google_subs_advanced_account_y");
                    }
                    if (products.get("google_discount5_advanced_account_y") != null) {
                        result = (ProductInfo) products.get("google_discount5_advanced_account_y");
                    }
                    if (products.get("google_discount8_advanced_account_y") != null) {
                        result = (ProductInfo) products.get("google_discount8_advanced_account_y");
                    }
                    if (products.get("google_subscribe_pro_y") != null) {
                        result = (ProductInfo) products.get("google_subscribe_pro_y");
                    }
                    if (products.get("hd_google_subscribe_pro_y") != null) {
                        result = (ProductInfo) products.get("hd_google_subscribe_pro_y");
                    }
                    if (products.get("google_advanced_account_y") != null) {
                        result = (ProductInfo) products.get("google_advanced_account_y");
                    }
                    if (products.get("hd_google_advanced_account_y") != null) {
                        result = (ProductInfo) products.get("hd_google_advanced_account_y");
                    }
                }
                break;
            }
            case "ultimate":
            default: {
                if (isMonthly) {
                    if (products.get("google_subs_flagship_account") != null) {
                        result = (ProductInfo) products.get("google_subs_flagship_account");
                    }
                    if (products.get("google_discount5_flagship_account") != null) {
                        result = (ProductInfo) products.get("google_discount5_flagship_account");
                    }
                    if (products.get("google_discount8_flagship_account") != null) {
                        result = (ProductInfo) products.get("google_discount8_flagship_account");
                    }
                    if (products.get("google_subscribe_ultimate") != null) {
                        result = (ProductInfo) products.get("google_subscribe_ultimate");
                    }
                    if (products.get("hd_google_subscribe_ultimate") != null) {
                        result = (ProductInfo) products.get("hd_google_subscribe_ultimate");
                    }
                    if (products.get("google_ultimate") != null) {
                        result = (ProductInfo) products.get("google_ultimate");
                    }
                    if (products.get("hd_google_ultimate") != null) {
                        result = (ProductInfo) products.get("hd_google_ultimate");
                    }
                } else {
                    if (products.get("google_subs_flagship_account_y") != null) {
                        result = (ProductInfo) products.get("google_subs_flagship_account_y");
                    }
                    if (products.get("google_discount5_flagship_account_y") != null) {
                        result = (ProductInfo) products.get("google_discount5_flagship_account_y");
                    }
                    if (products.get("google_discount8_flagship_account_y") != null) {
                        result = (ProductInfo) products.get("google_discount8_flagship_account_y");
                    }
                    if (products.get("google_subscribe_ultimate_y") != null) {
                        result = (ProductInfo) products.get("google_subscribe_ultimate_y");
                    }
                    if (products.get("hd_google_subscribe_ultimate_y") != null) {
                        result = (ProductInfo) products.get("hd_google_subscribe_ultimate_y");
                    }
                    if (products.get("google_ultimate_y") != null) {
                        result = (ProductInfo) products.get("google_ultimate_y");
                    }
                    if (products.get("hd_google_ultimate_y") != null) {
                        result = (ProductInfo) products.get("hd_google_ultimate_y");
                    }
                }
                break;
            }
        }
        // Null when none of the keys for the chosen plan and period is in the map.
        return result;
    }

    /**
     * 构造购买请求数据
     */
    public static JSONObject buildBuyRequest(Context context, PurchaseData purchase, String payType, Long startDate) {
        // Stays null if a put throws before the message object exists. A throw after that point
        // returns the message as far as it was filled.
        JSONObject message = null;
        try {
            JSONObject data = new JSONObject();
            data.put("Channel", StreamUtils.getChannel(context));
            data.put("ProductID", purchase.getProductId());
            // A purchase or end time of zero is replaced with the current time, so StartDate and
            // EndDate are never sent as 0.
            data.put("StartDate", purchase.getPurchaseTime() == 0L ? System.currentTimeMillis() : purchase.getPurchaseTime());
            data.put("EndDate", purchase.getPurchaseEndTime() == 0L ? System.currentTimeMillis() : purchase.getPurchaseEndTime());
            data.put("Paytype", payType);
            data.put("ServerNO", purchase.getOrderId());
            // ServerOther carries the string form of the whole purchase object, next to the order
            // id in ServerNO.
            data.put("ServerOther", purchase.toString());
            data.put("PID", "fe");
            message = new JSONObject();
            // The message nests the product Data under the "buy" type, together with the machine
            // code, St (the purchase years, or "" when null) and FunName (the product variant).
            message.put("Type", "buy");
            message.put("Mcode", StreamUtils.getMachineCode(context));
            message.put("Data", data);
            message.put("St", purchase.getYears() != null ? purchase.getYears() : "");
            message.put("FunName", purchase.getProductVariant());
            // Only the first cached account is used: its path becomes Account and its remote id
            // becomes Token. With no account, both get fresh temporary ids.
            List accounts = DaoManager.getCacheDao().getAccounts();
            if (accounts == null || accounts.size() <= 0) {
                message.put("Account", createTempId());
                message.put("Token", createTempId());
            } else {
                FolderMapping account = (FolderMapping) accounts.get(0);
                account.getId();
                message.put("Account", account.getPath());
                message.put("Token", account.getRemoteId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 获取流量购买项
     */
    public static ProductInfo getPrivateFlowItem(Map products, int tier) {
        // Only tiers 9 and 10 map to an item; these are the same codes that getProductIdByCode
        // turns into the flow product ids. Any other tier, a missing key, or a null or empty map
        // gives null.
        if (products == null || products.isEmpty()) {
            return null;
        }
        switch (tier) {
            case 9: {
                return (ProductInfo) products.get("google_private_flow1");
            }
            case 10: {
                return (ProductInfo) products.get("google_private_flow2");
            }
        }
        return null;
    }

    /**
     * 显示加载对话框，按任意键关闭
     */
    public static LoadingDialog showLoadingDialog(Context context) {
        // The builder is final because the key listener below calls dismiss on it.
        final LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(context);
        // The action area is hidden with 8, the value of View.GONE. The listener consumes every
        // key event, back included, and dismisses the dialog on the first one.
        builder.setMessage(context.getString(R.string.hb)).setActionVisibility(8).setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                builder.dismiss();
                return true;
            }
        });
        // The dialog is already shown when it is returned, so the caller keeps it only to dismiss
        // it later.
        LoadingDialog dialog = builder.build();
        dialog.show();
        return dialog;
    }

    /**
     * 显示商品购买对话框
     */
    public static void showProductDialog(final Context context, final String title, final ProductInfo productInfo) {
        // The inflated view becomes the custom content of a DialogView shown through
        // DialogManager. The two RelativeLayouts are the two payment choices.
        final View dialogContent = View.inflate(context, R.layout.ee, null);


        final TextView titleRoText = (TextView) dialogContent.findViewById(R.id.tx);
        final TextView wxPrice = (TextView) dialogContent.findViewById(R.id.u0);
        final TextView originalPrice = (TextView) dialogContent.findViewById(R.id.u3);
        final RelativeLayout wxPayLayout = (RelativeLayout) dialogContent.findViewById(R.id.u4);
        final RelativeLayout googlePayLayout = (RelativeLayout) dialogContent.findViewById(R.id.u6);

        titleRoText.setText(title);
        String priceString;
        // The pay type drives the price text. "m" and "y" pick the monthly or yearly template with
        // its "&" placeholder replaced by "1"; any other type, including "" for unknown ids, uses
        // a fixed string.
        final String type = getProductPayType(productInfo.getProductId());
        if ("m".equals(type)) {
            priceString = context.getString(R.string.a7h).replace("&", "1");
        } else if ("y".equals(type)) {
            priceString = context.getString(R.string.a7i).replace("&", "1");
        } else {
            priceString = context.getString(R.string.a2x);
        }
        wxPrice.setText(priceString);
        // String.valueOf puts the regular price in place of every "&" in the original-price
        // template.
        originalPrice.setText(context.getString(R.string.a35).replace("&", String.valueOf(productInfo.getRegularPrice())));

        // This choice dismisses the current dialog and starts an OrderPayManager payment with the
        // pay type. The context is cast to Activity here, so the method must be called with an
        // Activity context.
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissCurrent();
                StatsRecorder.countPositiveEvent(1224);
                new OrderPayManager((Activity) context).startPay(title, productInfo, type);
            }
        });
        // This choice starts a WxPayManager payment with the title and product only. Both choices
        // record the same stats event before paying.
        googlePayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsRecorder.countPositiveEvent(1224);
                DialogManager.dismissCurrent();
                new WxPayManager(context).startWxPay(title, productInfo);
            }
        });
        //初始化自定义界面

        DialogView.Builder builder = new DialogView.Builder(context);
        // The dialog title comes from a fixed resource; the title argument only fills the text
        // view inside the content and names the payment.
        builder.setTitleRes(R.string.a1x);
        builder.setCustomView(dialogContent);
        //弹出界面
        DialogManager.showDialog(context, builder.create(), true);
    }

    /**
     * 根据商品ID推断支付周期
     */
    public static String getProductPayType(String productId) {
        // Only the subscription ids are classified: "m" for the seventeen monthly ids, "y" for the
        // seventeen "_y" ids, and "" for anything else, such as the single-feature ids. Matching
        // is case-sensitive, and productId must be non-null, because a switch on a null String
        // throws NullPointerException.
        String type = "";
        switch (productId) {
            case "google_subs_personal_account":
            case "google_discount5_personal_account":
            case "google_discount8_personal_account":
            case "google_subs_advanced_account":
            case "google_discount5_advanced_account":
            case "google_discount8_advanced_account":
            case "google_subscribe_pro":
            case "hd_google_subscribe_pro":
            case "google_advanced_account":
            case "hd_google_advanced_account":
            case "google_subs_flagship_account":
            case "google_discount5_flagship_account":
            case "google_discount8_flagship_account":
            case "google_subscribe_ultimate":
            case "hd_google_subscribe_ultimate":
            case "google_ultimate":
            case "hd_google_ultimate": {
                type = "m";
                break;
            }
            case "google_subs_personal_account_y":
            case "google_discount5_personal_account_y":
            case "google_discount8_personal_account_y":
            case "google_subs_advanced_account_y":
            case "google_discount5_advanced_account_y":
            case "google_discount8_advanced_account_y":
            case "google_subscribe_pro_y":
            case "hd_google_subscribe_pro_y":
            case "google_advanced_account_y":
            case "hd_google_advanced_account_y":
            case "google_subs_flagship_account_y":
            case "google_discount5_flagship_account_y":
            case "google_discount8_flagship_account_y":
            case "google_subscribe_ultimate_y":
            case "hd_google_subscribe_ultimate_y":
            case "google_ultimate_y":
            case "hd_google_ultimate_y": {
                type = "y";
                break;
            }
        }
        return type;
    }

    /**
     * 根据code获取商品ID
     */
    public static String getProductIdByCode(int code) {
        // Codes 1 to 10 map to the single-feature and flow product ids, and any other code gives
        // "". Codes 9 and 10 match the tiers getPrivateFlowItem accepts.
        switch (code) {
            case 1: {
                return "google_removeads";
            }
            case 2: {
                return "google_recylebin";
            }
            case 3: {
                return "google_unlimited_tag";
            }
            case 4: {
                return "google_safebox";
            }
            case 5: {
                return "google_shredder";
            }
            case 6: {
                return "google_printer";
            }
            case 7: {
                return "google_prokey";
            }
            case 8: {
                return "google_sqleditor";
            }
            case 9: {
                return "google_private_flow1";
            }
            case 10: {
                return "google_private_flow2";
            }
        }
        return "";
    }

    /**
     * 获取商品对应的等级
     */
    public static int getProductTier(String productId) {
        // The default label sits first in the source, but Java still tests every case label, so it
        // applies only to ids not listed. The results are 1 for unknown and single-feature ids, 2
        // for advanced and pro, 3 for flagship and ultimate, and 4 for personal. Matching is
        // case-sensitive.
        switch (productId) {
            default: {
                return 1;
            }
            case "google_subs_advanced_account":
            case "google_discount5_advanced_account":
            case "google_discount8_advanced_account":
            case "google_subs_advanced_account_y":
            case "google_discount5_advanced_account_y":
            case "google_discount8_advanced_account_y":
            case "google_subscribe_pro":
            case "hd_google_subscribe_pro":
            case "google_advanced_account":
            case "hd_google_advanced_account":
            case "google_subscribe_pro_y":
            case "hd_google_subscribe_pro_y":
            case "google_advanced_account_y":
            case "hd_google_advanced_account_y": {
                return 2;
            }
            case "google_subs_flagship_account":
            case "google_discount5_flagship_account":
            case "google_discount8_flagship_account":
            case "google_subs_flagship_account_y":
            case "google_discount5_flagship_account_y":
            case "google_discount8_flagship_account_y":
            case "google_subscribe_ultimate":
            case "hd_google_subscribe_ultimate":
            case "google_ultimate":
            case "hd_google_ultimate":
            case "google_subscribe_ultimate_y":
            case "hd_google_subscribe_ultimate_y":
            case "google_ultimate_y":
            case "hd_google_ultimate_y": {
                return 3;
            }
            case "google_subs_personal_account":
            case "google_discount5_personal_account":
            case "google_discount8_personal_account":
            case "google_subs_personal_account_y":
            case "google_discount5_personal_account_y":
            case "google_discount8_personal_account_y": {
                return 4;
            }
        }
    }

    /**
     * 检测是不是plan的名字
     */
    public static boolean isPlanName(String name) {
        // The comparison ignores case, so "Personal" matches; a null name throws when it is
        // lowercased.
        name = name.toLowerCase();
        return name.equals("professional") || name.equals("ultimate") || name.equals("personal");
    }

    /**
     * 判断是否是流量商品
     */
    public static boolean isTrafficProduct(String productId) {
        // Only the exact word traffic counts, in any case.
        productId = productId.toLowerCase();
        return productId.equals("traffic");
    }

    /**
     * 根据productId设置状态
     */
    public static void setProductPurchased(String productId, boolean isPurchased) {
        // Lowercasing lets mixed-case ids match. Each single feature has two keys, one for its
        // google_ id and one for its plain id: "google_safebox" writes "fisagfe", while "safebox"
        // writes "fisafe".
        switch (productId.toLowerCase()) {
            case "google_removeads": {
                PreferenceUtils.putBoolean2("fgirmad", isPurchased);
                // The single-feature cases return at once, so they never reach the tier update at
                // the end.
                return;
            }
            case "removead": {
                PreferenceUtils.putBoolean2("firmad", isPurchased);
                return;
            }
            case "google_recylebin": {
                PreferenceUtils.putBoolean2("figrcy", isPurchased);
                return;
            }
            case "recylebin": {
                PreferenceUtils.putBoolean2("fircy", isPurchased);
                return;
            }
            case "google_unlimited_tag": {
                PreferenceUtils.putBoolean2("fiugltag", isPurchased);
                return;
            }
            case "unlimitedtag": {
                PreferenceUtils.putBoolean2("fiultag", isPurchased);
                return;
            }
            case "google_safebox": {
                PreferenceUtils.putBoolean2("fisagfe", isPurchased);
                return;
            }
            case "safebox": {
                PreferenceUtils.putBoolean2("fisafe", isPurchased);
                return;
            }
            case "google_shredder": {
                PreferenceUtils.putBoolean2("fifshged", isPurchased);
                return;
            }
            case "fileshreder": {
                PreferenceUtils.putBoolean2("fifshed", isPurchased);
                return;
            }
            case "google_printer": {
                PreferenceUtils.putBoolean2("fiptger", isPurchased);
                return;
            }
            case "printer": {
                PreferenceUtils.putBoolean2("fipter", isPurchased);
                return;
            }
            case "google_prokey": {
                PreferenceUtils.putBoolean2("fiprgo", isPurchased);
                return;
            }
            case "prokey": {
                PreferenceUtils.putBoolean2("fipro", isPurchased);
                return;
            }
            case "google_sqleditor": {
                PreferenceUtils.putBoolean2("figgqedeeitlor", isPurchased);
                return;
            }
            case "sqleditor": {
                PreferenceUtils.putBoolean2("fiaaqedffitlor", isPurchased);
                return;
            }
            // The subscription cases break instead of returning. After one of the six period flags
            // is written (personal, advanced or flagship, each monthly or yearly), the tier update
            // runs.
            case "google_subs_personal_account":
            case "google_discount5_personal_account":
            case "google_discount8_personal_account":
                PreferenceUtils.putBoolean2("gspm", isPurchased);
                break;
            case "google_subs_personal_account_y":
            case "google_discount5_personal_account_y":
            case "google_discount8_personal_account_y":
                PreferenceUtils.putBoolean2("gspy", isPurchased);
                break;
            case "google_subs_advanced_account":
            case "google_discount5_advanced_account":
            case "google_discount8_advanced_account":
            case "google_subscribe_pro":
            case "hd_google_subscribe_pro":
            case "google_advanced_account":
            case "hd_google_advanced_account":
                PreferenceUtils.putBoolean2("gsam", isPurchased);
                break;
            case "google_subs_advanced_account_y":
            case "google_discount5_advanced_account_y":
            case "google_discount8_advanced_account_y":
            case "google_subscribe_pro_y":
            case "hd_google_subscribe_pro_y":
            case "google_advanced_account_y":
            case "hd_google_advanced_account_y":
                PreferenceUtils.putBoolean2("gsay", isPurchased);
                break;
            case "google_subs_flagship_account":
            case "google_discount5_flagship_account":
            case "google_discount8_flagship_account":
            case "google_subscribe_ultimate":
            case "hd_google_subscribe_ultimate":
            case "google_ultimate":
            case "hd_google_ultimate":
                PreferenceUtils.putBoolean2("gsfm", isPurchased);
                break;
            case "google_subs_flagship_account_y":
            case "google_discount5_flagship_account_y":
            case "google_discount8_flagship_account_y":
            case "google_subscribe_ultimate_y":
            case "hd_google_subscribe_ultimate_y":
            case "google_ultimate_y":
            case "hd_google_ultimate_y":
                PreferenceUtils.putBoolean2("gsfy", isPurchased);
                break;
        }
        // The tier update runs for every id that does not return early, whatever isPurchased is,
        // so writing false never lowers "fessl". Unknown ids get tier 1, which updateFesslState
        // ignores. Example: "google_discount5_advanced_account_y" sets "gsay", gets tier 2, and
        // moves "fessl" from 1 or 4 to 2.
        int tier = PurchaseUtils.getProductTier(productId);
        updateFesslState(tier);
    }

    /**
     * 根据等级更新fessl状态
     */
    public static void updateFesslState(int tier) {
        // "fessl" defaults to 1 when unset and only moves up the order 1 < 4 < 2 < 3. Tier 3
        // always writes 3, tier 2 writes 2 unless the value is 3, tier 4 writes 4 only over 1, and
        // other tiers leave it alone. Examples: a current 4 with tier 2 becomes 2, and a current 3
        // with tier 4 stays 3.
        int fessl = PreferenceUtils.getInt2("fessl", 1);
        switch (tier) {
            case 2: {
                if (fessl != 3) {
                    PreferenceUtils.putInt2("fessl", 2);
                }
                break;
            }
            case 3: {
                PreferenceUtils.putInt2("fessl", 3);
                break;
            }
            case 4: {
                if (fessl == 1) {
                    PreferenceUtils.putInt2("fessl", 4);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 强制或非免费用户时同步账户名
     */
    public static void uploadPurchaseData(boolean force) {
        // Runs when forced or when the user level is anything but 1. An empty account name sends
        // nothing.
        if (force || (ProFeatureManager.getUserLevel() != 1)) {
            String accountName = DaoManager.getCacheDao().getAccountName();
            if (!TextUtils.isEmpty(accountName)) {
                UiEvents.updateGCloudAccount(accountName);
            }
        }
    }

    /**
     * 判断是否有登陆账号信息
     */
    public static boolean hasLoginAccount() {
        // True only when the cache holds at least one account. The same list supplies Account and
        // Token in buildBuyRequest.
        List accounts = DaoManager.getCacheDao().getAccounts();
        return (accounts != null && accounts.size() > 0);
    }

    /**
     * 判断购买走哪个流程
     */
    public static boolean isPremiumRequired() {
        // True for the Google Play channel, or for any channel outside the China region.
        // showPurchaseDialog and handlePurchaseEntry use it to choose a direct purchase over the
        // store page or the product dialog.
        boolean conditionA = StreamUtils.isGooglePlayChannel() || !LocaleUtils.isChinaRegion();
        return conditionA;
    }

    /**
     * 货币前缀
     */
    public static String getCurrencyPrefix() {
        // The trailing space lets the result be prefixed directly to a price.
        return LocaleUtils.isChineseLocale() ? "RMB " : "USD ";
    }

    /**
     * 显示提示信息
     */
    public static void showErrorDialog(Context context) {
        // Shown with only a negative button and no listener of its own.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.xc);
        builder.setMessage(R.string.a08);
        builder.setNegativeButton(R.string.nx, null);
        builder.show();
    }

    /**
     * 提示用户去商店升级
     */
    public static void showUpgradePrompt(Context context) {
        // Level 1 gets the go-to-store dialog, which opens the store with no page. Any other level
        // gets the upsell dialog, which opens store page 1.
        int userLevel = ProFeatureManager.getUserLevel();
        if (userLevel == 1) {
            showGoToStoreDialog(context);
        } else {
            showStoreUpsell(context, 1);
        }
    }

    /**
     * 显示提示对话框，关闭时执行回调
     */
    public static CustomDialog showConfirmDialog(Context context, final Runnable runnable) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        // The positive button closes the dialog through DialogManager.
        builder.setMessage(R.string.yx);
        final int buttonText = R.string.nx;
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                DialogManager.dismissCurrent();
            }
        };
        builder.setPositiveButton(buttonText, onClickListener);
        final CustomDialog dialog = builder.create();
        DialogManager.showDialog(dialog);
        // The dismiss listener is attached after showDialog. It runs the callback whenever the
        // dialog is dismissed, whether from the button or by other means.
        if (runnable != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    runnable.run();
                }
            });
        }
        return dialog;
    }

    public static void resetFecsState() {
        // The "fecsfus" feature is marked seen before the refresh, so the refresh reads the
        // updated state.
        ProFeatureManager.markFeatureSeen("fecsfus");
        ProFeatureManager.refreshPurchaseState();
    }

    /**
     * 发送刷新事件
     */
    public static void reportBootStats() {
        // Posts three fragment refresh events with fixed codes and nothing else.
        UiEvents.refreshFragmentTypeTwo(17152);
        UiEvents.refreshFragmentTypeTwo(17408);
        UiEvents.refreshFragmentTypeTwo(16896);
    }

    /**
     * 后台同步购买状态
     */
    public static void initInBackground(Context context) {
        // observeOn moves the callback onto a new thread, so syncSubscriptions runs off the
        // caller's thread. The store refresh and the fragment refresh events are posted only after
        // the sync returns. The subscription is not kept, so the work cannot be cancelled.
        Observable.just(context)
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<Context>() {
                    @Override
                    public void call(Context context) {
                        GoogleVerifier.syncSubscriptions(context);
                        UiEvents.refreshStore();
                        reportBootStats();
                    }
                });
    }

    /**
     * 提示去商店的对话框
     */
    public static void showStoreUpsell(final Context context, final int page) {
        // The positive button opens the store at the given page; the negative button has no
        // listener.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.xc);
        builder.setMessage(R.string.i5);
        builder.setNegativeButton(R.string.c5, null);
        builder.setPositiveButton(R.string.y5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                StoreActivity.start(context, page);
            }
        });
        builder.show();
    }

    /**
     * 显示前往商店的对话框
     */
    public static void showGoToStoreDialog(final Context context) {
        // Same buttons as showStoreUpsell but a different message, and the store opens through a
        // plain Intent with no page.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.xc);
        builder.setMessage(R.string.hs);
        builder.setNegativeButton(R.string.c5, null);
        builder.setPositiveButton(R.string.y5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                context.startActivity(new Intent(context, StoreActivity.class));
            }
        });
        builder.show();
    }

    /**
     * 购买相关的功能弹出购买提示dialog
     */
    public static void showPurchaseDialog(final Activity activity, final int storePage, final int featureId) {
        // Both buttons first dismiss the current dialog through DialogManager. The positive button
        // then follows isPremiumRequired: true opens the purchase for featureId, false opens the
        // store at storePage, so the caller must pass valid values for both.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(R.string.uk);
        builder.setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });
        builder.setPositiveButton(R.string.uj, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
                if (PurchaseUtils.isPremiumRequired()) {
                    ProFeatureManager.showFeaturePurchase(activity, featureId);
                } else {
                    StoreActivity.start(activity, storePage);
                }
            }
        });
        DialogManager.showDialog(builder.create());
    }

    /**
     * 同上，关闭时执行回调
     */
    public static void showPurchaseDialogWithCallback(final Activity activity, final int storePage, final int featureId, final Runnable runnable) {
        // Same dialog as showPurchaseDialog plus a dismiss callback. Because both buttons dismiss
        // the dialog, the callback may follow either choice.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(R.string.uk);
        builder.setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });
        builder.setPositiveButton(R.string.uj, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
                if (PurchaseUtils.isPremiumRequired()) {
                    ProFeatureManager.showFeaturePurchase(activity, featureId);
                } else {
                    StoreActivity.start(activity, storePage);
                }
            }
        });
        final CustomDialog dialog = builder.create();
        DialogManager.showDialog(dialog);
        if (runnable != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * 显示前往商店的购买提示，关闭时执行回调
     */
    public static void showStoreDialog(final Activity activity, final int page, final Runnable runnable) {
        // Same message and buttons, but the positive button always opens the store at page,
        // without checking isPremiumRequired.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(R.string.uk);
        builder.setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });
        builder.setPositiveButton(R.string.uj, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
                StoreActivity.start(activity, page);
            }
        });
        final CustomDialog dialog = builder.create();
        DialogManager.showDialog(dialog);
        if (runnable != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    runnable.run();
                }
            });

        }
    }

    /**
     * 检测广告显示
     */
    public static boolean checkAdRestriction(final Activity activity) {
        // hasAds is true when the user is upgraded or the "removead" feature is enabled.
        // containsAds, the returned value, is therefore true only when ads are not removed. In
        // that case an active purchase flow leads to handlePurchaseEntry; otherwise a confirm
        // dialog is shown with no callback.
        boolean hasAds = ProFeatureManager.isUpgraded() || ProFeatureManager.isFeatureEnabled("removead", true);
        boolean containsAds = !hasAds;
        if (containsAds) {
            if (ProFeatureManager.isPurchaseFlowActive()) {
                // The static enabled flag is cleared before handlePurchaseEntry runs, so repeated
                // calls start the purchase entry at most once until the flag is set again.
                if (ProFeatureManager.enabled) {
                    ProFeatureManager.enabled = false;
                    handlePurchaseEntry(activity);
                }
            } else {
                showConfirmDialog(activity, null);
            }
        }
        return containsAds;
    }

    //去广告购买入口处理
    public static void handlePurchaseEntry(Activity activity) {
        // Without a connection nothing happens, not even the login screen.
        if (!HttpUtils.isNetworkConnected(activity)) {
            return;
        }
        // Login is required only on the non-premium route; the premium route proceeds even with no
        // cached account.
        if (hasLoginAccount() || isPremiumRequired()) {
            ProductInfo price = (ProductInfo) PurchaseManager.prices.get("removead");
            // Proceeds only when a "removead" price is loaded or the price load state is 2;
            // otherwise nothing happens.
            boolean containsVip = price != null || PurchaseManager.priceLoadState.get() == 2;
            if (containsVip) {
                boolean filesExpert = isPremiumRequired();
                // The premium route buys directly. It uses the loaded product id if that id is
                // non-empty, or the fixed "google_removeads" id when no price is loaded. A loaded
                // price with an empty id starts nothing.
                if (filesExpert) {
                    if (price != null) {
                        String productId = price.getProductId();
                        if (!TextUtils.isEmpty(productId)) {
                            PurchaseManager.startPurchase(activity, productId, "removead", "inapp", "ONE");
                        }
                    } else {
                        String googleProductId = "google_removeads";
                        PurchaseManager.startPurchase(activity, googleProductId, "removead", "inapp", "ONE");
                    }
                } else if (price != null) {
                    String priceName = activity.getString(R.string.u8);
                    showProductDialog(activity, priceName, price);
                }
            }
        } else {
            Intent intent = new Intent(activity, NewLoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * JSON请求的媒体类型
     */
    public static MediaType getJsonMediaType() {
        // Parsed again on every call rather than cached.
        return MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * Uses the same encoded "&&" append scheme as appendPurchaseCache, kept under "cmcacheData".
     * Exceptions are swallowed here as well.
     */
    public static void appendCompanyCache(String decodeString) {
        String cacheString = StreamUtils.encode(decodeString);
        try {
            String source = PreferenceUtils.getString2("cmcacheData", "");
            if (TextUtils.isEmpty(source)) {
                PreferenceUtils.putString2("cmcacheData", cacheString);
            } else {
                PreferenceUtils.putString2("cmcacheData", source + "&&" + cacheString);
            }
        } catch (Exception e) {
        }
    }

    public static void setCompanyCache(String decodeString) {
        // Overwrites the whole company cache with the string as given, without encoding; null
        // becomes "".
        PreferenceUtils.putString2("cmcacheData", decodeString != null ? decodeString : "");
    }

    public static List getCompanyCacheList() {
        // Splits and decodes the same way as buildCachedPurchaseJson, but returns the decoded
        // strings without parsing them. When nothing is left it returns null, never an empty list.
        String companyCache = PreferenceUtils.getString2("cmcacheData", "");
        if (TextUtils.isEmpty(companyCache)) {
            return null;
        } else {
            if (!companyCache.contains("&&")) {
                companyCache = companyCache + "&&";
            }
            String[] portions = companyCache.split("&&");
            List<String> itemCaches = new ArrayList<>();
            for (String portion : portions) {
                if (!TextUtils.isEmpty(portion)) {
                    itemCaches.add(StreamUtils.decode(portion));
                }
            }
            if (itemCaches.isEmpty()) {
                return null;
            } else {
                return itemCaches;
            }
        }
    }

    //清除单项功能购买标志
    public static void clearPurchaseFlags() {
        // Clears only the plain-id keys such as removead and recylebin; the google_ id flags keep
        // their values.
        PreferenceUtils.putBoolean2("firmad", false);
        PreferenceUtils.putBoolean2("fircy", false);
        PreferenceUtils.putBoolean2("fiultag", false);
        PreferenceUtils.putBoolean2("fisafe", false);
        PreferenceUtils.putBoolean2("fifshed", false);
        PreferenceUtils.putBoolean2("fipter", false);
        PreferenceUtils.putBoolean2("fipro", false);
        PreferenceUtils.putBoolean2("fiaaqedffitlor", false);
    }

    public static void resetPurchaseState() {
        // "fessl" returns to 1, the plain-id and subscription flags are cleared, and then a drawer
        // control event with a fixed code is posted.
        PreferenceUtils.putInt2("fessl", 1);
        clearPurchaseFlags();
        clearSubscriptionFlags();
        UiEvents.controlLeftDrawerTwo(20736);
    }

    public static void clearSubscriptionFlags() {
        // This also resets "fessl" to 1, so calling it on its own drops the level along with all
        // six subscription period flags.
        PreferenceUtils.putInt2("fessl", 1);
        PreferenceUtils.putBoolean2("gspm", false);
        PreferenceUtils.putBoolean2("gspy", false);
        PreferenceUtils.putBoolean2("gsam", false);
        PreferenceUtils.putBoolean2("gsay", false);
        PreferenceUtils.putBoolean2("gsfm", false);
        PreferenceUtils.putBoolean2("gsfy", false);
    }

}
