package com.bririvia.bohaojingling.DataBin;

/**
 * All fields are strings, including price and gift amount.
 */
public class ComboInfo {

	public String combo_name;// "combo_name": "套餐名称",

	public String combo_reAmount;// "combo_reAmount": "赠送金额"

	public String combo_price;// "combo_price": "月资费"

	public String combo_info;// "combo_info": "套餐说明"

	public String goods_id;// "goods_id": "套餐物品id"
}
