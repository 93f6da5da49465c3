/*
 * Carries one organization's details as plain properties, each read and written by a matching
 * getter and setter with no validation, conversion or side effects. Most values are Strings and
 * pkOrganization is the only int. Nine fields are typed as Object, so callers must check their
 * runtime type before use. References start null and pkOrganization starts 0 until set.
 */
package com.symetor.ecpmobile.ecp.bean;

/**
 * 描述：机构详情页面bean
 */

public class InstitutionsBean {

    private String businessLicence;
    private String businessScope;
    /**
     * businessTypes and businessTypesStr are both untyped and independent. Setting one never
     * updates the other, so a reader must not expect them to agree.
     */
    private Object businessTypes;
    private Object businessTypesStr;
    private String contact1Email;
    private String creatCode;
    private String creatName;
    private String creatPhone;
    private String introduction;
    /**
     * Object rather than boolean, so an unset value is null, and any stored flag must be
     * type-checked and unboxed by the caller.
     */
    private Object isRecommend;
    /**
     * A String here, whereas SelectedInstitutionsBean declares its logo as Object, so code copying
     * between the two types needs a conversion.
     */
    private String logo;
    private String name;
    /**
     * Untyped and separate from name and street, and nothing here fills it from those two fields.
     */
    private Object nameOrstreet;
    private String orgOwnership;
    /**
     * Five separate photo slots rather than a collection. Showing all photos means calling each of
     * the five getters and skipping the null ones, and adding a sixth needs a new field and
     * accessor pair.
     */
    private Object orgPhoto1;
    private Object orgPhoto2;
    private Object orgPhoto3;
    private Object orgPhoto4;
    private Object orgPhoto5;
    private String phone;
    /**
     * A primitive int, so an organization whose key was never set reads 0 and cannot be told apart
     * from a key of 0.
     */
    private int pkOrganization;
    private String status;
    private String street;

    public int getPkOrganization() {
        return pkOrganization;
    }

    public void setPkOrganization(int pkOrganization) {
        this.pkOrganization = pkOrganization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgOwnership() {
        return orgOwnership;
    }

    public void setOrgOwnership(String orgOwnership) {
        this.orgOwnership = orgOwnership;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBusinessScope() {
        return businessScope;
    }

    public void setBusinessScope(String businessScope) {
        this.businessScope = businessScope;
    }

    public Object getBusinessTypes() {
        return businessTypes;
    }

    public void setBusinessTypes(Object businessTypes) {
        this.businessTypes = businessTypes;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(Object isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }



    public String getCreatName() {
        return creatName;
    }

    public void setCreatName(String creatName) {
        this.creatName = creatName;
    }

    public String getCreatCode() {
        return creatCode;
    }

    public void setCreatCode(String creatCode) {
        this.creatCode = creatCode;
    }

    public String getCreatPhone() {
        return creatPhone;
    }

    public void setCreatPhone(String creatPhone) {
        this.creatPhone = creatPhone;
    }



    public String getBusinessLicence() {
        return businessLicence;
    }

    public void setBusinessLicence(String businessLicence) {
        this.businessLicence = businessLicence;
    }

    public String getContact1Email() {
        return contact1Email;
    }

    public void setContact1Email(String contact1Email) {
        this.contact1Email = contact1Email;
    }

    public Object getNameOrstreet() {
        return nameOrstreet;
    }

    public void setNameOrstreet(Object nameOrstreet) {
        this.nameOrstreet = nameOrstreet;
    }

    public Object getBusinessTypesStr() {
        return businessTypesStr;
    }

    public void setBusinessTypesStr(Object businessTypesStr) {
        this.businessTypesStr = businessTypesStr;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Object getOrgPhoto1() {
        return orgPhoto1;
    }

    public void setOrgPhoto1(Object orgPhoto1) {
        this.orgPhoto1 = orgPhoto1;
    }

    public Object getOrgPhoto2() {
        return orgPhoto2;
    }

    public void setOrgPhoto2(Object orgPhoto2) {
        this.orgPhoto2 = orgPhoto2;
    }

    public Object getOrgPhoto3() {
        return orgPhoto3;
    }

    public void setOrgPhoto3(Object orgPhoto3) {
        this.orgPhoto3 = orgPhoto3;
    }

    public Object getOrgPhoto4() {
        return orgPhoto4;
    }

    public void setOrgPhoto4(Object orgPhoto4) {
        this.orgPhoto4 = orgPhoto4;
    }

    public Object getOrgPhoto5() {
        return orgPhoto5;
    }

    public void setOrgPhoto5(Object orgPhoto5) {
        this.orgPhoto5 = orgPhoto5;
    }
}
