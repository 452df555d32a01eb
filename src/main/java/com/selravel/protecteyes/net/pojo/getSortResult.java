/*
 * Holds one parsed response: an int code, a message and a DataEntity. DataEntity carries a number,
 * a percentage and a list of UsageSortEntity rows. Every member only stores or returns a value,
 * with no validation or defaults beyond Java's own, so callers must check data and usageSort for
 * null before use.
 */
package com.selravel.protecteyes.net.pojo;

import java.util.List;

/**
 * @Description 获取排行榜，超过百分比数
 */
public class getSortResult {

    private int code;
    /**
     * Stays null until setData is called, so getData can return null.
     */
    private DataEntity data;
    private String message;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataEntity {

        /**
         * Separate from the number field of each UsageSortEntity row; nothing here links the two.
         */
        private int number;
        /**
         * setUsageSort keeps the list reference it receives and getUsageSort returns that same
         * reference, so later changes the caller makes to the list show through the getter. A null
         * passed in is stored as null.
         */
        private List<UsageSortEntity> usageSort;
        /**
         * An int, so only whole percentages fit, and nothing enforces a range such as 0 to 100.
         */
        private int moreThanPercent;

        public int getNumber() {
            return number;
        }

        public List<UsageSortEntity> getUsageSort() {
            return usageSort;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setUsageSort(List<UsageSortEntity> usageSort) {
            this.usageSort = usageSort;
        }

        public int getMoreThanPercent() {
            return moreThanPercent;
        }

        public void setMoreThanPercent(int moreThanPercent) {
            this.moreThanPercent = moreThanPercent;
        }

        /**
         * One entry of the usageSort list. Profile text fields sit beside the usage figures
         * usageCounts, usageTime and number, and no field is computed from another.
         */
        public static class UsageSortEntity {

            private String avatar;
            private String brand;
            /**
             * Stored as text, not parsed, so sorting by it compares strings rather than times.
             */
            private String updateTime;
            private String userName;
            private int vipState;
            private String gender;
            private int usageCounts;
            /**
             * A plain int with no unit fixed by this class; every producer and consumer must agree
             * on one.
             */
            private int usageTime;
            private int number;

            public String getAvatar() {
                return avatar;
            }

            public String getBrand() {
                return brand;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public String getUserName() {
                return userName;
            }

            public int getVipState() {
                return vipState;
            }

            public String getGender() {
                return gender;
            }

            public int getUsageCounts() {
                return usageCounts;
            }

            public int getUsageTime() {
                return usageTime;
            }

            public int getNumber() {
                return number;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public void setVipState(int vipState) {
                this.vipState = vipState;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public void setUsageCounts(int usageCounts) {
                this.usageCounts = usageCounts;
            }

            public void setUsageTime(int usageTime) {
                this.usageTime = usageTime;
            }

            public void setNumber(int number) {
                this.number = number;
            }
        }
    }
}
