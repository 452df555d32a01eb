package com.selravel.protecteyes.net.pojo;

/**
 * Answer to a login. On code 200 data holds the session; first is 1 on the user's first login.
 */
public class LoginResult {

    private int code;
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

    public static class DataEntity {

        private int userId;
        private String token;
        private String username;
        /** The user's own invite code. */
        private String code;
        private String avatar;
        private String gender;
        private int first;

        public int getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public String getCode() {
            return code;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }

        public int getFirst() {
            return first;
        }
    }
}
