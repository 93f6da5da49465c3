/*
 * Plain data holder with a getter and setter for each field and no other logic. Setters store
 * values as given, without validation or trimming, and unset fields read as null, or 0 for
 * createDate.
 */
package com.symetor.ecpmobile.ecp.bean;

public class ComplexionInfoBean {

    private String name;
    private String analysisResult;
    private String evaluationIndex;
    private String faceComplexion;
    private String tongueComplexion;
    /**
     * Five groups (dietary, house, kungfu, heart, action) follow one pattern of Title, Img and
     * Desc strings. A new group needs three fields and six accessors written the same way.
     */
    private String dietaryTitle;
    private String dietaryImg;
    private String dietaryDesc;
    private String houseTitle;
    private String houseImg;
    private String houseDesc;
    private String kungfuTitle;
    private String kungfuImg;
    private String kungfuDesc;
    private String heartTitle;
    private String heartImg;
    private String heartDesc;
    private String actionTitle;
    private String actionImg;
    private String actionDesc;
    /**
     * createDate is a primitive long, so an unset value reads 0 rather than null and cannot be
     * told apart from a real 0.
     */
    private long createDate;
    /**
     * Typed as Object, so readers must check its runtime type before casting. The class keeps no
     * link between it and createDate.
     */
    private Object createTime;
    private String deviceType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnalysisResult() {
        return analysisResult;
    }

    public void setAnalysisResult(String analysisResult) {
        this.analysisResult = analysisResult;
    }

    public String getEvaluationIndex() {
        return evaluationIndex;
    }

    public void setEvaluationIndex(String evaluationIndex) {
        this.evaluationIndex = evaluationIndex;
    }

    public String getFaceComplexion() {
        return faceComplexion;
    }

    public void setFaceComplexion(String faceComplexion) {
        this.faceComplexion = faceComplexion;
    }

    public String getTongueComplexion() {
        return tongueComplexion;
    }

    public void setTongueComplexion(String tongueComplexion) {
        this.tongueComplexion = tongueComplexion;
    }

    public String getDietaryTitle() {
        return dietaryTitle;
    }

    public void setDietaryTitle(String dietaryTitle) {
        this.dietaryTitle = dietaryTitle;
    }

    public String getDietaryImg() {
        return dietaryImg;
    }

    public void setDietaryImg(String dietaryImg) {
        this.dietaryImg = dietaryImg;
    }

    public String getDietaryDesc() {
        return dietaryDesc;
    }

    public void setDietaryDesc(String dietaryDesc) {
        this.dietaryDesc = dietaryDesc;
    }

    public String getHouseTitle() {
        return houseTitle;
    }

    public void setHouseTitle(String houseTitle) {
        this.houseTitle = houseTitle;
    }

    public String getHouseImg() {
        return houseImg;
    }

    public void setHouseImg(String houseImg) {
        this.houseImg = houseImg;
    }

    public String getHouseDesc() {
        return houseDesc;
    }

    public void setHouseDesc(String houseDesc) {
        this.houseDesc = houseDesc;
    }

    public String getKungfuTitle() {
        return kungfuTitle;
    }

    public void setKungfuTitle(String kungfuTitle) {
        this.kungfuTitle = kungfuTitle;
    }

    public String getKungfuImg() {
        return kungfuImg;
    }

    public void setKungfuImg(String kungfuImg) {
        this.kungfuImg = kungfuImg;
    }

    public String getKungfuDesc() {
        return kungfuDesc;
    }

    public void setKungfuDesc(String kungfuDesc) {
        this.kungfuDesc = kungfuDesc;
    }

    public String getHeartTitle() {
        return heartTitle;
    }

    public void setHeartTitle(String heartTitle) {
        this.heartTitle = heartTitle;
    }

    public String getHeartImg() {
        return heartImg;
    }

    public void setHeartImg(String heartImg) {
        this.heartImg = heartImg;
    }

    public String getHeartDesc() {
        return heartDesc;
    }

    public void setHeartDesc(String heartDesc) {
        this.heartDesc = heartDesc;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionImg() {
        return actionImg;
    }

    public void setActionImg(String actionImg) {
        this.actionImg = actionImg;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * Returns whatever object was stored, or null if none was.
     */
    public Object getCreateTime() {
        return createTime;
    }

    /**
     * Accepts any object; no type is enforced here.
     */
    public void setCreateTime(Object createTime) {
        this.createTime = createTime;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
