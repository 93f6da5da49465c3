/*
 * Describes one organization entry together with the suggestion fields pkSuggest, suggestType and
 * score, plus operator and creation fields. A nested SuggestTypeBean holds a key, a value and
 * untyped props. All members are plain stored values whose getters and setters perform no checks,
 * so the nested bean stays null until setSuggestType is called.
 */
package com.symetor.ecpmobile.ecp.bean;

public class SelectedInstitutionsBean {

    /**
     * Untyped and null until set, so a caller reading a count from it must check and cast its
     * type.
     */
    private Object countResults;
    private int pkOrganization;
    private String orgName;
    private Object logo;
    private String regusterAddress;
    private String street;
    private int pkSuggest;
    private SuggestTypeBean suggestType;
    private int score;
    /**
     * Stored as a raw long with no conversion here, so turning it into a displayable date is left
     * to the caller.
     */
    private long createDate;
    private int pkOperator;
    private String operatorName;

    public Object getCountResults() {
        return countResults;
    }

    public void setCountResults(Object countResults) {
        this.countResults = countResults;
    }

    public int getPkOrganization() {
        return pkOrganization;
    }

    public void setPkOrganization(int pkOrganization) {
        this.pkOrganization = pkOrganization;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Object getLogo() {
        return logo;
    }

    public void setLogo(Object logo) {
        this.logo = logo;
    }

    public String getRegusterAddress() {
        return regusterAddress;
    }

    public void setRegusterAddress(String regusterAddress) {
        this.regusterAddress = regusterAddress;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public int getPkSuggest() {
        return pkSuggest;
    }

    public void setPkSuggest(int pkSuggest) {
        this.pkSuggest = pkSuggest;
    }

    /**
     * Returns the nested bean itself, so reading its key throws NullPointerException when no
     * suggestion type was set.
     */
    public SuggestTypeBean getSuggestType() {
        return suggestType;
    }

    public void setSuggestType(SuggestTypeBean suggestType) {
        this.suggestType = suggestType;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getPkOperator() {
        return pkOperator;
    }

    public void setPkOperator(int pkOperator) {
        this.pkOperator = pkOperator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    /**
     * The key and value are Strings and props is untyped. Nothing here ties a key to its value, so
     * any lookup by key has to happen outside this class.
     */
    public static class SuggestTypeBean {

        private String key;
        private String value;
        private Object props;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Object getProps() {
            return props;
        }

        public void setProps(Object props) {
            this.props = props;
        }
    }
}
