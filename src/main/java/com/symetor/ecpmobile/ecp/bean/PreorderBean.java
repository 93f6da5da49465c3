/*
 * Holds one order with a nested service type and a key/value status. startDate is a primitive
 * long, so a missing value reads as 0, while missing objects read as null.
 */
package com.symetor.ecpmobile.ecp.bean;

/**
 * 预定服务: one order of order/querybyappmember,
 * {"serviceType":{"name":..,"summary":..},"startDate":ms,"orderStatus":{"key":..,"value":..}}.
 */
public class PreorderBean {

    private ServiceType serviceType;
    /**
     * Milliseconds since the epoch.
     */
    private long startDate;
    /**
     * The same key/value type the other beans use for statuses.
     */
    private SelectedInstitutionsBean.SuggestTypeBean orderStatus;

    public ServiceType getServiceType() {
        return serviceType;
    }

    public long getStartDate() {
        return startDate;
    }

    public SelectedInstitutionsBean.SuggestTypeBean getOrderStatus() {
        return orderStatus;
    }

    public static class ServiceType {
        private String name;
        private String summary;

        public String getName() {
            return name;
        }

        public String getSummary() {
            return summary;
        }
    }
}
