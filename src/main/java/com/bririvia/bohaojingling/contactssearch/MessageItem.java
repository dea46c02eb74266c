/*
 * Plain holder for one SMS that carries a contact card: message id, type, protocol, sender phone,
 * body, and the card parsed by ZXing as an AddressBookParsedResult.
 */
package com.bririvia.bohaojingling.contactssearch;

import com.google.zxing.client.result.AddressBookParsedResult;

/**
 * 一条带名片的短信，由 SmsObserver 交给 SMSHandler 显示。
 */
public class MessageItem {
    private int id;
    private int type;
    private int protocol;
    private String phone;
    private String body;
    /**
     * Parsed card; stays null until setAddr is called.
     */
    private AddressBookParsedResult addr;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public AddressBookParsedResult getAddr() {
        return addr;
    }

    public void setAddr(AddressBookParsedResult addr) {
        this.addr = addr;
    }
}
