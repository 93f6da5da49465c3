/*
 * Holds one person's member and personal details as plain properties, each stored and returned as
 * given with no validation or derivation. Identifiers and version counters are ints, and contact
 * and naming data are Strings. Five address and body fields are typed as Object. pkUser starts at
 * -1 while every other int starts at 0, so the unset value differs by field.
 */
package com.symetor.ecpmobile.ecp.bean;

/**
 * 成员详细信息
 */

public class RelativesMsgBean {


    /**
     * The -1 start value lets a reader tell a missing user key from a real one. pkMember, pkOrg
     * and the other keys have no such marker, so an unset key there reads 0.
     */
    private int pkUser = -1;
    /**
     * Birthday and age are stored separately and nothing here computes one from the other, so
     * setting only birthday leaves age at 0.
     */
    private String birthday;
    private String name;
    private String sex;
    private String phone;
    private int age;
    private String idNumber;
    private int pkMember;
    private String cardNumber;
    /**
     * Two independent version counters, one for the member record and one for the personal record.
     * The setters overwrite them directly and never increment or compare them.
     */
    private int memberVersion;
    private int personalVersion;
    private Object height;
    private Object code;
    private Object address;
    /**
     * Typed as Object, unlike int keys such as pkMember and pkOrg, so this key may be null and
     * must be type-checked and cast before use.
     */
    private Object pkAddress;
    private Object detailAddress;
    /**
     * Each organization-related key is paired with a name String: pkServicePoint with
     * servicePointName, pkOrg with orgName, and pkSignUpOrg with signUpOrgName. Each half of a
     * pair has its own setter, so changing a key does not update its name.
     */
    private int pkServicePoint;
    private String servicePointName;
    private int pkPersonalInfo;
    private String nickName;
    private int pkOrg;
    private String orgName;
    private int pkSignUpOrg;
    private String signUpOrgName;

    public int getPkUser() {
        return pkUser;
    }

    public void setPkUser(int pkUser) {
        this.pkUser = pkUser;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public int getPkMember() {
        return pkMember;
    }

    public void setPkMember(int pkMember) {
        this.pkMember = pkMember;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getMemberVersion() {
        return memberVersion;
    }

    public void setMemberVersion(int memberVersion) {
        this.memberVersion = memberVersion;
    }

    public int getPersonalVersion() {
        return personalVersion;
    }

    public void setPersonalVersion(int personalVersion) {
        this.personalVersion = personalVersion;
    }

    public Object getHeight() {
        return height;
    }

    public void setHeight(Object height) {
        this.height = height;
    }

    public Object getCode() {
        return code;
    }

    public void setCode(Object code) {
        this.code = code;
    }

    public Object getAddress() {
        return address;
    }

    public void setAddress(Object address) {
        this.address = address;
    }

    public Object getPkAddress() {
        return pkAddress;
    }

    public void setPkAddress(Object pkAddress) {
        this.pkAddress = pkAddress;
    }

    public Object getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(Object detailAddress) {
        this.detailAddress = detailAddress;
    }

    public int getPkServicePoint() {
        return pkServicePoint;
    }

    public void setPkServicePoint(int pkServicePoint) {
        this.pkServicePoint = pkServicePoint;
    }

    public String getServicePointName() {
        return servicePointName;
    }

    public void setServicePointName(String servicePointName) {
        this.servicePointName = servicePointName;
    }

    public int getPkPersonalInfo() {
        return pkPersonalInfo;
    }

    public void setPkPersonalInfo(int pkPersonalInfo) {
        this.pkPersonalInfo = pkPersonalInfo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPkOrg() {
        return pkOrg;
    }

    public void setPkOrg(int pkOrg) {
        this.pkOrg = pkOrg;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getPkSignUpOrg() {
        return pkSignUpOrg;
    }

    public void setPkSignUpOrg(int pkSignUpOrg) {
        this.pkSignUpOrg = pkSignUpOrg;
    }

    public String getSignUpOrgName() {
        return signUpOrgName;
    }

    public void setSignUpOrgName(String signUpOrgName) {
        this.signUpOrgName = signUpOrgName;
    }
}
