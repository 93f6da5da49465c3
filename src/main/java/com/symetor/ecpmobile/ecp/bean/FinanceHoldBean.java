/*
 * Nested data holders for a paged holdings response. The outer bean pairs a head of four status
 * strings with an entity of eleven int paging counters, three double totals and a list of row
 * beans, each row holding eight strings and five doubles. No class computes, checks or links any
 * value, and every accessor reads or writes one field as given.
 */
package com.symetor.ecpmobile.ecp.bean;

import java.util.List;

public class FinanceHoldBean {

    /**
     * Both parts are null until set, so readers must null-check msgHead and msgEntity before
     * reaching nested fields.
     */
    private MsgHeadBean msgHead;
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
     * Static nested, so it can be built without an enclosing FinanceHoldBean.
     */
    public static class MsgHeadBean {

        /**
         * All four values are strings, so any status check on them is a text comparison, not a
         * numeric one.
         */
        private String sys_resp_code;
        private String sys_resp_desc;
        private String sys_resp_time;
        private String sys_tx_status;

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
     * Holds the paging counters, the totals and the rows; none of these is derived from the others
     * here.
     */
    public static class MsgEntityBean {

        /**
         * Int counters default to 0 when unset. Nothing enforces relations between them, such as
         * currPage not exceeding totalPage.
         */
        private int pageCount;
        private int currPage;
        private int totalPage;
        private int pageSize;
        private int nextIndex;
        private int lastPageIndex;
        private int startIndex;
        /**
         * Amounts are doubles, so sums can show binary rounding: 0.1 + 0.2 gives
         * 0.30000000000000004. Exact equality tests on these values can therefore fail.
         */
        private double Acm_Fnd_Tot_Ast;
        private double Total_Pos_PftLoss;
        private int currRec;
        private int totalRec;
        private int currentPageIndex;
        private int previousIndex;
        /**
         * Stored as given; it is not summed from the rows' Yes_Income values.
         */
        private double Total_Yes_Income;
        /**
         * Null until set, which differs from an empty list; loops over getLIST1 need a null check.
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

        /**
         * Accessor names keep the field's capitals and underscores after get or set, as in
         * getAcm_Fnd_Tot_Ast.
         */
        public double getAcm_Fnd_Tot_Ast() {
            return Acm_Fnd_Tot_Ast;
        }

        public void setAcm_Fnd_Tot_Ast(double Acm_Fnd_Tot_Ast) {
            this.Acm_Fnd_Tot_Ast = Acm_Fnd_Tot_Ast;
        }

        public double getTotal_Pos_PftLoss() {
            return Total_Pos_PftLoss;
        }

        public void setTotal_Pos_PftLoss(double Total_Pos_PftLoss) {
            this.Total_Pos_PftLoss = Total_Pos_PftLoss;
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

        public double getTotal_Yes_Income() {
            return Total_Yes_Income;
        }

        public void setTotal_Yes_Income(double Total_Yes_Income) {
            this.Total_Yes_Income = Total_Yes_Income;
        }

        public List<LIST1Bean> getLIST1() {
            return LIST1;
        }

        /**
         * Stores the caller's list reference without copying, so later changes to that list show
         * through getLIST1, and the reverse.
         */
        public void setLIST1(List<LIST1Bean> LIST1) {
            this.LIST1 = LIST1;
        }


        /**
         * One row of LIST1. Unset string fields read as null and unset double fields as 0.0.
         */
        public static class LIST1Bean {

            private String LCS_Cd;
            private String Scr_Txn_AccNo;
            private String Dep_Bnk_Cd;
            /**
             * Amount and lot values are doubles and share the rounding behaviour of the entity
             * totals.
             */
            private double Scr_Cur_Lot;
            private String Dvdn_MtdCd;
            private double Avl_Lot;
            private String ScBsTp;
            private double Yes_Income;
            private double MDl_Af_TotLot;
            private String Scr_PD_ECD;
            private String Fnd_Nm;
            private double Pos_PftLoss;
            private String Bnk_AccNo;

            public String getLCS_Cd() {
                return LCS_Cd;
            }

            public void setLCS_Cd(String LCS_Cd) {
                this.LCS_Cd = LCS_Cd;
            }

            public String getScr_Txn_AccNo() {
                return Scr_Txn_AccNo;
            }

            public void setScr_Txn_AccNo(String Scr_Txn_AccNo) {
                this.Scr_Txn_AccNo = Scr_Txn_AccNo;
            }

            public String getDep_Bnk_Cd() {
                return Dep_Bnk_Cd;
            }

            public void setDep_Bnk_Cd(String Dep_Bnk_Cd) {
                this.Dep_Bnk_Cd = Dep_Bnk_Cd;
            }

            public double getScr_Cur_Lot() {
                return Scr_Cur_Lot;
            }

            public void setScr_Cur_Lot(double Scr_Cur_Lot) {
                this.Scr_Cur_Lot = Scr_Cur_Lot;
            }

            public String getDvdn_MtdCd() {
                return Dvdn_MtdCd;
            }

            public void setDvdn_MtdCd(String Dvdn_MtdCd) {
                this.Dvdn_MtdCd = Dvdn_MtdCd;
            }

            public double getAvl_Lot() {
                return Avl_Lot;
            }

            public void setAvl_Lot(double Avl_Lot) {
                this.Avl_Lot = Avl_Lot;
            }

            public String getScBsTp() {
                return ScBsTp;
            }

            public void setScBsTp(String ScBsTp) {
                this.ScBsTp = ScBsTp;
            }

            public double getYes_Income() {
                return Yes_Income;
            }

            public void setYes_Income(double Yes_Income) {
                this.Yes_Income = Yes_Income;
            }

            public double getMDl_Af_TotLot() {
                return MDl_Af_TotLot;
            }

            public void setMDl_Af_TotLot(double MDl_Af_TotLot) {
                this.MDl_Af_TotLot = MDl_Af_TotLot;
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

            public double getPos_PftLoss() {
                return Pos_PftLoss;
            }

            public void setPos_PftLoss(double Pos_PftLoss) {
                this.Pos_PftLoss = Pos_PftLoss;
            }

            /**
             * Like every row accessor, returns the stored value unchanged and applies no masking
             * or formatting.
             */
            public String getBnk_AccNo() {
                return Bnk_AccNo;
            }

            public void setBnk_AccNo(String Bnk_AccNo) {
                this.Bnk_AccNo = Bnk_AccNo;
            }
        }
    }
}
