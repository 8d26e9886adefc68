/*
 * Wraps the sign-in answer: StandardResponse's error fields plus LogInData with the user token,
 * name and email. LogInData also holds a LogInConfiguration with a logo and the values tsaUser,
 * tsaPass and tsaServer, each as text.
 */
package com.zaldenia.docuten.api.vo.response;

public class LogUserResponse extends StandardResponse {

    LogInData data;

    public LogUserResponse(String errorMessage, LogInData data, String errorCode) {
        super(errorMessage, errorCode);
        this.data = data;
    }

    public LogInData getData() {
        return data;
    }

    public static class LogInData {
        String userToken;
        String name;
        String email;
        /**
         * configuration is a nested object of its own, so getConfiguration returns null when the
         * answer carried none, and reading its values then needs a null check first.
         */
        LogInConfiguration configuration;

        public String getUserToken() {
            return userToken;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public LogInConfiguration getConfiguration() {
            return configuration;
        }
    }

    public static class LogInConfiguration {
        String logo;
        String tsaUser;
        String tsaPass;
        String tsaServer;

        public String getLogo() {
            return logo;
        }

        public String getTsaUser() {
            return tsaUser;
        }

        public String getTsaPass() {
            return tsaPass;
        }

        public String getTsaServer() {
            return tsaServer;
        }
    }
}
