/*
 * Mirrors a nested JSON shape with one static class per level, each with getters only. Any level
 * can be missing, so a reader walking member.personalInfo.name must null-check each getter on the
 * way down. The sex field reuses the key/value type from SelectedInstitutionsBean.
 */
package com.symetor.ecpmobile.ecp.bean;

/**
 * 入住状态: one element of signup/querycheckinstatus, read as
 * member.personalInfo.{name,sex,birthday}, mmberContacts.nickName and
 * signUp.servicePoint.organization.name.
 */
public class InstatusMessageBean {

    private Member member;
    private MmberContacts mmberContacts;
    private SignUp signUp;

    public Member getMember() {
        return member;
    }

    public MmberContacts getMmberContacts() {
        return mmberContacts;
    }

    public SignUp getSignUp() {
        return signUp;
    }

    public static class Member {
        private PersonalInfo personalInfo;

        public PersonalInfo getPersonalInfo() {
            return personalInfo;
        }
    }

    public static class PersonalInfo {
        private String name;
        /**
         * Holds the sex as a key/value pair rather than a plain string.
         */
        private SelectedInstitutionsBean.SuggestTypeBean sex;
        /**
         * Milliseconds since the epoch.
         */
        private long birthday;

        public String getName() {
            return name;
        }

        public SelectedInstitutionsBean.SuggestTypeBean getSex() {
            return sex;
        }

        /**
         * A primitive, so a missing birthday reads as 0 rather than null.
         */
        public long getBirthday() {
            return birthday;
        }
    }

    public static class MmberContacts {
        private String nickName;

        public String getNickName() {
            return nickName;
        }
    }

    public static class SignUp {
        private ServicePoint servicePoint;

        public ServicePoint getServicePoint() {
            return servicePoint;
        }
    }

    public static class ServicePoint {
        private Organization organization;

        public Organization getOrganization() {
            return organization;
        }
    }

    public static class Organization {
        private String name;

        public String getName() {
            return name;
        }
    }
}
