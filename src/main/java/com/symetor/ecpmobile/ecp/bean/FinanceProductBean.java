/*
 * Holds a paged list response as plain data: a FinanceProductBean wraps one MsgHeadBean of four
 * status strings and one MsgEntityBean of paging counters plus a list of LIST1Bean rows. No method
 * computes, validates or links anything. Each getter returns the stored reference and each setter
 * overwrites it, so the object graph is built by whoever calls the setters and is read back
 * unchanged. Every reference starts null and every int starts 0 until set.
 */
package com.symetor.ecpmobile.ecp.bean;

import java.util.List;

public class FinanceProductBean {

    /**
     * Null until setMsgHead is called, so readers that chain into the head must check it first.
     */
    private MsgHeadBean msgHead;
    /**
     * Null until set, so a chain such as getMsgEntity().getLIST1() throws NullPointerException on
     * a bean whose entity was never filled.
     */
    private MsgEntityBean msgEntity;

    public MsgHeadBean getMsgHead() {
        return msgHead;
    }

    public void setMsgHead(MsgHeadBean msgHead) {
        this.msgHead = msgHead;
    }

    public MsgEntityBean getMsgEntity() {
        return msgEntity;
    }

    public void setMsgEntity(MsgEntityBean msgEntity) {
        this.msgEntity = msgEntity;
    }

    /**
     * Four String fields with no parsing: a response time or code stays as text, and an unset
     * field reads null.
     */
    public static class MsgHeadBean {

        private String sys_resp_time;
        private String sys_tx_status;
        private String sys_resp_desc;
        private String sys_resp_code;

        public String getSys_resp_time() {
            return sys_resp_time;
        }

        public void setSys_resp_time(String sys_resp_time) {
            this.sys_resp_time = sys_resp_time;
        }

        public String getSys_tx_status() {
            return sys_tx_status;
        }

        public void setSys_tx_status(String sys_tx_status) {
            this.sys_tx_status = sys_tx_status;
        }

        public String getSys_resp_desc() {
            return sys_resp_desc;
        }

        public void setSys_resp_desc(String sys_resp_desc) {
            this.sys_resp_desc = sys_resp_desc;
        }

        public String getSys_resp_code() {
            return sys_resp_code;
        }

        public void setSys_resp_code(String sys_resp_code) {
            this.sys_resp_code = sys_resp_code;
        }
    }

    /**
     * The paging counters and the row list are set independently. Nothing here keeps currPage,
     * totalPage, pageSize, totalRec or the index fields consistent with each other or with the
     * size of LIST1, so a reader cannot rely on, for example, totalPage matching totalRec divided
     * by pageSize.
     */
    public static class MsgEntityBean {

        private int pageCount;
        private int currPage;
        private int totalPage;
        private int pageSize;
        private int nextIndex;
        private int lastPageIndex;
        private int startIndex;
        /**
         * Typed as Object, so any value can be stored and a reader must check its type before
         * casting. The field name is capitalized, so the JavaBeans property derived from the
         * accessor is rmrk while the field itself is Rmrk.
         */
        private Object Rmrk;
        private int currRec;
        private int totalRec;
        private int currentPageIndex;
        private int previousIndex;
        /**
         * Null until setLIST1 is called, and an empty list is a different state from null. The
         * first two letters are capitals, so the JavaBeans property keeps the name LIST1.
         */
        private List<LIST1Bean> LIST1;

        public int getPageCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public int getCurrPage() {
            return currPage;
        }

        public void setCurrPage(int currPage) {
            this.currPage = currPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getNextIndex() {
            return nextIndex;
        }

        public void setNextIndex(int nextIndex) {
            this.nextIndex = nextIndex;
        }

        public int getLastPageIndex() {
            return lastPageIndex;
        }

        public void setLastPageIndex(int lastPageIndex) {
            this.lastPageIndex = lastPageIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public Object getRmrk() {
            return Rmrk;
        }

        public void setRmrk(Object Rmrk) {
            this.Rmrk = Rmrk;
        }

        public int getCurrRec() {
            return currRec;
        }

        public void setCurrRec(int currRec) {
            this.currRec = currRec;
        }

        public int getTotalRec() {
            return totalRec;
        }

        public void setTotalRec(int totalRec) {
            this.totalRec = totalRec;
        }

        public int getCurrentPageIndex() {
            return currentPageIndex;
        }

        public void setCurrentPageIndex(int currentPageIndex) {
            this.currentPageIndex = currentPageIndex;
        }

        public int getPreviousIndex() {
            return previousIndex;
        }

        public void setPreviousIndex(int previousIndex) {
            this.previousIndex = previousIndex;
        }

        /**
         * Returns the stored list itself, not a copy, so adding or removing rows through the
         * result changes this bean.
         */
        public List<LIST1Bean> getLIST1() {
            return LIST1;
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list show
         * up here.
         */
        public void setLIST1(List<LIST1Bean> LIST1) {
            this.LIST1 = LIST1;
        }

        /**
         * One row of the list, holding fourteen String fields and nothing else. Values that look
         * numeric still need parsing by the caller, who must handle null or malformed text.
         */
        public static class LIST1Bean {

            /**
             * Field names are used exactly as written, underscores and capitals included.
             * JavaBeans lowercases only the first letter of the accessor name, so getFnd_PD_TpCd
             * gives the property fnd_PD_TpCd while the field is Fnd_PD_TpCd. Anything that matches
             * by field rather than by accessor sees the other spelling.
             */
            private String Fnd_PD_TpCd;
            private String SpLn_Val;
            private String ScBsTp;
            private String Rght_Ntc_Sgnt_Ind;
            private String Ext_Fnd_StCd;
            private String Scr_PD_ECD;
            private String Fnd_Nm;
            private String EpcPt_Rate;
            private String Each_TenThsnd_Pft_Amt;
            private String AtIm_Cyc_Nval;
            private String CrFd_7_Day_AnulRtRet;
            private String Per_Amt_UpLm_Val;
            /**
             * The trailing _1 is part of the name, and renaming the field or its accessor changes
             * the property name seen through getters and setters.
             */
            private String StrUsInd_1;
            private String FTm_Ivs_Lwst_Amt;

            public String getFnd_PD_TpCd() {
                return Fnd_PD_TpCd;
            }

            public void setFnd_PD_TpCd(String Fnd_PD_TpCd) {
                this.Fnd_PD_TpCd = Fnd_PD_TpCd;
            }

            public String getSpLn_Val() {
                return SpLn_Val;
            }

            public void setSpLn_Val(String SpLn_Val) {
                this.SpLn_Val = SpLn_Val;
            }

            public String getScBsTp() {
                return ScBsTp;
            }

            public void setScBsTp(String ScBsTp) {
                this.ScBsTp = ScBsTp;
            }

            public String getRght_Ntc_Sgnt_Ind() {
                return Rght_Ntc_Sgnt_Ind;
            }

            public void setRght_Ntc_Sgnt_Ind(String Rght_Ntc_Sgnt_Ind) {
                this.Rght_Ntc_Sgnt_Ind = Rght_Ntc_Sgnt_Ind;
            }

            public String getExt_Fnd_StCd() {
                return Ext_Fnd_StCd;
            }

            public void setExt_Fnd_StCd(String Ext_Fnd_StCd) {
                this.Ext_Fnd_StCd = Ext_Fnd_StCd;
            }

            public String getScr_PD_ECD() {
                return Scr_PD_ECD;
            }

            public void setScr_PD_ECD(String Scr_PD_ECD) {
                this.Scr_PD_ECD = Scr_PD_ECD;
            }

            public String getFnd_Nm() {
                return Fnd_Nm;
            }

            public void setFnd_Nm(String Fnd_Nm) {
                this.Fnd_Nm = Fnd_Nm;
            }

            public String getEpcPt_Rate() {
                return EpcPt_Rate;
            }

            public void setEpcPt_Rate(String EpcPt_Rate) {
                this.EpcPt_Rate = EpcPt_Rate;
            }

            public String getEach_TenThsnd_Pft_Amt() {
                return Each_TenThsnd_Pft_Amt;
            }

            public void setEach_TenThsnd_Pft_Amt(String Each_TenThsnd_Pft_Amt) {
                this.Each_TenThsnd_Pft_Amt = Each_TenThsnd_Pft_Amt;
            }

            public String getAtIm_Cyc_Nval() {
                return AtIm_Cyc_Nval;
            }

            public void setAtIm_Cyc_Nval(String AtIm_Cyc_Nval) {
                this.AtIm_Cyc_Nval = AtIm_Cyc_Nval;
            }

            public String getCrFd_7_Day_AnulRtRet() {
                return CrFd_7_Day_AnulRtRet;
            }

            public void setCrFd_7_Day_AnulRtRet(String CrFd_7_Day_AnulRtRet) {
                this.CrFd_7_Day_AnulRtRet = CrFd_7_Day_AnulRtRet;
            }

            public String getPer_Amt_UpLm_Val() {
                return Per_Amt_UpLm_Val;
            }

            public void setPer_Amt_UpLm_Val(String Per_Amt_UpLm_Val) {
                this.Per_Amt_UpLm_Val = Per_Amt_UpLm_Val;
            }

            public String getStrUsInd_1() {
                return StrUsInd_1;
            }

            public void setStrUsInd_1(String StrUsInd_1) {
                this.StrUsInd_1 = StrUsInd_1;
            }

            public String getFTm_Ivs_Lwst_Amt() {
                return FTm_Ivs_Lwst_Amt;
            }

            public void setFTm_Ivs_Lwst_Amt(String FTm_Ivs_Lwst_Amt) {
                this.FTm_Ivs_Lwst_Amt = FTm_Ivs_Lwst_Amt;
            }
        }
    }
}
