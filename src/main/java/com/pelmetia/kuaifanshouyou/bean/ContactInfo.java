/*
 * Contact details that start with placeholder values, so every getter returns something before any
 * setter runs. The email, tel and index setters trim their input, so a null argument throws a
 * NullPointerException; qq has no setter. QQ groups accumulate through addQqGroups on the same
 * list that the getter returns directly.
 */
package com.pelmetia.kuaifanshouyou.bean;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {
    private String email = "10000000@mail.example";
    private String qq = "10000000";
    private String tel = "000-00000000";
    private String index = "http://m.contact.example";
    private String[] qqs = {"10000001", "10000002"};
    private List<QQGroup> qqGroups = new ArrayList<>();

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email.trim();
    }

    public String getQq() {
        return qq;
    }


    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel.trim();
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index.trim();
    }

    public List<QQGroup> getQqGroups() {
        return qqGroups;
    }

    public void addQqGroups(QQGroup qqGroup) {
        qqGroups.add(qqGroup);
    }

    public String[] getQqs() {
        return qqs;
    }

    public void setQqs(String[] qqs) {
        System.out.println("qqs:" + qqs);
        this.qqs = qqs;
    }
}
