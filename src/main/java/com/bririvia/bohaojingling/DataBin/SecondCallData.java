/*
 * Serializable bean with a private field and a plain getter and setter for each of its eight
 * values. Setters store what they are given without checks. Every value except time_stamp is a
 * String, so callers parse numbers such as the balance themselves; time_stamp is a long and reads
 * 0 until set.
 */
package com.bririvia.bohaojingling.DataBin;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or changing
 * fields stops older serialized instances from being read.
 */
public class SecondCallData  implements Serializable{

	private String balance;

	private String bind_number;

	private String bind_number_status;

	private String effect_date;

	private  String  host_number;

	private  String  user_id;

	private  String  user_status;

	private long time_stamp;
	
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBind_number() {
		return bind_number;
	}

	public void setBind_number(String bind_number) {
		this.bind_number = bind_number;
	}

	public String getBind_number_status() {
		return bind_number_status;
	}

	public void setBind_number_status(String bind_number_status) {
		this.bind_number_status = bind_number_status;
	}

	public String getEffect_date() {
		return effect_date;
	}

	public void setEffect_date(String effect_date) {
		this.effect_date = effect_date;
	}

	public String getHost_number() {
		return host_number;
	}

	public void setHost_number(String host_number) {
		this.host_number = host_number;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_status() {
		return user_status;
	}

	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}

	public long getTime_stamp() {
		return time_stamp;
	}

	public void setTime_stamp(long time_stamp) {
		this.time_stamp = time_stamp;
	}
}
