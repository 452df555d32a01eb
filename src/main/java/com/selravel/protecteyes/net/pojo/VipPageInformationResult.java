/*
 * Holds one parsed response made of a numeric code, a message and a nested DateEntity payload.
 * Every member is a plain getter or setter with no checks. Until a setter runs, int fields read as
 * 0 and object fields read as null.
 */
package com.selravel.protecteyes.net.pojo;

public class VipPageInformationResult {

    private int code;
    /**
     * Only setDate assigns this field, so getDate returns null until setDate is called, and
     * callers must check before reading the payload.
     */
    private DateEntity date;
    private String message;

    public int getCode() {
        return code;
    }

    public DateEntity getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDate(DateEntity date) {
        this.date = date;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Groups two parallel sets of fields, one suffixed Forever and one suffixed Month. Each set
     * has a new and an original int plus a title and a notice string. vipState and vipTimeLeft
     * stand outside both sets. No field is derived from another, and nothing here relates new to
     * original.
     */
    public static class DateEntity {

        private int newForever;
        private String noticeForever;
        private int newMonth;
        private String noticeMonth;
        private String titleForever;
        private int vipState;
        private String titleMonth;
        /**
         * Kept as a String rather than a number, so it must be parsed before any arithmetic or
         * comparison.
         */
        private String vipTimeLeft;
        private int originalForever;
        private int originalMonth;

        public int getNewForever() {
            return newForever;
        }

        public String getNoticeForever() {
            return noticeForever;
        }

        public int getNewMonth() {
            return newMonth;
        }

        public String getNoticeMonth() {
            return noticeMonth;
        }

        public String getTitleForever() {
            return titleForever;
        }

        public int getVipState() {
            return vipState;
        }

        public String getTitleMonth() {
            return titleMonth;
        }

        public String getVipTimeLeft() {
            return vipTimeLeft;
        }

        public int getOriginalForever() {
            return originalForever;
        }

        public int getOriginalMonth() {
            return originalMonth;
        }

        public void setNewForever(int newForever) {
            this.newForever = newForever;
        }

        public void setNoticeForever(String noticeForever) {
            this.noticeForever = noticeForever;
        }

        public void setNewMonth(int newMonth) {
            this.newMonth = newMonth;
        }

        public void setNoticeMonth(String noticeMonth) {
            this.noticeMonth = noticeMonth;
        }

        public void setTitleForever(String titleForever) {
            this.titleForever = titleForever;
        }

        public void setVipState(int vipState) {
            this.vipState = vipState;
        }

        public void setTitleMonth(String titleMonth) {
            this.titleMonth = titleMonth;
        }

        public void setVipTimeLeft(String vipTimeLeft) {
            this.vipTimeLeft = vipTimeLeft;
        }

        public void setOriginalForever(int originalForever) {
            this.originalForever = originalForever;
        }

        public void setOriginalMonth(int originalMonth) {
            this.originalMonth = originalMonth;
        }
    }
}
