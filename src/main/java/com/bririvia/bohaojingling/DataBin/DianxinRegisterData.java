/*
 * A Serializable record whose six String fields, public and private alike, are all written by
 * default Java serialization since none is transient; with no declared serialVersionUID the stream
 * id is derived from the class's shape, so adding or renaming fields can stop earlier saved
 * objects from reading back.
 */
package com.bririvia.bohaojingling.DataBin;

import java.io.Serializable;

/**
 * 优惠拨打（手机变固话）开通信息，保存在 cheap_call_data.obj 中。
 */
public class DianxinRegisterData implements Serializable {

	public String ims;
	public String effectDate;
	public String allPoint;
	public String status;
	public String statusDesc;
	private String extraText;

	public String getIms() {
		return ims;
	}

	public void setIms(String ims) {
		this.ims = ims;
	}

	public String getAllPoint() {
		return allPoint;
	}

	public void setAllPoint(String allPoint) {
		this.allPoint = allPoint;
	}

	public String getEffectDate() {
		return effectDate;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}
}
