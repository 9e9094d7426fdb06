/*
 * Looks up layout and view resource IDs by name at run time in the host app's package and keeps
 * them in static fields, and checks strings for emptiness. initResourcesID must run before the
 * fields are read, since they start at 0.
 */
package com.unicom.iap.utils;

import android.content.Context;

/**
 * 公共的工具
 */
public final class UICommonUtils
{
	
    /**
     * Each field holds the ID of the resource with the same name, or 0 if the host package has no
     * such resource.
     */
    public static int unicom_order_dialog;
    public static int unicom_smsnumber_dialog;
    public static int unicom_unsubscribe_dialog;
    public static int unicom_tv_mobliePhone;
    public static int unicom_tv_content;
    public static int unicom_btn_cancle;
    public static int unicom_btn_order;
    public static int unicom_et_moblieNmuber;
    public static int unicom_btn_yzm;
    public static int unicom_et_yzm;
    public static int unicom_btn_activation;
    public static int unicom_btn_unsubscribe;
    
    /**
     * Resolves IDs through getIdentifier instead of a generated R class, so the names in the host
     * app's layouts must match these strings exactly.
     */
    public static void initResourcesID(Context c){
    	String packageName = c.getPackageName();
    	unicom_order_dialog = c.getResources().getIdentifier("unicom_order_dialog", "layout", packageName);
    	unicom_smsnumber_dialog = c.getResources().getIdentifier("unicom_smsnumber_dialog", "layout", packageName);
        unicom_unsubscribe_dialog = c.getResources().getIdentifier("unicom_unsubscribe_dialog", "layout", packageName);
        
        unicom_tv_mobliePhone = c.getResources().getIdentifier("unicom_tv_mobliePhone", "id", packageName);
        unicom_tv_content = c.getResources().getIdentifier("unicom_tv_content", "id", packageName);
        unicom_btn_cancle = c.getResources().getIdentifier("unicom_btn_cancle", "id", packageName);
        unicom_btn_order = c.getResources().getIdentifier("unicom_btn_order", "id", packageName);
        unicom_et_moblieNmuber = c.getResources().getIdentifier("unicom_et_moblieNmuber", "id", packageName);
        unicom_btn_yzm = c.getResources().getIdentifier("unicom_btn_yzm", "id", packageName);
        unicom_et_yzm = c.getResources().getIdentifier("unicom_et_yzm", "id", packageName);
        unicom_btn_activation = c.getResources().getIdentifier("unicom_btn_activation", "id", packageName);
        unicom_btn_unsubscribe = c.getResources().getIdentifier("unicom_btn_unsubscribe", "id", packageName);
    }
    
	/**
	 * 检查字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean checkStringIsNull(String str)
	{
		if (str == null)
		{
			return true;
		}
		// Whitespace-only input counts as empty; for example "  " returns true while " a " returns
		// false.
		if ("".equals(str.trim()))
		{
			return true;
		}
		return false;
	}

}
